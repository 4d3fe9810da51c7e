/*
 * Plays match sessions through the real screens: seedTeam() writes a team and its players straight
 * through the DAOs, the tests launch the app, start a session from the main menu by picking the
 * first team, and compare what the court and bench layouts show with what SessionDao and
 * StatisticDao have stored. Court and bench read as space-separated names in each layout's sorted
 * order, and storedCourt() rebuilds the court from the saved session, so moves are checked on
 * screen and on disk. A click on a stat button records a success and a long click a failure; timed
 * effects are settled by advancing the main looper's clock.
 */
package prilatix.com.volleycoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SessionsTest {

    //  A team "Tigers" with players P1..Pn, in that default order
    static long seedTeam(int playerCount) {
        // team.team_ID is read after insert, so this relies on TeamDao.insert filling in the new
        // id; each defaultPosition equals the player's number, fixing the P1..Pn order.
        Context context = RuntimeEnvironment.getApplication();
        Team team = new Team();
        team.name = "Tigers";
        new TeamDao(context).insert(team);
        for (int i = 1; i <= playerCount; i++) {
            Player player = new Player();
            player.name = "P" + i;
            player.team_Id = team.team_ID;
            player.defaultPosition = i;
            new PlayerDao(context).insert(player);
        }
        return team.team_ID;
    }

    static PlaygroundActivity newSession(MainMenuActivity menu) {
        // Calls the menu's click handler directly with no view; item 0 of the team chooser picks
        // the first team, and the next started activity is taken as the court screen.
        menu.newSessionClicked(null);
        Ui.chooseItem(0);
        return Ui.startNext(menu, PlaygroundActivity.class);
    }

    //  A first session of a team of the given size
    static PlaygroundActivity startSession(int playerCount) throws Exception {
        seedTeam(playerCount);
        return newSession((MainMenuActivity) LaunchTest.launch());
    }

    /**
     * Joins the names in list order, so an empty list gives an empty string.
     */
    static String names(ArrayList<PlayerOnGround> players) {
        StringBuilder names = new StringBuilder();
        for (PlayerOnGround player : players) {
            names.append(player.getPlayer().name).append(' ');
        }
        return names.toString().trim();
    }

    static String court(PlaygroundActivity activity) {
        return names(activity.playgroundLayout.getChildrenSorted());
    }

    static String bench(PlaygroundActivity activity) {
        return names(activity.touchgroundLayout.getChildrenSorted());
    }

    /**
     * Reloads the session row by the activity's id, so asserts see what was written to the
     * database rather than the screen state.
     */
    static Session storedSession(PlaygroundActivity activity) {
        return new SessionDao(activity).getSessionById(activity.getSessionId());
    }

    @Test
    public void newSessionPutsFirstSixOnCourtAndSavesPositions() throws Exception {
        seedTeam(8);
        MainMenuActivity menu = (MainMenuActivity) LaunchTest.launch();

        // With eight players by default position, slots 1 to 6 take P1..P6 and the bench keeps P7
        // and P8.
        PlaygroundActivity activity = newSession(menu);

        assertEquals("P1 P2 P3 P4 P5 P6", court(activity));
        assertEquals("P7 P8", bench(activity));
        Session session = storedSession(activity);
        // The cast unboxes last_session_ID, so a missing value ends in a NullPointerException
        // rather than a failed equality.
        assertEquals(session.session_ID, (long) new ConfigurationDao(menu).getConfiguration().last_session_ID);
        assertEquals(activity.playgroundLayout.getChildrenSorted().get(0).getPlayer().player_ID, (long) session.playgroundPlayer1Id);
        assertEquals(activity.playgroundLayout.getChildrenSorted().get(5).getPlayer().player_ID, (long) session.playgroundPlayer6Id);
        assertTrue(menu.findViewById(R.id.buttonContinueSession).isEnabled());
    }

    static View statButton(PlayerOnGround player, Statistic.StatType statType) {
        ViewGroup buttons = player.findViewById(R.id.player_ground_stat_buttons_layout);
        // Buttons sit in StatType.value order from 1, so value 1 is child 0 of the button row.
        return buttons.getChildAt(statType.value - 1).findViewById(R.id.player_stat_button);
    }

    static String statText(PlayerOnGround player, Statistic.StatType statType) {
        ViewGroup buttons = player.findViewById(R.id.player_ground_stat_buttons_layout);
        TextView text = buttons.getChildAt(statType.value - 1).findViewById(R.id.textview_session_stats);
        // A hidden count reads as the empty string, keeping it apart from a shown "0/0".
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
    }

    static Statistic statistic(PlaygroundActivity activity, PlayerOnGround player) {
        return new StatisticDao(activity).getStatisticBySessionAndPlayer(activity.getSessionId(), player.getPlayer().player_ID);
    }

    static PlayerOnGround onCourt(PlaygroundActivity activity, int position) {
        // Court slots are numbered from 1, so slot 1 is index 0 of the sorted children.
        return activity.playgroundLayout.getChildrenSorted().get(position - 1);
    }

    @Test
    public void withoutTeamWithPlayersNewSessionLeadsToManageTeams() throws Exception {
        MainMenuActivity menu = (MainMenuActivity) LaunchTest.launch();

        menu.newSessionClicked(null);
        // With no team holding players, OK on the alert is expected to open the team list instead
        // of a session.
        Ui.ok(Ui.latestAlert());

        Ui.startNext(menu, TeamListActivity.class);
    }

    @Test
    public void newSessionDeletesPreviousEmptySessionWithItsStatistics() throws Exception {
        seedTeam(2);
        MainMenuActivity menu = (MainMenuActivity) LaunchTest.launch();
        PlaygroundActivity first = newSession(menu);
        // A statistic row with every count left at zero: the session still counts as empty, so the
        // next start offers "Empty session" and deleting it takes this row too.
        Statistic zero = new Statistic();
        zero.session_ID = first.getSessionId();
        zero.player_ID = onCourt(first, 1).getPlayer().player_ID;
        new StatisticDao(menu).insert(zero);

        menu.newSessionClicked(null);
        AlertDialog alert = Ui.latestAlert();
        assertEquals("Empty session", shadowOf(alert).getTitle().toString());
        Ui.ok(alert);
        PlaygroundActivity second = newSessionTeamChosen(menu);

        assertNull(new SessionDao(menu).getSessionById(first.getSessionId()));
        assertEquals(0, new StatisticDao(menu).getStatisticListBySessionId(first.getSessionId()).size());
        // Only the second session remains, and it is the configuration's last session.
        assertEquals(1, new SessionDao(menu).getSessionCount());
        assertEquals(second.getSessionId(), (long) new ConfigurationDao(menu).getConfiguration().last_session_ID);
    }

    @Test
    public void newSessionAsksToFinishPreviousSessionWithStatistics() throws Exception {
        seedTeam(2);
        MainMenuActivity menu = (MainMenuActivity) LaunchTest.launch();
        PlaygroundActivity first = newSession(menu);
        // One service success makes the first session non-empty, so the prompt becomes "Finish
        // session" and confirming keeps it, leaving two sessions.
        statButton(onCourt(first, 1), Statistic.StatType.Service).performClick();

        menu.newSessionClicked(null);
        AlertDialog alert = Ui.latestAlert();
        assertEquals("Finish session", shadowOf(alert).getTitle().toString());
        Ui.ok(alert);
        newSessionTeamChosen(menu);

        assertNotNull(new SessionDao(menu).getSessionById(first.getSessionId()));
        assertEquals(2, new SessionDao(menu).getSessionCount());
    }

    /**
     * Picks the first team when the chooser follows a confirmation alert, and returns the court
     * screen started from the menu.
     */
    static PlaygroundActivity newSessionTeamChosen(MainMenuActivity menu) {
        Ui.chooseItem(0);
        return Ui.startNext(menu, PlaygroundActivity.class);
    }

    @Test
    public void continueSessionReopensPlayersWhereSessionStoredThem() throws Exception {
        seedTeam(8);
        PlaygroundActivity first = newSession((MainMenuActivity) LaunchTest.launch());
        Session session = storedSession(first);
        // Changes only the stored session: bench index 1 is P8, which takes slot 1, so P1 is left
        // out of the saved court.
        session.setPlayerAtPosition(1, first.touchgroundLayout.getChildrenSorted().get(1).getPlayer().player_ID);
        new SessionDao(first).update(session);

        // A second launch creates a new menu, which reads the updated configuration.
        MainMenuActivity menu = (MainMenuActivity) LaunchTest.launch();
        assertTrue(menu.findViewById(R.id.buttonContinueSession).isEnabled());
        menu.findViewById(R.id.buttonContinueSession).performClick();
        PlaygroundActivity continued = Ui.startNext(menu, PlaygroundActivity.class);

        assertEquals(first.getSessionId(), continued.getSessionId());
        // The continued court comes from the stored ids, and the bench lists everyone else in team
        // order, P1 before P7.
        assertEquals("P8 P2 P3 P4 P5 P6", court(continued));
        assertEquals("P1 P7", bench(continued));
    }

    @Test
    public void clickCountsSuccessLongClickFailureWithBubble() throws Exception {
        PlaygroundActivity activity = startSession(6);
        PlayerOnGround player = onCourt(activity, 2);
        // Child count before any click; each stat click adds one bubble view as the last child of
        // the player view.
        int children = player.getChildCount();

        statButton(player, Statistic.StatType.Attaque).performClick();
        assertEquals(1, statistic(activity, player).attackSuccessCount);
        assertEquals(children + 1, player.getChildCount());
        assertEquals("+1", ((TextView) player.getChildAt(children)).getText().toString());

        statButton(player, Statistic.StatType.Attaque).performLongClick();
        Statistic statistic = statistic(activity, player);
        assertEquals(1, statistic.attackSuccessCount);
        assertEquals(1, statistic.attackFailCount);
        // The failure updates the same statistic row, so the session still has one row.
        assertEquals(1, new StatisticDao(activity).getStatisticListBySessionId(activity.getSessionId()).size());
        assertEquals("-1", ((TextView) player.getChildAt(children + 1)).getText().toString());

        // Advancing the clock by the full bubble animation time removes both bubbles.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(activity.getResources().getInteger(R.integer.animate_bubble_time_full)));
        assertEquals(children, player.getChildCount());
    }

    @Test
    public void undoAndRedoReplayChangesAndNewActionDropsRedo() throws Exception {
        PlaygroundActivity activity = startSession(6);
        PlayerOnGround player = onCourt(activity, 1);
        // Undo starts disabled as nothing has been recorded yet.
        assertFalse(Ui.menuEnabled(activity, R.id.undo));
        statButton(player, Statistic.StatType.Service).performClick();
        statButton(player, Statistic.StatType.Reception).performLongClick();

        // Undo reverts only the last action, the reception failure; redo puts it back and then has
        // nothing left to replay.
        Ui.menu(activity, R.id.undo);
        assertEquals(0, statistic(activity, player).receptionFailCount);
        assertTrue(Ui.menuEnabled(activity, R.id.redo));
        Ui.menu(activity, R.id.redo);
        assertEquals(1, statistic(activity, player).receptionFailCount);
        assertFalse(Ui.menuEnabled(activity, R.id.redo));

        // After undoing the reception again the history holds the service; the new pass success
        // follows it and clears redo, so two undos reset all three counts and disable undo.
        Ui.menu(activity, R.id.undo);
        statButton(player, Statistic.StatType.Passe).performClick();
        assertFalse(Ui.menuEnabled(activity, R.id.redo));
        Ui.menu(activity, R.id.undo);
        Ui.menu(activity, R.id.undo);
        Statistic statistic = statistic(activity, player);
        assertEquals(0, statistic.passeSuccessCount);
        assertEquals(0, statistic.receptionFailCount);
        assertEquals(0, statistic.serviceSuccessCount);
        assertFalse(Ui.menuEnabled(activity, R.id.undo));
    }

    @Test
    public void rotateMovesCourtPlayersOnePlace() throws Exception {
        PlaygroundActivity activity = startSession(7);

        // Clockwise rotation moves each court player down one slot and P1 from slot 1 to slot 6;
        // the one-second idle runs the delayed work before the order is read.
        Ui.menu(activity, R.id.rotate_clockwise);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("P2 P3 P4 P5 P6 P1", court(activity));

        Ui.menu(activity, R.id.rotate_counter_clockwise);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("P1 P2 P3 P4 P5 P6", court(activity));
        // The bench is left as it was.
        assertEquals("P7", bench(activity));
    }

    @Test
    public void courtOrientationChoiceRelaysCourtAndIsSaved() throws Exception {
        PlaygroundActivity activity = startSession(6);
        PlayerOnGround first = onCourt(activity, 1);
        int left = first.getLeft();
        int top = first.getTop();

        Ui.menu(activity, R.id.change_playground_orientation);
        // The item index is the enum ordinal, so the chooser is expected to list orientations in
        // ordinal order.
        Ui.chooseItem(PlaygroundOrientation.NetOnTop.ordinal());

        assertEquals(PlaygroundOrientation.NetOnTop, storedSession(activity).playgroundOrientation);
        LinearLayout wholeGround = activity.findViewById(R.id.playground_whole_zone);
        assertEquals(LinearLayout.VERTICAL, wholeGround.getOrientation());
        assertEquals(2f, ((LinearLayout.LayoutParams) activity.findViewById(R.id.playground_three_meter_zone).getLayoutParams()).weight, 0);
        // Laying the court out again moves the first player's view, so its left or its top edge
        // differs.
        assertTrue(first.getLeft() != left || first.getTop() != top);
    }

    @Test
    public void sessionStatsShowAndHideUnderStatButtons() throws Exception {
        PlaygroundActivity activity = startSession(6);
        PlayerOnGround player = onCourt(activity, 3);
        statButton(player, Statistic.StatType.Contre).performClick();
        statButton(player, Statistic.StatType.Contre).performClick();
        statButton(player, Statistic.StatType.Contre).performLongClick();
        // Counts stay hidden until the menu toggle, so the text is empty after two successes and a
        // failure.
        assertEquals("", statText(player, Statistic.StatType.Contre));

        Ui.menu(activity, R.id.show_session_stats);
        // Successes show with a plus and failures with a minus, a zero bare: two blocks and one
        // failure give "+2/-1", an untouched service "0/0".
        assertEquals("+2/-1", statText(player, Statistic.StatType.Contre));
        assertEquals("0/0", statText(player, Statistic.StatType.Service));
        statButton(player, Statistic.StatType.Service).performClick();
        // Shown counts follow new actions at once.
        assertEquals("+1/0", statText(player, Statistic.StatType.Service));

        Ui.menu(activity, R.id.show_session_stats);
        assertEquals("", statText(player, Statistic.StatType.Contre));
    }

    @Test
    public void sessionDescriptionIsSavedAndEmptyTextGivesDateBack() throws Exception {
        PlaygroundActivity activity = startSession(6);
        // With no description the session shows the text of getDisplayTextWhenNoDescription().
        String date = storedSession(activity).getDisplayTextWhenNoDescription();
        assertEquals(date, activity.textViewSessionDescription.getText().toString());

        activity.textViewSessionDescription.performClick();
        Ui.typeAndOk("Final");
        assertEquals("Final", storedSession(activity).description);
        assertEquals("Final", activity.textViewSessionDescription.getText().toString());

        activity.imageViewSessionEdit.performClick();
        // Saving empty text stores null, and the screen falls back to that default text.
        Ui.typeAndOk("");
        assertNull(storedSession(activity).description);
        assertEquals(date, activity.textViewSessionDescription.getText().toString());
    }

    /**
     * Midpoint of two players' photo centres on screen; integer division rounds toward zero.
     */
    static int[] between(PlayerOnGround first, PlayerOnGround second) {
        int[] a = Ui.centerOnScreen(first.getPhoto());
        int[] b = Ui.centerOnScreen(second.getPhoto());
        return new int[] { (a[0] + b[0]) / 2, (a[1] + b[1]) / 2 };
    }

    static void dragTo(PlaygroundActivity activity, PlayerOnGround player, int[] point) {
        Ui.dragAndDrop(activity.findViewById(R.id.playground_layout), player, point[0], point[1]);
    }

    /**
     * The court as saved: the session's slots resolved against the team sorted by default
     * position.
     */
    static String storedCourt(PlaygroundActivity activity) {
        Session session = storedSession(activity);
        ArrayList<Player> players = new PlayerDao(activity).getPlayersFromTeamSorted(session.team_Id);
        return names(session, players);
    }

    static String names(Session session, ArrayList<Player> players) {
        StringBuilder names = new StringBuilder();
        for (Player player : session.getSplitGroundPlayers(players).playgroundPlayers) {
            names.append(player.name).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void dropOnPlayerSwapsThem() throws Exception {
        PlaygroundActivity activity = startSession(7);

        // Dropping slot 1's player on slot 2's photo swaps the two, on screen and in the stored
        // session.
        dragTo(activity, onCourt(activity, 1), Ui.centerOnScreen(onCourt(activity, 2).getPhoto()));

        assertEquals("P2 P1 P3 P4 P5 P6", court(activity));
        assertEquals("P2 P1 P3 P4 P5 P6", storedCourt(activity));
    }

    @Test
    public void dropBetweenCourtPlayersMovesPlayerThere() throws Exception {
        PlaygroundActivity activity = startSession(7);

        // Dropping between slots 3 and 4 takes P1 out of slot 1, shifting P2 and P3 down, and puts
        // P1 in slot 3 before P4.
        dragTo(activity, onCourt(activity, 1), between(onCourt(activity, 3), onCourt(activity, 4)));

        assertEquals("P2 P3 P1 P4 P5 P6", court(activity));
        assertEquals("P2 P3 P1 P4 P5 P6", storedCourt(activity));
    }

    @Test
    public void playersMoveBetweenBenchAndCourtOfAtMostSix() throws Exception {
        PlaygroundActivity activity = startSession(7);
        PlayerOnGround p7 = activity.touchgroundLayout.getChildrenSorted().get(0);

        // The court already holds six, so a bench player dropped between slots 5 and 6 is refused
        // and nothing changes.
        dragTo(activity, p7, between(onCourt(activity, 5), onCourt(activity, 6)));
        assertEquals("P1 P2 P3 P4 P5 P6", court(activity));
        assertEquals("P7", bench(activity));

        // Moves the drop point right of the bench centre: x becomes twice the centre less 10, so a
        // centre at 300 gives 590.
        int[] benchCorner = Ui.centerOnScreen(activity.touchgroundLayout);
        benchCorner[0] = benchCorner[0] * 2 - 10;
        dragTo(activity, onCourt(activity, 6), benchCorner);
        assertEquals("P1 P2 P3 P4 P5", court(activity));
        assertEquals("P7 P6", bench(activity));
        // With five on court, the stored slot 6 is cleared to null.
        assertEquals("P1 P2 P3 P4 P5", storedCourt(activity));
        assertNull(storedSession(activity).playgroundPlayer6Id);

        // Slots 5 and 1 meet across the wrap of the court, and the freed slot 6 between them takes
        // P7.
        dragTo(activity, p7, between(onCourt(activity, 5), onCourt(activity, 1)));
        assertEquals("P1 P2 P3 P4 P5 P7", court(activity));
        assertEquals("P6", bench(activity));
        assertEquals("P1 P2 P3 P4 P5 P7", storedCourt(activity));
    }

    @Test
    public void tutorialOpensOnFirstSessionOnlyAndFromMenu() throws Exception {
        seedTeam(2);
        MainMenuActivity menu = (MainMenuActivity) LaunchTest.launch();
        PlaygroundActivity first = newSession(menu);
        Ui.idle();
        // Ui.idle() lets the fragment transaction run before the lookup; the tutorial opens on the
        // first session.
        assertNotNull(first.getFragmentManager().findFragmentByTag("FragmentTutorial"));

        menu.newSessionClicked(null);
        Ui.ok(Ui.latestAlert());
        PlaygroundActivity second = newSessionTeamChosen(menu);
        Ui.idle();
        // A later session does not open it, but the tutorial menu item does.
        assertNull(second.getFragmentManager().findFragmentByTag("FragmentTutorial"));

        Ui.menu(second, R.id.tutorial);
        assertNotNull(second.getFragmentManager().findFragmentByTag("FragmentTutorial"));
    }
}
