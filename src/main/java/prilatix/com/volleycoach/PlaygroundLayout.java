/*
 * Lays out up to six PlayerOnGround children on a court, each carrying a PlayerOnGroundTag whose
 * 1-based Position fixes its slot. Every layout pass sorts children by Position and puts them into
 * a fixed pattern for the current count. The pattern is computed as if the net were on the left,
 * then mapped to the current orientation by layoutChild. addPlayer, removePlayer and
 * changePlayerPosition renumber the other tags to keep Positions running from 1 to the child
 * count, and getPreferedPosition picks a target and direction for them. Rotation animates each
 * child into its neighbour's spot and writes the new Positions only when the animation ends.
 */
package prilatix.com.volleycoach;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PlaygroundLayout extends FrameLayout {

    /**
     * Read by layoutChild whenever it maps placement coordinates; written only through
     * setOrientation, which init also uses.
     */
    private PlaygroundOrientation orientation;
    /**
     * Last rotation animation started; while it is running, further rotations are refused rather
     * than queued.
     */
    private AnimatorSet animSetPlayers = null;

    public PlaygroundLayout(Context context) {
        super(context);
        init(null);
    }

    public PlaygroundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PlaygroundLayout(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Starts from NetOnLeft and, when inflated from XML, replaces it with the
     * playgroundOrientation attribute. fromInteger throws Error for a code outside 0 to 3, so a
     * bad attribute value fails construction.
     */
    private void init(AttributeSet attrs) {
        PlaygroundOrientation playgroundOrientation = PlaygroundOrientation.NetOnLeft;

        if (attrs != null)
        {
            TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(
                    attrs, R.styleable.PlaygroundLayout, 0, 0);

            try {
                playgroundOrientation = PlaygroundOrientation.fromInteger(typedArray.getInt(R.styleable.PlaygroundLayout_playgroundOrientation, playgroundOrientation.value));
            } finally {
                // Recycled in finally so the styled attributes are released even when fromInteger
                // throws.
                typedArray.recycle();
            }
        }

        setOrientation(playgroundOrientation);
    }

    /**
     * Returns true only when the orientation actually changes. It just stores the value; children
     * move to the new orientation on the next onLayout.
     */
    public boolean setOrientation(PlaygroundOrientation newOrientation) {
        if (this.orientation != newOrientation) {
            this.orientation = newOrientation;
            return true;
        }
        return false;
    }


    /**
     * Ignores the given bounds and places every child from this view's own width and height; more
     * than six children make autoPlaceChildren throw.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        autoPlaceChildren();

        invalidate();
    }

    /**
     * Inserts a player at a 1-based position and shifts the others around the ring.
     * CounterClockwise pushes every player at or after the position up by one: with four players,
     * adding at 2 turns 2, 3, 4 into 3, 4, 5. Clockwise pulls every player at or before it down by
     * one, wrapping past 1 to the top: adding at 2 moves old 2 to 1 and old 1 to 0 + 4 + 1 = 5,
     * leaving 3 and 4 as they are.
     */
    public void addPlayer(PlayerOnGround toAdd, int playerPlayground_position, RotateDirection rotateDirection) {
        // Accepted range is 1 to the current count plus one, where the last value appends at the
        // end.
        if(playerPlayground_position <= 0 || playerPlayground_position > this.getChildCount() + 1)
            throw new Error("Invalid player position " + playerPlayground_position + " given");

        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Zero padding so it doesn't affect the child sizing.
        toAdd.setPadding(0, 0, 0, 0);

        toAdd.setTag(new PlayerOnGroundTag(playerPlayground_position));
        // Taken before addView, so for a new view children.size() is the count before insertion,
        // which the Clockwise wrap relies on.
        ArrayList<PlayerOnGround> children = getChildrenSorted();

        for (PlayerOnGround otherPlayerOnGround: children) {
            PlayerOnGroundTag tag = (PlayerOnGroundTag) otherPlayerOnGround.getTag();
            // Skips untagged children and the view being added, whose freshly set tag must not be
            // shifted.
            if(tag == null || otherPlayerOnGround == toAdd)
                continue;

            switch(rotateDirection) {
                case CounterClockwise:
                    if(tag.Position >= playerPlayground_position)
                        tag.Position++;
                    break;
                case Clockwise:
                    if(tag.Position <= playerPlayground_position) {
                        tag.Position--;
                        if(tag.Position <= 0)
                            tag.Position = tag.Position + children.size() + 1;
                    }
                    break;
                default:
                    throw new Error("Unexpected rotateDirection '" + rotateDirection + "'");
            }
        }

        toAdd.setShowStat(true);
        // addView requests a new layout, so onLayout places the player in its slot.
        addView(toAdd, lp);
    }

    /**
     * Closes the gap left by a tagged player: each tagged player above its Position moves down
     * one, so removing 2 of four turns 3 and 4 into 2 and 3. An untagged view is removed without
     * renumbering.
     */
    public void removePlayer(PlayerOnGround playerOnGround)
    {
        if(playerOnGround.getTag() != null) {
            int oldPosition = ((PlayerOnGroundTag)playerOnGround.getTag()).Position;
            ArrayList<PlayerOnGround> children = getChildrenSorted();

            for(PlayerOnGround otherPlayerOnGround: children)
            {
                PlayerOnGroundTag tag = (PlayerOnGroundTag)otherPlayerOnGround.getTag();
                if(tag  == null)
                    continue;
                if (tag.Position > oldPosition) {
                    tag.Position--;
                }
            }

            // Cleared before removeView, so the detached view no longer holds a Position.
            playerOnGround.setTag(null);
        }
        removeView(playerOnGround);
    }

    /**
     * Moves an already placed player to a new 1-based position and shifts the players in between
     * by one slot so every Position stays unique. It indexes the sorted list as Position minus
     * one, so Positions must run from 1 to the child count, and the mover's tag must not be null.
     */
    public void changePlayerPosition(PlayerOnGround toAdd, int playerPlayground_position, RotateDirection rotateDirection) {
        PlayerOnGroundTag tag = (PlayerOnGroundTag)toAdd.getTag();
        int oldPosition = tag.Position;
        if(oldPosition == playerPlayground_position)
            return;

        // Sorted before the mover's tag changes, so list indexes still match the old Positions.
        ArrayList<PlayerOnGround> children = getChildrenSorted();
        tag.Position = playerPlayground_position;

        switch(rotateDirection) {
            case CounterClockwise:
            {
                // CounterClockwise raises by one each player from the new position onward,
                // wrapping, until the mover's old slot. Six players, old 5 to new 2: count 3,
                // indexes 1, 2, 3, so Positions 2, 3, 4 become 3, 4, 5. Old 2 to new 5: count 6 -
                // 3 = 3, indexes 4, 5, 0, so 5, 6, 1 become 6, 1, 2.
                int toUpdateCount = 0;
                if(playerPlayground_position > oldPosition)
                    toUpdateCount = children.size() - (playerPlayground_position - oldPosition);
                else
                    toUpdateCount = oldPosition - playerPlayground_position;

                for(int i = 0; i < toUpdateCount; i++) {
                    int arrayIndex = ((playerPlayground_position -1) + i) % children.size();
                    PlayerOnGround otherView = children.get(arrayIndex);
                    PlayerOnGroundTag otherTag = (PlayerOnGroundTag)otherView.getTag();
                    otherTag.Position++;
                    if(otherTag.Position > children.size())
                        otherTag.Position -= children.size();
                }
            }
            break;
            case Clockwise:
            {
                // Clockwise lowers by one each player from the new position backward, wrapping
                // below 1 to the top. Six players, old 2 to new 5: count 3, indexes 4, 3, 2, so
                // Positions 5, 4, 3 become 4, 3, 2. Old 5 to new 2: count 6 - 3 = 3, indexes 1, 0,
                // 5, so 2, 1, 6 become 1, 6, 5.
                int toUpdateCount = 0;
                if(playerPlayground_position < oldPosition)
                    toUpdateCount = children.size() - (oldPosition - playerPlayground_position);
                else
                    toUpdateCount = playerPlayground_position - oldPosition;

                for(int i = 0; i < toUpdateCount; i++) {
                    int arrayIndex = (playerPlayground_position -1) - i;
                    // Wraps a negative index round to the end of the list.
                    if(arrayIndex < 0)
                        arrayIndex += children.size();
                    PlayerOnGround otherView = children.get(arrayIndex);
                    PlayerOnGroundTag otherTag = (PlayerOnGroundTag)otherView.getTag();
                    otherTag.Position--;
                    if(otherTag.Position <= 0)
                        otherTag.Position += children.size();
                }
            }
            break;
            default:
                throw new Error("Unexpected rotateDirection '" + rotateDirection + "'");
        }
    }

    /**
     * Chooses where a player goes and which way the others shift, given its old position (null for
     * a player not yet on the court) and the two candidates d_playground_position and
     * a_playground_position. It returns d_playground_position with Clockwise when the forward
     * distance from old to it is shorter than the backward distance from old to
     * a_playground_position, otherwise a_playground_position with CounterClockwise.
     */
    public PreferedPosition getPreferedPosition(Integer old_playground_position, int d_playground_position, int a_playground_position) {
        if(d_playground_position == a_playground_position)
            return new PreferedPosition(d_playground_position, RotateDirection.Clockwise);

        int playerCount = getChildCount();
        // A new player is treated as sitting in an extra slot at count + 1, so the distances below
        // are taken over count + 1 slots. When the candidates are the last slot and slot 1, that
        // extra slot lies between them and the player is appended there.
        if (old_playground_position == null) {
            if(a_playground_position == 1 && d_playground_position == playerCount)
                return new PreferedPosition(playerCount + 1, RotateDirection.CounterClockwise);

            playerCount++;
            old_playground_position = playerCount;
        }

        if(old_playground_position == d_playground_position)
            return new PreferedPosition(d_playground_position, RotateDirection.Clockwise);

        if(old_playground_position == a_playground_position)
            return new PreferedPosition(a_playground_position, RotateDirection.CounterClockwise);

        // Forward distance from old to d_playground_position, wrapped into 0 to playerCount. Six
        // players, old 2, d 4, a 5: H1 = 2, H2 = 3, A2 = 6 - 3 = 3, and 2 < 3 gives (4,
        // Clockwise).
        int nbOperationSensH1 = d_playground_position - old_playground_position < 0 ? (d_playground_position - old_playground_position) + playerCount : d_playground_position - old_playground_position;
        int nbOperationSensA1 = playerCount - nbOperationSensH1;

        int nbOperationSensH2 = a_playground_position - old_playground_position < 0 ? (a_playground_position - old_playground_position) + playerCount : a_playground_position - old_playground_position;
        int nbOperationSensA2 = playerCount - nbOperationSensH2;

        return nbOperationSensH1 < nbOperationSensA2 ?
                new PreferedPosition(d_playground_position, RotateDirection.Clockwise) :
                new PreferedPosition(a_playground_position, RotateDirection.CounterClockwise) ;
    }

    /**
     * RotatePlayers maps CounterClockwise to step +1 and Clockwise to step -1 through the sorted
     * ring.
     */
    public enum RotateDirection {
        Clockwise,
        CounterClockwise,
    }

    /**
     * Returns false, changing nothing, while an earlier rotation is still animating; true once the
     * new animation has started.
     */
    public boolean RotatePlayers(RotateDirection rotateDirection) {
        switch(rotateDirection) {
            case CounterClockwise:
                return rotatePlayers(1);
            case Clockwise:
                return rotatePlayers(-1);
            default:
                throw new Error("Unexpected direction '" + rotateDirection + "'");
        }
    }

    /**
     * Gives each child, by sorted index i, the on-screen coordinates and Position of the child at
     * i + step. With six players and step 1, the player at Position 3 slides to Position 4's spot
     * and takes Position 4, while Position 6 takes Position 1's spot. Consecutive sorted indexes
     * sit in neighbouring slots of every autoPlace pattern, so this moves each player one slot
     * around the court.
     */
    private boolean rotatePlayers(int step)
    {
        final ArrayList<PlayerOnGround> childrenBeforeRotate = getChildrenSorted();
        ArrayList<Point> newCoordinates = new ArrayList<>(childrenBeforeRotate.size());
        final ArrayList<Integer> newPositions = new ArrayList<>(childrenBeforeRotate.size());

        for(int i = 0; i < childrenBeforeRotate.size(); i++) {
            int newChildIndex = i + step;
            // Wrap at the end of the list: with step 1 the last index i = n - 1 gives n, and n - n
            // = 0 is the first child.
            if(newChildIndex >= childrenBeforeRotate.size())
                newChildIndex = childrenBeforeRotate.size() - newChildIndex;
            else if (newChildIndex < 0)
                newChildIndex += childrenBeforeRotate.size();

            PlayerOnGround newChild = childrenBeforeRotate.get(newChildIndex);
            newCoordinates.add(new Point(newChild.getLeft(), newChild.getTop()));
            newPositions.add( ((PlayerOnGroundTag)newChild.getTag()).Position );
        }

        Animator.AnimatorListener al = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            // Positions are written only here, so until the players reach their new spots
            // getChildrenSorted still returns the pre-rotation order.
            @Override
            public void onAnimationEnd(Animator animation) {
                for(int i = 0; i < childrenBeforeRotate.size(); i++) {
                    PlayerOnGroundTag tag = (PlayerOnGroundTag)childrenBeforeRotate.get(i).getTag();
                    tag.Position = newPositions.get(i);

                    childrenBeforeRotate.get(i).clearAnimation();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        };

        return rotatePlayers(childrenBeforeRotate, newCoordinates, al);
    }

    /**
     * Builds one ValueAnimator per child from its current left and top to its target point, plays
     * them together for 500 ms and attaches the given listener. The lists are parallel:
     * newCoordinates.get(i) is the target of childrenBeforeRotate.get(i).
     */
    private boolean rotatePlayers(final ArrayList<PlayerOnGround> childrenBeforeRotate, final ArrayList<Point> newCoordinates, Animator.AnimatorListener animatorListener) {
        if(animSetPlayers != null && animSetPlayers.isRunning())
            return false;

        ArrayList<Animator> arrayListAnimators = new ArrayList<>();

        for(int i = 0; i < childrenBeforeRotate.size(); i++) {
            final Point end = newCoordinates.get(i);
            final PlayerOnGround view = childrenBeforeRotate.get(i);
            final int initialLeft = view.getLeft();
            final int initialTop = view.getTop();

            PropertyValuesHolder pvhLeft =
                    PropertyValuesHolder.ofInt("left", initialLeft, end.x);
            PropertyValuesHolder pvhTop =
                    PropertyValuesHolder.ofInt("top", initialTop, end.y);
            // The left and top names are only keys for getAnimatedValue; no view property is set
            // by name, the update listener lays the child out instead.
            ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(pvhLeft, pvhTop);

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int left = (int) animation.getAnimatedValue("left");
                    int top = (int) animation.getAnimatedValue("top");
                    // Targets came from getLeft and getTop, which are already mapped to the
                    // orientation, so mapping again is turned off.
                    layoutChild(view, left, top, false);
                }
            });

            arrayListAnimators.add(animator);
        }

        Animator[] arrayAnimators = arrayListAnimators.toArray(new Animator[arrayListAnimators.size()]);
        animSetPlayers = new AnimatorSet();
        animSetPlayers.playTogether(arrayAnimators);
        animSetPlayers.setDuration(500);
        animSetPlayers.start();
        if(animatorListener != null)
            animSetPlayers.addListener(animatorListener);

        return true;
    }

    /**
     * Picks a fixed slot pattern by child count; each pattern computes positions as if the net
     * were on the left and leaves the mapping to layoutChild.
     */
    public void autoPlaceChildren(){
        switch(getChildCount()){
            case 0: // No children. Do nothing.
                return;
            case 1:
                autoPlace1();
                break;
            case 2:
                autoPlace2();
                break;
            case 3:
                autoPlace3();
                break;
            case 4:
                autoPlace4();
                break;
            case 5:
                autoPlace5();
                break;
            case 6:
                autoPlace6();
                break;
            default:
                throw new Error("No more than 6 children are allowed in a playground layout.");
        }
    }

    /**
     * Centres the only child: width 300, height 600 and a 100 by 100 child give left 100, top 250.
     */
    private void autoPlace1(){
        View child1 = this.getChildAt(0);
        int horizontalPadding = (getWidth() - child1.getMeasuredWidth()) / 2;
        int verticalPadding = (getHeight() - child1.getMeasuredHeight()) / 2;

        layoutChild(child1, horizontalPadding, verticalPadding, true);
    }

    /**
     * Centres the first child in the top half and the second in the bottom half: with height 600
     * and a 100-high child, tops are 100 and 400.
     */
    private void autoPlace2(){
        final ArrayList<PlayerOnGround> children = getChildrenSorted();

        View child1 = children.get(0);
        int horizontalPadding = (getWidth() - child1.getMeasuredWidth()) / 2;
        int verticalPadding = (getHeight() / 2 - child1.getMeasuredHeight()) / 2;
        layoutChild(child1, horizontalPadding, verticalPadding, true);

        View child2 = children.get(1);
        horizontalPadding = (getWidth() - child2.getMeasuredWidth()) / 2;
        verticalPadding = (getHeight() / 2) + (getHeight() / 2 - child2.getMeasuredHeight()) / 2;
        layoutChild(child2, horizontalPadding, verticalPadding, true);
    }

    /**
     * The right two-thirds column holds sorted index 0 in its top half and index 2 in its bottom
     * half; the left third holds index 1 at mid height. With width 300 and a 60-wide child,
     * right-column left is 100 + (200 - 60) / 2 = 170 and left-column left is (100 - 60) / 2 = 20.
     */
    private void autoPlace3(){
        final ArrayList<PlayerOnGround> children = getChildrenSorted();

        View child1 = children.get(0);
        int horizontalPadding = getWidth()/3 + (getWidth() * 2 / 3 - child1.getMeasuredWidth()) / 2;
        int verticalPadding = (getHeight() / 2 - child1.getMeasuredHeight()) / 2;
        layoutChild(child1, horizontalPadding, verticalPadding, true);

        View child3 = children.get(1);
        horizontalPadding = (getWidth() / 3 - child3.getMeasuredWidth()) / 2;
        verticalPadding = (getHeight() - child3.getMeasuredHeight()) / 2;
        layoutChild(child3, horizontalPadding, verticalPadding, true);

        View child2 = children.get(2);
        horizontalPadding = getWidth()/3 + (getWidth() * 2 / 3 - child2.getMeasuredWidth()) / 2;
        verticalPadding = (getHeight() / 2) + (getHeight() / 2 - child2.getMeasuredHeight()) / 2;
        layoutChild(child2, horizontalPadding, verticalPadding, true);
    }

    /**
     * Sorted index 0 goes to the top third of the right column, 1 to mid height of the left
     * column, 2 to the right column's bottom third and 3 to its mid height, so consecutive indexes
     * stay neighbours around the court.
     */
    private void autoPlace4(){
        final ArrayList<PlayerOnGround> children = getChildrenSorted();

        View child1 = children.get(0);
        int horizontalPadding = getWidth()/3 + (getWidth() * 2 / 3 - child1.getMeasuredWidth()) / 2;
        int verticalPadding = (getHeight() / 3 - child1.getMeasuredHeight()) / 2;
        layoutChild(child1, horizontalPadding, verticalPadding, true);

        View child4 = children.get(1);
        horizontalPadding = (getWidth() / 3 - child4.getMeasuredWidth()) / 2;
        verticalPadding = (getHeight() - child4.getMeasuredHeight()) / 2;
        layoutChild(child4, horizontalPadding, verticalPadding, true);

        View child3 = children.get(2);
        horizontalPadding = getWidth()/3 + (getWidth() * 2 / 3 - child3.getMeasuredWidth()) / 2;
        verticalPadding = (getHeight() * 2 / 3) + (getHeight() / 3 - child3.getMeasuredHeight()) / 2;
        layoutChild(child3, horizontalPadding, verticalPadding, true);

        View child2 = children.get(3);
        horizontalPadding = getWidth()/3 + (getWidth() * 2 / 3 - child2.getMeasuredWidth()) / 2;
        verticalPadding = (getHeight()-child2.getMeasuredHeight()) / 2;
        layoutChild(child2, horizontalPadding, verticalPadding, true);
    }

    /**
     * Index 0 sits in the right column's top half, 1 to 3 run down the left column's thirds, and 4
     * sits in the right column's bottom half.
     */
    private void autoPlace5(){
        final ArrayList<PlayerOnGround> children = getChildrenSorted();

        View child1 = children.get(0);
        int horizontalPadding = getWidth()/3 + (getWidth() * 2 / 3 - child1.getMeasuredWidth()) / 2;
        int verticalPadding = (getHeight() / 2 - child1.getMeasuredHeight()) / 2;
        layoutChild(child1, horizontalPadding, verticalPadding, true);

        View child3 = children.get(1);
        horizontalPadding = (getWidth() / 3 - child3.getMeasuredWidth()) / 2;
        verticalPadding = (getHeight() / 3 - child3.getMeasuredHeight()) / 2;
        layoutChild(child3, horizontalPadding, verticalPadding, true);

        View child4 = children.get(2);
        horizontalPadding = (getWidth() / 3 - child4.getMeasuredWidth()) / 2;
        verticalPadding = (getHeight()-child4.getMeasuredHeight()) / 2;
        layoutChild(child4, horizontalPadding, verticalPadding, true);

        View child5 = children.get(3);
        horizontalPadding = (getWidth() / 3 - child5.getMeasuredWidth()) / 2;
        verticalPadding = (getHeight() * 2 / 3) + (getHeight() / 3 - child5.getMeasuredHeight()) / 2;
        layoutChild(child5, horizontalPadding, verticalPadding, true);

        View child2 = children.get(4);
        horizontalPadding = getWidth()/3 + (getWidth() * 2 / 3 - child2.getMeasuredWidth()) / 2;
        verticalPadding = (getHeight() / 2)+(getHeight() / 2 - child2.getMeasuredHeight()) / 2;
        layoutChild(child2, horizontalPadding, verticalPadding, true);
    }

    /**
     * Index 0 at the right column's top third, 1 to 3 down the left column's thirds, 4 at the
     * right column's bottom third and 5 at its middle, closing the ring back to 0.
     */
    private void autoPlace6(){
        final ArrayList<PlayerOnGround> children = getChildrenSorted();

        View child1 = children.get(0);
        int horizontalPadding = getWidth()/3 + (getWidth() * 2 / 3 - child1.getMeasuredWidth()) / 2;
        int verticalPadding = (getHeight() / 3 - child1.getMeasuredHeight()) / 2;
        layoutChild(child1, horizontalPadding, verticalPadding, true);

        View child4 = children.get(1);
        horizontalPadding = (getWidth() / 3 - child4.getMeasuredWidth()) / 2;
        verticalPadding = (getHeight() / 3 - child4.getMeasuredHeight()) / 2;
        layoutChild(child4, horizontalPadding, verticalPadding, true);

        View child5 = children.get(2);
        horizontalPadding = (getWidth() / 3 - child5.getMeasuredWidth()) / 2;
        verticalPadding = (getHeight()-child5.getMeasuredHeight()) / 2;
        layoutChild(child5, horizontalPadding, verticalPadding, true);

        View child6 = children.get(3);
        horizontalPadding = (getWidth() / 3 - child6.getMeasuredWidth()) / 2;
        verticalPadding = (getHeight() * 2 / 3) + (getHeight() / 3 - child6.getMeasuredHeight()) / 2;
        layoutChild(child6, horizontalPadding, verticalPadding, true);

        View child3 = children.get(4);
        horizontalPadding = getWidth()/3 + (getWidth() * 2 / 3 - child3.getMeasuredWidth()) / 2;
        verticalPadding = (getHeight() * 2 / 3) + (getHeight() / 3 - child3.getMeasuredHeight()) / 2;
        layoutChild(child3, horizontalPadding, verticalPadding, true);

        View child2 = children.get(5);
        horizontalPadding = getWidth()/3 + (getWidth() * 2 / 3 - child2.getMeasuredWidth()) / 2;
        verticalPadding = (getHeight()-child2.getMeasuredHeight()) / 2;
        layoutChild(child2, horizontalPadding, verticalPadding, true);
    }

    /**
     * Lays the child out at its measured size. When rotateGivenCoordinates is true the point is
     * taken as NetOnLeft coordinates and mapped to the current orientation: NetOnLeft keeps it,
     * NetOnRight mirrors both axes, NetOnTop and NetOnBottom swap the axes and mirror one.
     * NetOnRight example, width 300, height 600, 100 by 100 child at (20, 250): left 300 - 20 -
     * 100 = 180, top 600 - 250 - 100 = 250.
     */
    private void layoutChild(View child, int horizontalPadding, int verticalPadding, boolean rotateGivenCoordinates)
    {
        int newLeft, newTop;
        if(rotateGivenCoordinates) {
            switch(orientation)
            {
                case NetOnTop:
                    newLeft = getHeight() - verticalPadding - child.getMeasuredHeight();
                    newTop = horizontalPadding;
                    break;
                case NetOnBottom:
                    newLeft = verticalPadding;
                    newTop = getHeight() - horizontalPadding - child.getMeasuredHeight();
                    break;

                case NetOnLeft:
                    newLeft = horizontalPadding;
                    newTop = verticalPadding;
                    break;
                case NetOnRight:
                    newLeft = getWidth() - horizontalPadding - child.getMeasuredWidth();
                    newTop = getHeight() - verticalPadding - child.getMeasuredHeight();
                    break;
                default:
                    throw new Error("Unexpected orientation '" + orientation + "'");
            }
        }
        else
        {
            newLeft = horizontalPadding;
            newTop = verticalPadding;
        }
        child.layout(newLeft,
                newTop,
                newLeft + child.getMeasuredWidth(),
                newTop + child.getMeasuredHeight());
    }

    /**
     * Returns a fresh list of all children in ascending Position order. Each child is cast to
     * PlayerOnGround, so any other view type makes this throw ClassCastException. Collections.sort
     * is stable, so equal Positions keep child order.
     */
    public ArrayList<PlayerOnGround> getChildrenSorted(){
        int count = getChildCount();
        final ArrayList<PlayerOnGround> sorted = new ArrayList<PlayerOnGround>(count);
        for(int i = 0; i < count; i++){
            PlayerOnGround child = (PlayerOnGround) getChildAt(i);
            sorted.add(child);
        }

        Collections.sort(sorted, new Comparator<PlayerOnGround>() {
            @Override
            public int compare(PlayerOnGround lhs, PlayerOnGround rhs) {
                Integer lhsOrder = 0;
                Integer rhsOrder = 0;

                // Children without a tag sort as position 0.
                PlayerOnGroundTag lhsOnGround = (PlayerOnGroundTag) lhs.getTag();
                PlayerOnGroundTag rhsOnGround = (PlayerOnGroundTag) rhs.getTag();

                if (lhsOnGround != null)
                    lhsOrder = lhsOnGround.Position;
                if (rhsOnGround != null)
                    rhsOrder = rhsOnGround.Position;

                return lhsOrder.compareTo(rhsOrder);
            }
        });

        return sorted;
    }

    /**
     * Linear search by player_ID over the children; returns null when none matches.
     */
    public PlayerOnGround getPlayerOnGround(long player_ID)
    {
        for(int i = 0; i < getChildCount(); i++)
        {
            PlayerOnGround view = (PlayerOnGround)this.getChildAt(i);
            if(view.getPlayer().player_ID == player_ID)
                return view;
        }

        return null;
    }

    /**
     * Next 1-based position, wrapping: with six players, 6 gives 1. Expects a position from 1 to
     * the child count.
     */
    public int getNextPosition(int position) {
        position = position + 1;
        if(position > getChildCount())
            position = position - getChildCount();

        return position;
    }

    /**
     * Previous 1-based position, wrapping: with six players, 1 gives 6.
     */
    public int getPreviousPosition(int position) {
        position = position - 1;
        if(position <= 0)
            position = position + getChildCount();

        return position;
    }

    /**
     * Forwards the flag to every child, each of which must be a PlayerOnGround.
     */
    public void showSessionStats(boolean show) {
        final int childCount = getChildCount();
        for(int i = 0; i < childCount; i++) {
            PlayerOnGround player = (PlayerOnGround)this.getChildAt(i);
            player.showSessionStats(show);
        }
    }

    /**
     * Pairs a 1-based position with a RotateDirection, in the form addPlayer and
     * changePlayerPosition take as arguments.
     */
    public static class PreferedPosition {
        public int position;
        public RotateDirection direction;

        public PreferedPosition(int position, RotateDirection direction) {
            this.position = position;
            this.direction = direction;
        }
    }

    /**
     * Stored as each player view's tag; Position is the player's 1-based slot and is changed in
     * place by the add, remove, move and rotate methods.
     */
    public static class PlayerOnGroundTag {
        public int Position;

        public PlayerOnGroundTag(int position) {
            Position = position;
        }
    }
}
