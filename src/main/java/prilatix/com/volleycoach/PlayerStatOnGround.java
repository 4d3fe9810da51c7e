/*
 * One stat button in the ring around a player. It shows the icon and name of its StatType and,
 * optionally, a coloured "success/fail" count line. Taps and long presses on the image go to an
 * OnActionListener, and the counts are pulled from an IStatisticHolder each time
 * refreshSessionStats is called.
 */
package prilatix.com.volleycoach;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class PlayerStatOnGround extends FrameLayout implements View.OnClickListener, View.OnLongClickListener {

    public OnActionListener actionListener = null;
    private CircleImageView statImage;
    private TextView textViewSessionStats;
    private TextView textViewStatName;
    private Statistic.StatType statType;
    private boolean showSessionStats;

    public PlayerStatOnGround(Context context) {
        super(context);
        init(null);
    }

    public PlayerStatOnGround(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PlayerStatOnGround(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Defaults when no attributes are given: Passe, with counts hidden. The statType attribute
        // is an integer that fromInteger turns back into a StatType.
        Statistic.StatType newStatType = Statistic.StatType.Passe;
        boolean newShowSessionStat = false;

        if(attrs != null) {
            TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.PlayerStatOnGround, 0, 0);
            try {
                int newStatTypeInt = a.getInt(R.styleable.PlayerStatOnGround_statType, newStatType.value);
                newStatType = Statistic.StatType.fromInteger(newStatTypeInt);
                newShowSessionStat = a.getBoolean(R.styleable.PlayerStatOnGround_showSessionStats, newShowSessionStat);
            }
            finally {
                a.recycle();
            }
        }

        inflate(getContext(), R.layout.player_stat_on_ground, this);

        statImage = (CircleImageView) findViewById(R.id.player_stat_button);
        textViewSessionStats = (TextView) findViewById(R.id.textview_session_stats);
        textViewStatName = (TextView) findViewById(R.id.textview_stat_name);

        setStatType(newStatType);
        // There is no holder yet at construction, so shown counts read "?/?" until a holder
        // refreshes them.
        setShowSessionStats(newShowSessionStat, null);

        ImageTools.giveButtonEffect(statImage);

        // Listeners are set on the image, not on this frame, so only touches on the image trigger
        // actions.
        statImage.setOnClickListener(this);
        statImage.setOnLongClickListener(this);
    }

    public Statistic.StatType getStatType(){
        return statType;
    }

    public void setStatType(Statistic.StatType newStatType) {
        statType = newStatType;
        int stat_picture_id = getImageResourceId(statType);
        statImage.setImageResource(stat_picture_id);
        textViewStatName.setText(statType.getDisplayText());
    }

    private int getImageResourceId(Statistic.StatType statType) {
        int resId;
        switch (statType) {
            case Service:
                resId = R.drawable.ic_stat_service;
                break;
            case Reception:
                resId = R.drawable.ic_stat_reception;
                break;
            case Passe:
                resId = R.drawable.ic_stat_passe;
                break;
            case Attaque:
                resId = R.drawable.ic_stat_attaque;
                break;
            case Contre:
                resId = R.drawable.ic_stat_contre;
                break;
            default:
                // Any type without an icon mapping throws Error, which also stops setStatType.
                throw new Error("Unexpected stat type '" + statType.value + "'");
        }
        return resId;
    }

    public void setOnActionListener(OnActionListener listener) {
        this.actionListener = listener;
    }

    public void onClick(View v) {
        if(actionListener != null)
            actionListener.onStatClick(this);
    }

    public boolean onLongClick(View v){
        // Returns false without a listener, which leaves the long press unconsumed.
        return actionListener != null && actionListener.onStatLongClick(this);
    }

    /**
     * Reads the view's visibility rather than the showSessionStats field; the two match because
     * every setShowSessionStats call ends in refreshSessionStats.
     */
    public boolean getShowSessionStats(){
        return textViewSessionStats.getVisibility() == View.VISIBLE;
    }

    public void setShowSessionStats(boolean value, IStatisticHolder statHolder){
        showSessionStats = value;
        refreshSessionStats(statHolder);
    }

    public void refreshSessionStats(IStatisticHolder statHolder){
        // Hidden counts also clear their text, so a stale count is not shown when they reappear.
        if(!showSessionStats){
            textViewSessionStats.setText("");
            textViewSessionStats.setVisibility(INVISIBLE);
        }
        else
        {
            // "?" stands in while there is no holder or the holder has no player, giving the text
            // "?/?".
            String successText = "?", failText = "?";
            if(statHolder != null && statHolder.isReadyToGiveStats()) {
                int successCount = statHolder.getStatisticValue(getStatType(), Statistic.ActionResult.Success);
                int failCount = statHolder.getStatisticValue(getStatType(), Statistic.ActionResult.Failed);

                successText = Statistic.getValueText(successCount, Statistic.ActionResult.Success);
                failText = Statistic.getValueText(failCount, Statistic.ActionResult.Failed);
            }
            String slash = "/";
            SpannableString wordToSpan = new SpannableString(successText + slash + failText);
            // The success part is coloured from 0 to its length. For "?/?" that is character 0 in
            // green, then the slash, then the fail part.
            if (successText.length() > 0)
                wordToSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.green_valid)), 0, successText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if(failText.length() > 0) {
                // The fail part starts after the success text and the slash. For "?/?" it starts
                // at 1 + 1 = 2 and ends at 3.
                int startFailSpan = successText.length() + slash.length();
                wordToSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_invalid)), startFailSpan, startFailSpan + failText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textViewSessionStats.setText(wordToSpan);
            textViewSessionStats.setVisibility(View.VISIBLE);
        }
    }

    public void setStatsEnabled(boolean value){
        this.statImage.setEnabled(value);
        // Disabled buttons are drawn at 40% opacity, and the disabled image ignores clicks.
        setAlpha(value ? 1f : 0.4f);
    }

    public interface OnActionListener {
        void onStatClick(PlayerStatOnGround view);
        boolean onStatLongClick(PlayerStatOnGround view);
    }
}
