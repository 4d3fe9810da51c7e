/*
 * Moves player views by drag and drop between a playground layout and a touchground layout: it
 * swaps two players, adds a player to the playground, sends one back to the touchground, or
 * changes a player's place inside the playground. On every location event it builds a fresh
 * DragMaxInfo from screen coordinates, and that snapshot drives the hover feedback: a highlighted
 * swap target, highlighted ground backgrounds and a placement circle between two neighbours. On
 * drop it builds the snapshot again and performs the one operation it selects, then tells the
 * optional DropOperationListener. The hover fields remember what is currently shown, so views are
 * redrawn only on change, and ACTION_DRAG_ENDED resets all of them and shows the dragged view
 * again.
 */
package prilatix.com.volleycoach;

import android.graphics.Point;
import android.graphics.PointF;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * One instance keeps hover state across the events of a drag, so the same listener object should
 * be attached to every view that takes part in that drag.
 */
public class DragPlayerEventListener implements View.OnDragListener {

    /**
     * Supplies the playground, touchground and square layouts, the background views and the
     * capacity checks used to decide which drops are allowed.
     */
    private IDragPlayerHolder dragPlayerHolder;
    /**
     * Pair last passed to hoverSurroundingPlayers; a non-null value means the placement circle may
     * be showing and must be hidden when the pair goes away.
     */
    private SurroundingPlayers surroundingPlayers = null;
    /**
     * Player whose content is currently drawn as hovered for a swap; null when none is.
     */
    private PlayerOnGround hoveredPlayerOnGround = null;
    /**
     * Cached highlight states so the background resources are only set when the state flips, not
     * on every location event.
     */
    private boolean isPlaygroundHovered = false;
    private boolean isTouchgroundHovered = false;
    /**
     * Created lazily on the first call with a positive size and added to the playground square
     * layout; it is reused afterwards and only shown or hidden.
     */
    private ImageView hoveredPlacementImage = null;
    /**
     * May stay null; every operation checks it before notifying.
     */
    private DropOperationListener dropOperationListener;

    /**
     * Object the drag must carry as its local state; it names the view being dragged.
     */
    public static class DragInfo{
        public DragInfo(PlayerOnGround playerOnGround) {
            this.playerOnGround = playerOnGround;
        }
        public PlayerOnGround playerOnGround;
    }

    public DragPlayerEventListener(IDragPlayerHolder dragPlayerHolder) {
        this.dragPlayerHolder = dragPlayerHolder;
        this.dropOperationListener = null;
    }

    public void setDropOperationListener(DropOperationListener dropOperationListener) {
        this.dropOperationListener = dropOperationListener;
    }

    /**
     * Returns true for every event except a drop that matches no allowed operation, so the drag's
     * result reports whether the drop did something.
     */
    @Override
    public boolean onDrag(View v, DragEvent event) {
        // Handles each of the expected events
        boolean result = true;
        // the DragInfo is passed as the local state of the drag
        DragInfo dragInfo = (DragInfo) event.getLocalState();
        // A drag that carries no DragInfo is ignored; returning false on ACTION_DRAG_STARTED also
        // means this view receives no further events for that drag.
        if (dragInfo == null) {
            return false;
        }
        // Convenience: ( respect to dragInfo)
        PlayerOnGround sourceView = dragInfo.playerOnGround;


        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                // The source is hidden while it is dragged and made visible again only in
                // ACTION_DRAG_ENDED.
                sourceView.setVisibility(View.INVISIBLE);
                break;

            case DragEvent.ACTION_DRAG_ENTERED:
                break;

            case DragEvent.ACTION_DRAG_EXITED:
                break;

            case DragEvent.ACTION_DRAG_LOCATION:
                // Event coordinates are relative to v; they are shifted to screen coordinates so
                // they can be compared with getLocationOnScreen of the layouts, whichever view
                // received the event.
                PointF xy_cord = getAbsoluteCoordinates(v, event.getX(), event.getY());

                // Recomputed on every location event, so the feedback always matches the current
                // pointer position.
                DragMaxInfo info = DragMaxInfo.RetrieveMaxInfo(xy_cord,sourceView, dragPlayerHolder);

                // Interaktive anzeige zum ablegeort während dem draggen
                hoverPlayerToReplace(info.swappedPlayer);
                hoverSurroundingPlayers(info.playgroundSurroundingPlayers, info.isMoveInsidePlaygroundPerformedAtSamePosition,sourceView);
                hoverPlayground(info.isAddToPlaygroundPerformed);
                hoverTouchground(info.isAddToTouchgroundPerformed);
                break;

            case DragEvent.ACTION_DROP:
                xy_cord = getAbsoluteCoordinates(v, event.getX(), event.getY());
                info = DragMaxInfo.RetrieveMaxInfo(xy_cord,sourceView, dragPlayerHolder);
                // The swap is checked first; RetrieveMaxInfo sets the add and move flags only when
                // no swap target was found, so at most one branch below applies.
                if (info.isPlayerSwapPerformed) {
                    // change two nodes
                    swapPlayers(sourceView, info.swappedPlayer);
                }
                else if(info.isMoveInsidePlaygroundPerformed && !info.isMoveInsidePlaygroundPerformedAtSamePosition || info.isAddToPlaygroundPerformed) {
                    // Position 1 is used for both neighbours when there is no surrounding pair,
                    // that is, when fewer than two other players are on the playground.
                    int position1 = 1;
                    int position2 = 1;
                    // Stays null for a player coming from the touchground whose tag is null, and
                    // whenever no surrounding pair exists.
                    Integer oldGroundPosition = null;
                    if (info.playgroundSurroundingPlayers != null) {
                        if(sourceView.getTag() != null) {
                            oldGroundPosition = ((PlaygroundLayout.PlayerOnGroundTag) sourceView.getTag()).Position;
                        }
                        position1 = ((PlaygroundLayout.PlayerOnGroundTag) info.playgroundSurroundingPlayers.playerOnGround1.getTag()).Position;
                        position2 = ((PlaygroundLayout.PlayerOnGroundTag) info.playgroundSurroundingPlayers.playerOnGround2.getTag()).Position;
                    }

                    // The neighbours' positions and the old position are turned into the final
                    // target position and rotate direction by the playground layout.
                    PlaygroundLayout.PreferedPosition preferedPosition = dragPlayerHolder.getPlaygroundLayout().getPreferedPosition(oldGroundPosition, position1, position2);

                    // changePlayerPosition im selben Spielfeld
                    if(info.isMoveInsidePlaygroundPerformed && !info.isMoveInsidePlaygroundPerformedAtSamePosition) {
                        changePlayerPosition(sourceView,preferedPosition.position,preferedPosition.direction);
                    }
                    else {
                        // move into Playground
                        moveToPlayground(sourceView,preferedPosition.position,preferedPosition.direction);
                    }
                }
                else if(info.isAddToTouchgroundPerformed) {
                    moveToTouchground(sourceView);
                }
                else {
                    // Dropping outside both grounds, on the same spot, or when the holder refuses
                    // the add, changes nothing and reports failure.
                    result = false;
                }
                break;

            case DragEvent.ACTION_DRAG_ENDED:
                // Clears all feedback; each hover helper does nothing when its state is already
                // off.
                hoverPlayerToReplace(null);
                hoverSurroundingPlayers(null, false, null);
                hoverPlayground(false);
                hoverTouchground(false);
                sourceView.setVisibility(View.VISIBLE);
                break;

            default:
                break;

        }
        return result;
    }

    /**
     * The three-meter zone and the whole ground always get the same drawable, either both hovered
     * or both plain.
     */
    public void setPlaygroundHovered(boolean hovered) {
        View threeMeterZone = dragPlayerHolder.getThreeMeterZone();
        View wholeGround = dragPlayerHolder.getWholeGround();

        if (hovered) {
            threeMeterZone.setBackgroundResource(R.drawable.background_playground_hovered);
            wholeGround.setBackgroundResource(R.drawable.background_playground_hovered);

        } else {
            threeMeterZone.setBackgroundResource(R.drawable.background_playground); //TODO: what if it has to set to another background res?
            wholeGround.setBackgroundResource(R.drawable.background_playground);
        }
    }

    public void setTouchgroundHovered(boolean hovered) {
        if (hovered) {
            dragPlayerHolder.getTouchgroundLayout().setBackgroundResource(R.drawable.background_touch_hovered);
        } else {
            dragPlayerHolder.getTouchgroundLayout().setBackgroundResource(R.drawable.background_touch); //TODO: what if it has to set to another background res?
        }
    }

    /**
     * A positive width and height show the circle at the given bounds in the square layout's
     * coordinates; a zero size hides it.
     */
    public void setHoveredCircle(int absoluteX, int absoluteY, int width, int height) {
        if(width > 0 && height > 0) {
            if (hoveredPlacementImage == null) {
                ViewGroup parentLayout = dragPlayerHolder.getPlaygroundSquareLayout();
                hoveredPlacementImage = new ImageView(parentLayout.getContext());
                hoveredPlacementImage.setImageDrawable(parentLayout.getResources().getDrawable(R.drawable.hovered_move_place));
                parentLayout.addView(hoveredPlacementImage, new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT));
            }
            hoveredPlacementImage.setVisibility(View.VISIBLE);
            // layout() places the image directly at these bounds instead of going through the
            // layout parameters.
            hoveredPlacementImage.layout(absoluteX, absoluteY, absoluteX + width, absoluteY + height);
        } else {
            hoveredPlacementImage.setVisibility(View.GONE);
        }
    }

    /**
     * Only the Player objects are exchanged; both views keep their parents and positions.
     */
    public void swapPlayers(PlayerOnGround source, PlayerOnGround target)
    {
        Player sourceP = source.getPlayer();
        Player targetP = target.getPlayer();
        target.setPlayer(sourceP);
        source.setPlayer(targetP);
        if(dropOperationListener != null) {
            dropOperationListener.onPlayersSwapped(source, target);
        }
    }

    /**
     * Only a player whose parent is the touchground layout may be added; any other parent throws
     * an Error before anything changes.
     */
    public void moveToPlayground(PlayerOnGround source, int newPosition, PlaygroundLayout.RotateDirection rotateDirection)
    {
        if (source.getParent() == dragPlayerHolder.getTouchgroundLayout()) {
            dragPlayerHolder.getTouchgroundLayout().removePlayer(source);
        }
        else {
            throw new Error("Unexpected parent layout of '" + source.getPlayer().name + "'");
        }
        // The placeholder image is switched to the playground style before the view is re-added,
        // so it is shown correctly as soon as it appears there.
        source.setImageWhenNoPicture(PlayerOnGround.ImageWhenNoPicture.ProfileForPlayground);
        source.refreshContent();
        dragPlayerHolder.getPlaygroundLayout().addPlayer(source, newPosition, rotateDirection);

        if(dropOperationListener != null)
            dropOperationListener.onPlayerMovedToPlayground(source, newPosition);
    }

    /**
     * Mirror of moveToPlayground: only a playground child is accepted, and it gets the touchground
     * placeholder style.
     */
    public void moveToTouchground(PlayerOnGround source)
    {
        if (source.getParent() == dragPlayerHolder.getPlaygroundLayout()) {
            dragPlayerHolder.getPlaygroundLayout().removePlayer(source);
        }
        else {
            throw new Error("Unexpected parent layout of '" + source.getPlayer().name + "'");
        }
        source.setImageWhenNoPicture(PlayerOnGround.ImageWhenNoPicture.ProfileForTouchground);
        source.refreshContent();
        dragPlayerHolder.getTouchgroundLayout().addPlayer(source);
        if(dropOperationListener != null)
            dropOperationListener.onPlayerMovedToTouchground(source);
    }

    /**
     * Reorders within the playground and then asks for a new layout pass so the views move to the
     * new order.
     */
    public void changePlayerPosition(PlayerOnGround source, int newPosition, PlaygroundLayout.RotateDirection rotateDirection) {
        dragPlayerHolder.getPlaygroundLayout().changePlayerPosition(source, newPosition, rotateDirection);
        dragPlayerHolder.getPlaygroundLayout().requestLayout();

        if(dropOperationListener != null)
            dropOperationListener.onPlayerPositionChanged(source, newPosition);
    }

    /**
     * Applies the background only when the requested state differs from the cached one.
     */
    private void hoverPlayground(boolean hoverState) {
        if(isPlaygroundHovered != hoverState) {
            setPlaygroundHovered(hoverState);
            isPlaygroundHovered = hoverState;
        }
    }
    private void hoverTouchground(boolean hoverState) {
        if(isTouchgroundHovered != hoverState) {
            setTouchgroundHovered(hoverState);
            isTouchgroundHovered = hoverState;
        }
    }

    /**
     * Does nothing when the target is unchanged; otherwise the previous target is un-highlighted
     * before the new one is highlighted, or cleared when the new target is null.
     */
    private void hoverPlayerToReplace(PlayerOnGround targetPlayerOnGround) {
        if(hoveredPlayerOnGround != targetPlayerOnGround) {
            if (targetPlayerOnGround != null) {
                if(hoveredPlayerOnGround != null) {
                    hoveredPlayerOnGround.setHoveredContent(false);
                }
                targetPlayerOnGround.setHoveredContent(true);
                hoveredPlayerOnGround = targetPlayerOnGround;
            } else {
                hoveredPlayerOnGround.setHoveredContent(false);
                hoveredPlayerOnGround = null;
            }
        }
    }

    /**
     * The circle takes the size of the first neighbour's photo. Its corner is either the source's
     * own photo corner, for a drop at the same place, or the midpoint of the two neighbours' photo
     * corners, each given as the photo's offset plus the player view's offset in its parent.
     */
    private void hoverSurroundingPlayers(SurroundingPlayers newSurroundingPlayers, boolean isMoveInsidePlaygroundPerformedAtSamePosition, PlayerOnGround sourceView){

        if(newSurroundingPlayers != null) {

            int absoluteX,absoluteY;
            int width = newSurroundingPlayers.playerOnGround1.getPhoto().getWidth();
            int height = newSurroundingPlayers.playerOnGround1.getPhoto().getHeight();

            if(isMoveInsidePlaygroundPerformedAtSamePosition) {
                absoluteX = sourceView.getPhoto().getLeft() + sourceView.getLeft();
                absoluteY = sourceView.getPhoto().getTop() + sourceView.getTop();
            } else {

                int playerXRel1  = newSurroundingPlayers.playerOnGround1.getPhoto().getLeft() + newSurroundingPlayers.playerOnGround1.getLeft();
                int playerXRel2  = newSurroundingPlayers.playerOnGround2.getPhoto().getLeft() + newSurroundingPlayers.playerOnGround2.getLeft();

                int playerYRel1  = newSurroundingPlayers.playerOnGround1.getPhoto().getTop() + newSurroundingPlayers.playerOnGround1.getTop();
                int playerYRel2  = newSurroundingPlayers.playerOnGround2.getPhoto().getTop() + newSurroundingPlayers.playerOnGround2.getTop();

                // Example: photo corners at x 100 and 300 give a circle at x 200, halfway between
                // the two neighbours.
                absoluteX  = (playerXRel1 + playerXRel2) / 2;
                absoluteY = (playerYRel1 + playerYRel2) / 2;

            }
            setHoveredCircle(absoluteX, absoluteY, width, height);
        }
        else {
            // The circle is hidden only if a pair was shown before, so repeated null updates do
            // not touch the image.
            if (surroundingPlayers != null) {  // new surroundingPlayers object is null, but the old one isnt
                setHoveredCircle(0, 0, 0, 0);
            }
        }
        surroundingPlayers = newSurroundingPlayers;
    }

    /**
     * Screen-coordinate hit test with inclusive edges: a view at x 50 with width 100 accepts every
     * x from 50 to 150.
     */
    public static boolean isPointInsideView(float x, float y, View view) {
        int location[] = new int[2];
        view.getLocationOnScreen(location);
        int viewX = location[0];
        int viewY = location[1];

        // point is inside view bounds
        return (x >= viewX && x <= viewX + view.getWidth()) &&
                (y >= viewY && y <= viewY + view.getHeight());
    }


    /**
     * Top-left corner of the view in screen coordinates.
     */
    public static Point getAbsoluteCoordinates(View myView) {
        // Absolute screen coordinates of the view
        int location[] = new int[2];
        myView.getLocationOnScreen(location);
        int viewX = location[0];
        int viewY = location[1];

        return new Point(viewX,viewY);
    }
    /**
     * Turns a point given relative to the view into screen coordinates by adding the view's screen
     * corner.
     */
    public static PointF getAbsoluteCoordinates(View myView, float x, float y) {
        Point sum = getAbsoluteCoordinates(myView);
        return new PointF(sum.x + x, sum.y + y);
    }

    /**
     * Sum of the distances from P to A and to B; it is smallest, equal to the length AB, when P
     * lies on the segment between them. Example: A(0,0), B(6,0), P(3,4) gives 5 + 5 = 10, while a
     * P on the segment gives 6.
     */
    public static double calcSumOfDistances(int xA, int yA, int xB, int yB, int xP, int yP) {
        return Math.sqrt(Math.pow((xA - xP),2) + Math.pow((yA - yP),2)) + Math.sqrt(Math.pow((xB - xP),2) + Math.pow((yB - yP),2));
    }

    /**
     * Snapshot of what a drop at one screen point would do, computed from scratch for each event
     * and never updated afterwards.
     */
    public static class DragMaxInfo{
        public PointF xy_cord;
        public PlayerOnGround sourceView;
        public boolean isPlayerSwapPerformed;
        public boolean isAddToTouchgroundPerformed;
        public boolean isAddToPlaygroundPerformed;
        public boolean isMoveInsidePlaygroundPerformed;
        public boolean isMoveInsidePlaygroundPerformedAtSamePosition;
        public boolean isOnPlayground;
        public boolean isOnTouchground;
        public boolean isInitialPositionInPlayground;
        public boolean isInitialPositionInTouchground;
        public SurroundingPlayers playgroundSurroundingPlayers;
        public PlayerOnGround swappedPlayer;
        public IDragPlayerHolder dragPlayerHolder;

        private DragMaxInfo(PointF xy_cord, PlayerOnGround sourceView, IDragPlayerHolder dragPlayerHolder){
            this.xy_cord = xy_cord;
            this.sourceView = sourceView;
            this.dragPlayerHolder = dragPlayerHolder;
        }

        /**
         * The flags exclude each other: a swap target blocks all the others, an add to the
         * playground needs a touchground origin, a move inside needs a playground origin, and an
         * add to the touchground needs a playground origin plus the holder's consent. A move
         * inside the playground does not consult the holder's capacity check.
         */
        public static DragMaxInfo RetrieveMaxInfo(PointF xy_cord, PlayerOnGround sourceView, IDragPlayerHolder dragPlayerHolder){
            DragMaxInfo info = new DragMaxInfo(xy_cord,sourceView,dragPlayerHolder);
            info.isInitialPositionInPlayground = sourceView.getParent() == dragPlayerHolder.getPlaygroundLayout();
            info.isInitialPositionInTouchground = sourceView.getParent() == dragPlayerHolder.getTouchgroundLayout();
            info.swappedPlayer = info.findPlayerAtCoordinates(xy_cord.x,xy_cord.y,sourceView);
            info.isPlayerSwapPerformed = info.swappedPlayer != null;

            info.isOnPlayground = info.isOnPlayground(xy_cord.x, xy_cord.y);
            info.isOnTouchground = info.isOnTouchground(xy_cord.x, xy_cord.y);

            info.isAddToPlaygroundPerformed = info.swappedPlayer == null && info.isInitialPositionInTouchground && info.isOnPlayground && dragPlayerHolder.canAddPlayerIntoPlayground();
            info.isAddToTouchgroundPerformed = info.swappedPlayer == null && info.isInitialPositionInPlayground && info.isOnTouchground && dragPlayerHolder.canAddPlayerIntoTouchground();
            info.isMoveInsidePlaygroundPerformed = info.swappedPlayer == null && info.isOnPlayground && info.isInitialPositionInPlayground;
            info.isMoveInsidePlaygroundPerformedAtSamePosition = false;
            info.playgroundSurroundingPlayers = null;

            // Neighbours are searched only for drops that land on the playground; for other cases
            // the pair stays null.
            if(info.isAddToPlaygroundPerformed || info.isMoveInsidePlaygroundPerformed) {
                info.playgroundSurroundingPlayers = info.getSurroundingPlayers();

                if (info.isMoveInsidePlaygroundPerformed) {
                    if (info.playgroundSurroundingPlayers != null) {
                        // Playground children are expected to carry a PlayerOnGroundTag holding
                        // their position. The drop counts as the same place when the source lies
                        // right between the pair: for neighbours at 2 and 4 and a source at 3, it
                        // holds if getNextPosition(2) and getPreviousPosition(4) both return 3.
                        int sourcePosition = ((PlaygroundLayout.PlayerOnGroundTag) info.sourceView.getTag()).Position;
                        int sourcePlayer1Position = ((PlaygroundLayout.PlayerOnGroundTag) info.playgroundSurroundingPlayers.playerOnGround1.getTag()).Position;
                        int sourcePlayer2Position = ((PlaygroundLayout.PlayerOnGroundTag) info.playgroundSurroundingPlayers.playerOnGround2.getTag()).Position;

                        // check if at same position
                        info.isMoveInsidePlaygroundPerformedAtSamePosition =
                                sourcePosition == dragPlayerHolder.getPlaygroundLayout().getNextPosition(sourcePlayer1Position) && sourcePosition == dragPlayerHolder.getPlaygroundLayout().getPreviousPosition(sourcePlayer2Position);
                    }
                    // only one player in playground
                    else {
                        // With no other pair the player cannot go anywhere else, so the drop is
                        // treated as the same place: no circle is drawn and the drop reports
                        // failure.
                        info.isMoveInsidePlaygroundPerformedAtSamePosition = true;
                    }
                }
            }

            return info;
        }

        /**
         * The playground is checked before the touchground. Only a player's photo counts as a hit,
         * never the whole player view, and the dragged player itself is skipped. The first
         * matching child in child order wins, and null is returned when there is none.
         */
        private PlayerOnGround findPlayerAtCoordinates(float x, float y, PlayerOnGround draggedPlayerOnGround) {
            PlayerOnGround outPlayer = null;

            ViewGroup layout = null;
            if(isOnPlayground(x,y)) {
                layout = dragPlayerHolder.getPlaygroundLayout();
            } else if(isOnTouchground(x,y)) {
                layout = dragPlayerHolder.getTouchgroundLayout();
            } else {
                return null;
            }

            // Travers the children of the parents and there photos and search for collision
            int amountPlayerLayouts = layout.getChildCount();
            for (int j = 0; j < amountPlayerLayouts; j++) {
                // Every child of both layouts is cast to PlayerOnGround, so the layouts must not
                // hold other views.
                outPlayer = (PlayerOnGround) layout.getChildAt(j);
                View photo = outPlayer.getPhoto();
                if (outPlayer != draggedPlayerOnGround && isPointInsideView(x,y,photo))
                    break;
                else
                    outPlayer = null;
            }

            return outPlayer;
        }

        /**
         * Works on the sorted playground children without the source; removing it changes nothing
         * when the source comes from the touchground. Fewer than two remaining players give null,
         * and exactly two form the pair.
         */
        private SurroundingPlayers getSurroundingPlayers() {
            SurroundingPlayers outPlayers = null;

            ArrayList<PlayerOnGround> playerOnGroundsOnGround = dragPlayerHolder.getPlaygroundLayout().getChildrenSorted();
            playerOnGroundsOnGround.remove(sourceView);

            if (playerOnGroundsOnGround.size() <= 1) {
                // do nothing
            }
            // exactly two players left: they surround the drop point
            else if (playerOnGroundsOnGround.size() == 2) {
                // Centres are taken from the whole player view, half its width and height from the
                // screen corner, not from the photo.
                Point player1AbsPos = getAbsoluteCoordinates(playerOnGroundsOnGround.get(0));
                Point player2AbsPos = getAbsoluteCoordinates(playerOnGroundsOnGround.get(1));
                double distance = calcSumOfDistances(
                        player1AbsPos.x + playerOnGroundsOnGround.get(0).getWidth() / 2, player1AbsPos.y + playerOnGroundsOnGround.get(0).getHeight() / 2,
                        player2AbsPos.x + playerOnGroundsOnGround.get(1).getWidth() / 2, player2AbsPos.y + playerOnGroundsOnGround.get(1).getHeight() / 2,
                        (int)xy_cord.x,(int)xy_cord.y
                );
                outPlayers = new SurroundingPlayers(playerOnGroundsOnGround.get(0),playerOnGroundsOnGround.get(1),distance);
            }
            // three or more players in playground
            else {
                // Each player is paired with the next one in sorted order, and the last wraps
                // around to the first, so n players give n candidate pairs.
                ArrayList<SurroundingPlayers> surroundingPlayersList = new ArrayList<SurroundingPlayers>();
                //Find the two nearest players

                for (int i = 0; i < playerOnGroundsOnGround.size(); i++) {
                    PlayerOnGround selectedPlayer = playerOnGroundsOnGround.get(i);
                    PlayerOnGround neighbourPlayer = null;
                    if (i + 1 < playerOnGroundsOnGround.size()) {
                        neighbourPlayer = playerOnGroundsOnGround.get(i + 1);
                    }
                    else {// Last element
                        neighbourPlayer = playerOnGroundsOnGround.get(0);
                    }

                    if ((selectedPlayer != sourceView) && (neighbourPlayer != sourceView)) {
                        Point selectedPlayerAbsPos = getAbsoluteCoordinates(selectedPlayer);
                        Point neighbourPlayerAbsPos = getAbsoluteCoordinates(neighbourPlayer);
                        double distance = calcSumOfDistances(selectedPlayerAbsPos.x + selectedPlayer.getWidth() / 2, selectedPlayerAbsPos.y + selectedPlayer.getHeight() / 2,
                                neighbourPlayerAbsPos.x + neighbourPlayer.getWidth() / 2, neighbourPlayerAbsPos.y + neighbourPlayer.getHeight() / 2,
                                (int)xy_cord.x,(int)xy_cord.y);
                        SurroundingPlayers surroundingPlayers = new SurroundingPlayers(selectedPlayer, neighbourPlayer, distance);
                        surroundingPlayersList.add(surroundingPlayers);
                    }

                }

                // Ascending by the summed distance; only the first element, the pair whose
                // connecting line runs closest to the drop point, is used.
                Collections.sort(surroundingPlayersList, new Comparator<SurroundingPlayers>() {
                    @Override
                    public int compare(SurroundingPlayers o1, SurroundingPlayers o2) {
                        return Double.compare(o1.distanceToLine, o2.distanceToLine);
                    }
                });

                if (surroundingPlayersList.size() == 0) {
                    outPlayers = null;
                }
                else {
                    outPlayers = surroundingPlayersList.get(0);
                }
            }

            return outPlayers;
        }

        /**
         * Both ground tests use the layout's full screen bounds, edges included.
         */
        private boolean isOnPlayground(float x, float y) {
            return isPointInsideView(x,y,dragPlayerHolder.getPlaygroundLayout());
        }

        private boolean isOnTouchground(float x, float y) {
            return isPointInsideView(x,y,dragPlayerHolder.getTouchgroundLayout());
        }
    }

    /**
     * distanceToLine holds the value from calcSumOfDistances, not a perpendicular distance;
     * smaller means closer to the line between the two players.
     */
    public static class SurroundingPlayers {
        public PlayerOnGround playerOnGround1;
        public PlayerOnGround playerOnGround2;
        public double distanceToLine;

        public SurroundingPlayers(PlayerOnGround playerOnGround1, PlayerOnGround playerOnGround2, double distanceToLine) {
            this.playerOnGround1 = playerOnGround1;
            this.playerOnGround2 = playerOnGround2;
            this.distanceToLine = distanceToLine;
        }
    }

    /**
     * Each method is called after its operation has finished, with views and positions already
     * updated; groundPosition is the target position chosen from the layout's preferred position.
     */
    public interface DropOperationListener {
        void onPlayersSwapped(PlayerOnGround source, PlayerOnGround target);
        void onPlayerMovedToPlayground(PlayerOnGround player, int groundPosition);
        void onPlayerMovedToTouchground(PlayerOnGround player);
        void onPlayerPositionChanged(PlayerOnGround player, int groundPosition);
    }
}
