/*
 * Walks the six-step tutorial that appears when a session starts, checking that each step's Next
 * button waits for the action the step asks for. The dialog field holds the tutorial's dialog once
 * the test has found it; the helpers read texts, click and reach the sample player's stat buttons
 * through it, so it must be set before any helper is called.
 */
package prilatix.com.volleycoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    Dialog dialog;

    String text(int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    Button next() {
        return dialog.findViewById(R.id.buttonNext);
    }

    /**
     * Idles after the click so any work it posts, such as a step change, has run before the next
     * check.
     */
    void click(int id) {
        dialog.findViewById(id).performClick();
        Ui.idle();
    }

    /**
     * The button of the given stat type on the centered sample player, found with the same helper
     * the session tests use.
     */
    View sampleStat(Statistic.StatType statType) {
        return SessionsTest.statButton((PlayerOnGround) dialog.findViewById(R.id.playerOnGroundSampleCentered), statType);
    }

    /**
     * startSession(6) opens the playground, and the tutorial is the fragment tagged
     * FragmentTutorial once the looper is idle. Step 3 accepts only a short click on Service and
     * step 4 only a long click on Passe; the other kind of click shows the step's failed text and
     * leaves Next disabled.
     */
    @Test
    public void sixStepsGoOnOnlyAfterTheirAction() throws Exception {
        PlaygroundActivity activity = SessionsTest.startSession(6);
        Ui.idle();
        DialogFragment tutorial = (DialogFragment) activity.getFragmentManager().findFragmentByTag("FragmentTutorial");
        dialog = tutorial.getDialog();

        assertEquals("1/6", text(R.id.textView_tutorial_step));
        assertEquals(activity.getString(R.string.tutorial_text_1), text(R.id.textView_tutorial_text));
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.buttonPrevious).getVisibility());
        click(R.id.buttonNext);
        click(R.id.buttonNext);

        assertEquals("3/6", text(R.id.textView_tutorial_step));
        assertFalse(next().isEnabled());
        sampleStat(Statistic.StatType.Service).performLongClick();
        assertEquals(activity.getString(R.string.tutorial_text_3_failed), text(R.id.textView_tutorial_text));
        assertFalse(next().isEnabled());
        sampleStat(Statistic.StatType.Service).performClick();
        assertEquals(activity.getString(R.string.tutorial_text_3_completed), text(R.id.textView_tutorial_text));
        assertTrue(next().isEnabled());
        click(R.id.buttonNext);

        assertFalse(next().isEnabled());
        sampleStat(Statistic.StatType.Passe).performClick();
        assertEquals(activity.getString(R.string.tutorial_text_4_failed), text(R.id.textView_tutorial_text));
        sampleStat(Statistic.StatType.Passe).performLongClick();
        assertEquals(activity.getString(R.string.tutorial_text_4_completed), text(R.id.textView_tutorial_text));
        assertTrue(next().isEnabled());
        // The sample buttons record nothing: the session still has no statistics.
        assertEquals(0, new StatisticDao(activity).getStatisticListBySessionId(activity.getSessionId()).size());
        click(R.id.buttonNext);

        assertEquals("5/6", text(R.id.textView_tutorial_step));
        assertFalse(next().isEnabled());
        PlayerOnGround sample1 = dialog.findViewById(R.id.playerOnGroundSample1);
        PlayerOnGround sample2 = dialog.findViewById(R.id.playerOnGroundSample2);
        assertEquals(View.VISIBLE, sample1.findViewById(R.id.player_ground_stat_buttons_layout).getVisibility());
        // Dropping the first sample on the centre of the second one's photo swaps them, so the
        // first now holds the second sample's player.
        Ui.dragAndDrop(dialog.findViewById(R.id.linear_layout_grounds), sample1, Ui.centerOnScreen(sample2.getPhoto())[0], Ui.centerOnScreen(sample2.getPhoto())[1]);
        assertEquals(activity.getString(R.string.tutorial_player2_name), sample1.getPlayer().name);
        assertEquals(activity.getString(R.string.tutorial_text_5_completed), text(R.id.textView_tutorial_text));
        assertTrue(next().isEnabled());
        click(R.id.buttonNext);

        assertEquals("6/6", text(R.id.textView_tutorial_step));
        assertEquals(activity.getString(R.string.tutorial_end), next().getText().toString());
        // Going back to a finished step keeps its Next enabled, so the action is not asked for
        // again.
        click(R.id.buttonPrevious);
        assertEquals("5/6", text(R.id.textView_tutorial_step));
        assertTrue(next().isEnabled());
        click(R.id.buttonNext);
        // Next on the last step, labelled with the end text, closes the tutorial and removes its
        // fragment.
        click(R.id.buttonNext);
        assertNull(activity.getFragmentManager().findFragmentByTag("FragmentTutorial"));
    }
}
