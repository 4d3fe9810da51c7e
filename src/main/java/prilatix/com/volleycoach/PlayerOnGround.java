/*
 * Shows one player on the court as a round photo with a ring of PlayerStatOnGround buttons (the
 * children of circleLayout) around it. A tap on a button counts a success and a long press counts
 * a failure. Both go through changePlayerStatAndAnimate, which plays a bubble animation between
 * the button and the photo. Outside tutorial mode it then adds the change to the player's
 * Statistic row for the current session, inserting the row the first time and updating it
 * afterwards. That row is loaded lazily and cached until setPlayer switches players. The buttons
 * read their counts back through IStatisticHolder, and the hosting Context must be an Activity
 * that also implements ISessionHolder.
 */
package prilatix.com.volleycoach;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PlayerOnGround extends RelativeLayout implements PlayerStatOnGround.OnActionListener, IStatisticHolder {

    private CircleImageView photo;
    private CircleLayout circleLayout;
    private TextView textViewName;
    private ImageWhenNoPicture imageWhenNoPicture;
    private OnChangePlayerStatListener onChangePlayerStatListener;
    private Statistic statistic;
    private Player player;
    private boolean showStats;
    private boolean isTutorialModeEnabled = false;
    /**
     * Separates "not loaded yet" from "loaded but no row exists", because both cases leave
     * statistic null.
     */
    private boolean isStatisticLoaded = false;
    /**
     * Suspend depth rather than a flag, so nested suspend/resume pairs work; change events fire
     * only while this is 0.
     */
    private int suspendCountChangePlayerStatListener = 0;

    public PlayerOnGround(Context context) {
        super(context);
        init(null);
    }

    public PlayerOnGround(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PlayerOnGround(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Defaults when no attributes are given: stats shown, tutorial mode off. Attributes are
        // read before inflating because setShowStat needs circleLayout, which exists only after
        // inflate and findViewById.
        boolean showStatNewValue = true;
        boolean newEnableStatsTutorial = false;
        if (attrs != null) {
            TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.PlayerOnGround, 0, 0);

            try {
                showStatNewValue = a.getBoolean(R.styleable.PlayerOnGround_showStats, showStatNewValue);
                newEnableStatsTutorial = a.getBoolean(R.styleable.PlayerOnGround_tutorialMode, newEnableStatsTutorial);
            } finally {
                a.recycle();
            }
        }

        inflate(getContext(), R.layout.player_on_ground, this);

        photo = (CircleImageView) findViewById(R.id.player_ground_photo);
        circleLayout = (CircleLayout) findViewById(R.id.player_ground_stat_buttons_layout);
        textViewName = (TextView) findViewById(R.id.player_ground_name);

        setShowStat(showStatNewValue);
        setTutorialModeEnabled(newEnableStatsTutorial);
        // refreshContent and setHoveredContent switch on this value, and switching on a null enum
        // throws NullPointerException, so a default is set before any player is assigned.
        setImageWhenNoPicture(ImageWhenNoPicture.ProfileForPlayground);
        ImageTools.giveButtonEffect(photo);

        // Only PlayerStatOnGround views that are direct children of circleLayout report clicks to
        // this view; other children are skipped.
        for (int i = 0; i < circleLayout.getChildCount(); i++) {
            View view = circleLayout.getChildAt(i);
            if (view instanceof PlayerStatOnGround) {
                PlayerStatOnGround playerStat = (PlayerStatOnGround)view;
                playerStat.setOnActionListener(this);
            }
        }
    }

    public void setOnPhotoTouchListener(OnTouchListener listener){
        photo.setOnTouchListener(listener);
    }

    public void setOnChangePlayerStatListener(OnChangePlayerStatListener listener)
    {
        onChangePlayerStatListener = listener;
    }

    public void suspendChangePlayerStatEvent()
    {
        suspendCountChangePlayerStatListener++;
    }

    public void resumeChangePlayerStatEvent()
    {
        // Throws Error on an unbalanced resume instead of letting the depth go negative.
        if(suspendCountChangePlayerStatListener == 0)
            throw new Error("resumeChangePlayerStatEvent was called more than suspendChangePlayerStatEvent.");

        suspendCountChangePlayerStatListener--;
    }

    public boolean getShowStat(){
        return showStats;
    }

    public void setShowStat(boolean value){
        showStats = value;
        if(!showStats){
            circleLayout.setVisibility(View.GONE);
        }
        else {
            circleLayout.setVisibility(View.VISIBLE);
        }
    }

    public CircleImageView getPhoto(){
        return photo;
    }

    public Player getPlayer(){
        return player;
    }

    public ImageWhenNoPicture getImageWhenNoPicture(){
        return imageWhenNoPicture;
    }

    public void setImageWhenNoPicture(ImageWhenNoPicture value){
        imageWhenNoPicture = value;
    }

    public void refreshContent(){
        // With no player, the name is cleared and the placeholder image is chosen by
        // imageWhenNoPicture. The name is visible only when there is no picture.
        String playerName = (player != null) ? player.name : "";
        textViewName.setText(playerName);

        if(player != null && player.picture != null) {
            photo.setImageBitmap(player.getPictureBitmap());
            textViewName.setVisibility(View.GONE);
        }
        else {
            int resId;
            switch (imageWhenNoPicture) {
                case ProfileForPlayground:
                    resId = R.drawable.ic_no_photo_playground;
                    break;
                case ProfileForTouchground:
                    resId = R.drawable.ic_no_photo_touchground;
                    break;
                default:
                    throw new Error("Unexpected ImageWhenNoPicture '" + imageWhenNoPicture + "'");
            }

            photo.setImageResource(resId);
            textViewName.setVisibility(View.VISIBLE);
        }

        // Counts are refreshed too, because a different player has different session statistics.
        refreshPlayerSessionStats();
    }

    private void refreshPlayerSessionStats(){
        for (int i = 0; i < circleLayout.getChildCount(); i++) {
            View view = circleLayout.getChildAt(i);
            if (view instanceof PlayerStatOnGround) {
                PlayerStatOnGround playerStat = (PlayerStatOnGround)view;
                if(playerStat.getShowSessionStats())
                    playerStat.refreshSessionStats(this);
            }
        }
    }

    public void setPlayer(Player newPlayer){
        // Compares references, so setting the same player again does nothing. Clearing statistic
        // and isStatisticLoaded makes the next read load the new player's row instead of returning
        // the old player's cached one.
        if (player != newPlayer)
        {
           player = newPlayer;
           isStatisticLoaded = false;
           statistic = null;
           refreshContent();
        }
    }

    private void ensurePlayerNotNull() {
        if (player == null)
            throw new Error("Null player detected");
    }

    public void onStatClick(PlayerStatOnGround sender){
        changePlayerStatAndAnimate(+1, sender.getStatType(), Statistic.ActionResult.Success);
    }

    public boolean onStatLongClick(PlayerStatOnGround sender){
        changePlayerStatAndAnimate(+1, sender.getStatType(), Statistic.ActionResult.Failed);
        return true;
    }

    /**
     * The bubble animation starts before the change is stored. The button lookup can return null
     * when no child has this type; both callees accept that.
     */
    public void changePlayerStatAndAnimate(int deltaValue, Statistic.StatType statType, Statistic.ActionResult actionResult){
        PlayerStatOnGround stat = getPlayerStatOnGround(statType);
        animateChangePlayerStat(stat, deltaValue, statType, actionResult);
        changePlayerStat(stat, deltaValue, statType, actionResult);
    }

    private void animateChangePlayerStat(final PlayerStatOnGround stat, final int deltaValue, final Statistic.StatType statType, final Statistic.ActionResult actionResult){
        // The Context is cast to Activity to get its inflater, so this view must live inside an
        // Activity.
        Activity activity = (Activity)(getContext());
        final TextView bubble = (TextView)activity.getLayoutInflater().inflate(R.layout.stat_modifier_bubble, null);

        String text = Statistic.getValueText(deltaValue, actionResult);
        bubble.setText(text);

        int resId;
        switch(actionResult){
            case Success:
                resId = R.drawable.selector_green_circle_white_border;
                break;
            case Failed:
                resId = R.drawable.selector_red_circle_white_border;
                break;
            default:
                throw new Error("Unexpected actionResult '" + actionResult + "'");
        }
        bubble.setBackgroundResource(resId);

        float bubbleWidth = getResources().getDimensionPixelSize(R.dimen.stat_modifier_bubble_width);
        float bubbleHeight = getResources().getDimensionPixelSize(R.dimen.stat_modifier_bubble_height);

        // Centres the bubble on the photo. For example, a photo at x 100 with width 80 and a
        // bubble width of 40 gives 100 + (80 - 40) / 2 = 120.
        float photoX = photo.getX() + (photo.getWidth() - bubbleWidth) / 2;
        float photoY = photo.getY() + (photo.getHeight() - bubbleHeight) / 2;
        float statX = 0, statY = 0;
        // When the button is missing or the stats ring is hidden, the stat point stays at (0, 0),
        // so the bubble travels to or from the top-left corner of this layout.
        boolean isStatShown = stat != null && showStats;

        if(isStatShown){
            statX = stat.getX() + (stat.getWidth() - bubbleWidth) / 2;
            statY = stat.getY() + (stat.getHeight() - bubbleHeight) / 2;
        }

        // Increments move from the stat button to the photo and fade out; decrements do the reverse
        float startX = deltaValue > 0 ? statX : photoX;
        float startY = deltaValue > 0 ? statY : photoY;
        float endX = deltaValue > 0 ? photoX : statX;
        float endY = deltaValue > 0 ? photoY : statY;
        float initialAlpha = deltaValue > 0 ? 1 : 0;
        float finalAlpha = deltaValue > 0 ? 0 : 1;

        // The bubble is placed at its start point with margins; the translation below is an offset
        // from there, which is why it uses end minus start.
        RelativeLayout.LayoutParams viewParam = new RelativeLayout.LayoutParams((int)bubbleWidth, (int)bubbleHeight);
        viewParam.leftMargin = (int)startX;
        viewParam.topMargin = (int)startY;
        final RelativeLayout rootLayout = PlayerOnGround.this;
        rootLayout.addView(bubble, viewParam);

        // Each animation lasts half of totalDuration. With a total of 1000 ms, an increment moves
        // during 0–500 ms and fades out during 500–1000 ms. A decrement fades in during 0–500 ms
        // and then moves.
        AnimationSet animSet = new AnimationSet(false);
        int totalDuration = getResources().getInteger(R.integer.animate_bubble_time_full);
        TranslateAnimation transAnim = new TranslateAnimation(0, endX - startX, 0, endY - startY);
        transAnim.setDuration(totalDuration / 2);

        AlphaAnimation alphaAnim = new AlphaAnimation(initialAlpha, finalAlpha);
        alphaAnim.setDuration(totalDuration / 2);

        if(deltaValue > 0) {
            alphaAnim.setStartOffset(totalDuration / 2);
            animSet.addAnimation(transAnim);
            animSet.addAnimation(alphaAnim);
        }
        else {
            transAnim.setStartOffset(totalDuration / 2);
            animSet.addAnimation(alphaAnim);
            animSet.addAnimation(transAnim);
        }
        animSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // The bubble is removed by a delayed post at totalDuration rather than by the empty
        // listener above. new Handler() binds to the calling thread's Looper, so this must run on
        // a thread that has one, normally the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bubble.clearAnimation();
                rootLayout.removeView(bubble);
            }
        }, totalDuration);
        bubble.startAnimation(animSet);
    }

    private void changePlayerStat(PlayerStatOnGround stat, int deltaValue, Statistic.StatType statType, Statistic.ActionResult actionResult){
        // Tutorial mode skips storage but still notifies the listener and refreshes the button.
        // Outside it, a missing player throws Error.
        if(!isTutorialModeEnabled) {
            this.ensurePlayerNotNull();
            ISessionHolder sessionHolder = (ISessionHolder) (getContext());
            long sessionId = sessionHolder.getSessionId();
            StatisticDao statisticDao = new StatisticDao(getContext());

            boolean foundStatisticForSession = true;
            statistic = getOrLoadStatistic(sessionId);

            // No row exists yet for this player and session, so a zeroed one is built. After the
            // change below it is inserted, and it stays cached, so later changes take the update
            // path.
            if (statistic == null) {
                foundStatisticForSession = false;
                statistic = new Statistic();
                statistic.session_ID = sessionId;
                statistic.player_ID = player.player_ID;
                statistic.serviceSuccessCount = 0;
                statistic.serviceFailCount = 0;
                statistic.receptionSuccessCount = 0;
                statistic.receptionFailCount = 0;
                statistic.passeSuccessCount = 0;
                statistic.passeFailCount = 0;
                statistic.attackSuccessCount = 0;
                statistic.attackFailCount = 0;
                statistic.counterSuccessCount = 0;
                statistic.counterFailCount = 0;
            }
            statistic.changeStat(deltaValue, statType, actionResult);
            if (!foundStatisticForSession)
                statisticDao.insert(statistic);
            else
                statisticDao.update(statistic);
        }

        // Events are dropped only while suspended. For example, after two suspend calls and one
        // resume the depth is 1, so nothing is reported.
        if(this.suspendCountChangePlayerStatListener == 0) {
            if (onChangePlayerStatListener != null)
                onChangePlayerStatListener.onStatChanged(this, deltaValue, statType, actionResult);
        }

        // Only the button whose type changed is refreshed, and only if it currently shows its
        // counts.
        if(stat != null && stat.getShowSessionStats()){
            stat.refreshSessionStats(this);
        }
    }

    /**
     * The cache is per player, not per session. After the first load, sessionId is not consulted
     * again until setPlayer resets the flag. It dereferences player, so callers need a player set,
     * which isReadyToGiveStats checks.
     */
    private Statistic getOrLoadStatistic(long sessionId) {
        if(!isStatisticLoaded) {
            StatisticDao statisticDao = new StatisticDao(getContext());
            statistic = statisticDao.getStatisticBySessionAndPlayer(sessionId, player.player_ID);
            isStatisticLoaded = true;
        }

        return statistic;
    }

    public int getStatisticValue(Statistic.StatType statType, Statistic.ActionResult actionResult) {
        ISessionHolder sessionHolder = (ISessionHolder)(getContext());
        long sessionId = sessionHolder.getSessionId();
        Statistic stats = getOrLoadStatistic(sessionId);
        // No stored row reads as 0 for every stat.
        return stats != null ? stats.getValue(statType, actionResult) : 0;
    }

    public boolean isReadyToGiveStats(){
        return player != null;
    }

    /**
     * Returns the first button with this type, or null when none matches.
     */
    private PlayerStatOnGround getPlayerStatOnGround(Statistic.StatType statType) {
        for (int i = 0; i < circleLayout.getChildCount(); i++) {
            View view = circleLayout.getChildAt(i);
            if (view instanceof PlayerStatOnGround) {
                PlayerStatOnGround stat = (PlayerStatOnGround)view;
                if (stat.getStatType() == statType)
                    return stat;
            }
        }
        return null;
    }

    public void setHoveredContent(boolean isPhotoHoveringContent) {
        if (isPhotoHoveringContent)
        {
            int color;
            switch (imageWhenNoPicture) {
                case ProfileForPlayground:
                    color = getResources().getColor(R.color.turquoise);
                    break;
                case ProfileForTouchground:
                    color = getResources().getColor(R.color.playground);
                    break;
                default:
                    throw new Error("Unexpected imageWhenNoPicture '" + imageWhenNoPicture + "'");
            }

            // Alpha 196 out of 255 is about 77% opacity. SRC_ATOP tints only the pixels the photo
            // actually draws, while the border takes the full colour.
            int transparentColor = Color.argb(196, Color.red(color), Color.green(color), Color.blue(color));
            photo.setBorderColor(color);
            photo.setColorFilter(transparentColor, PorterDuff.Mode.SRC_ATOP);
        }
        else {
            photo.setBorderColor(getResources().getColor(R.color.white));
            photo.clearColorFilter();
        }
    }

    /**
     * Passes this view as the holder so each button can read its counts right away.
     */
    public void showSessionStats(boolean value){
        for(int i = 0; i < circleLayout.getChildCount(); ++i)
        {
            View view = circleLayout.getChildAt(i);
            if(view instanceof PlayerStatOnGround){
                PlayerStatOnGround playerStat = (PlayerStatOnGround)view;
                playerStat.setShowSessionStats(value, this);
            }
        }
    }

    public void setTutorialModeEnabled(boolean enable){
        this.isTutorialModeEnabled = enable;
    }

    /**
     * Disabling dims each button and blocks its clicks, but changePlayerStatAndAnimate can still
     * be called directly.
     */
    public void setAllStatsEnabled(boolean enable) {
        for (int i = 0; i < circleLayout.getChildCount(); i++) {
            View view = circleLayout.getChildAt(i);
            if (view instanceof PlayerStatOnGround) {
                PlayerStatOnGround playerStat = (PlayerStatOnGround) view;
                playerStat.setStatsEnabled(enable);
            }
        }
    }

    public enum ImageWhenNoPicture {
        ProfileForPlayground,
        ProfileForTouchground
    }

    public interface OnChangePlayerStatListener
    {
        /**
         * Called after each change unless events are suspended, including in tutorial mode where
         * nothing is stored.
         */
        void onStatChanged(PlayerOnGround sender, int deltaValue, Statistic.StatType statType, Statistic.ActionResult actionResult);
    }
}
