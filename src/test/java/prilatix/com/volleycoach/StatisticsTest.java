/*
 * Drives the statistics screen as a user would and checks what it shows and deletes, plus two
 * helpers of Statistic that need no screen. Static helpers seed sessions and per-player counts
 * straight into the database, open the screen from a freshly launched main menu, pick spinner
 * entries, and read the spinners and the stats table back as plain strings. Seeding happens before
 * the screen is opened; the session-choices test relaunches and reopens the screen after adding a
 * session rather than expecting an open screen to change.
 */
package prilatix.com.volleycoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    /**
     * Stores a session of the team at the given time in milliseconds, with the net on the left;
     * with a null description the session is offered under its date, as the choices test expects.
     */
    static Session seedSession(long teamId, long time, String description) {
        Session session = new Session();
        session.team_Id = teamId;
        session.date = new Date(time);
        session.description = description;
        session.playgroundOrientation = PlaygroundOrientation.NetOnLeft;
        // Inserted through the application context, so seeding can run before any activity exists.
        new SessionDao(RuntimeEnvironment.getApplication()).insert(session);
        return session;
    }

    /**
     * Stores one statistic row for the session and player, holding the given successes and
     * failures of a single stat type; for example (1, 1) for Service gives one success and one
     * failure, which the table shows as 1 and 1.
     */
    static void seedCounts(Session session, Player player, Statistic.StatType statType, int successes, int failures) {
        Statistic statistic = new Statistic();
        statistic.session_ID = session.session_ID;
        statistic.player_ID = player.player_ID;
        statistic.changeStat(successes, statType, Statistic.ActionResult.Success);
        statistic.changeStat(failures, statType, Statistic.ActionResult.Failed);
        new StatisticDao(RuntimeEnvironment.getApplication()).insert(statistic);
    }

    /**
     * The team's players in the order the DAO sorts them; the table tests expect index 0 and 1 to
     * be the rows shown as P1 and P2.
     */
    static ArrayList<Player> players(long teamId) {
        return new PlayerDao(RuntimeEnvironment.getApplication()).getPlayersFromTeamSorted(teamId);
    }

    /**
     * The click handler is called directly with a null view; Ui.startNext then throws unless the
     * menu asked for the statistics screen.
     */
    static StatisticActivity openStatistics(MainMenuActivity menu) {
        menu.statsClicked(null);
        return Ui.startNext(menu, StatisticActivity.class);
    }

    /**
     * The idle lets whatever the new selection posts to the main looper run before the caller
     * reads the screen.
     */
    static void choose(Activity activity, int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        Ui.idle();
    }

    /**
     * Every entry of the spinner's adapter as text, in order, joined by comma and space, so a test
     * can compare the whole list at once.
     */
    static String choices(Activity activity, int spinnerId) {
        Spinner spinner = activity.findViewById(spinnerId);
        ArrayList<String> texts = new ArrayList<String>();
        for (int i = 0; i < spinner.getCount(); i++) {
            texts.add(spinner.getItemAtPosition(i).toString());
        }
        return String.join(", ", texts);
    }

    //  The table's rows below the two header rows, their cells joined by '|'
    static String table(Activity activity) {
        // Idles first so any pending work on the main looper has run before the rows are read.
        Ui.idle();
        TableLayout table = activity.findViewById(R.id.tableLayout_stats);
        ArrayList<String> rows = new ArrayList<String>();
        // Starts at index 2 to skip the two header rows; each cell is cast to TextView, so every
        // cell of these rows must be one.
        for (int r = 2; r < table.getChildCount(); r++) {
            TableRow row = (TableRow) table.getChildAt(r);
            ArrayList<String> cells = new ArrayList<String>();
            for (int c = 0; c < row.getChildCount(); c++) {
                cells.add(((TextView) row.getChildAt(c)).getText().toString());
            }
            rows.add(String.join("|", cells));
        }
        return String.join("\n", rows);
    }

    /**
     * A team with no players does not count: the menu shows an alert instead of the statistics
     * screen, and its OK button opens team management.
     */
    @Test
    public void withoutTeamWithPlayersStatisticsLeadToManageTeams() throws Exception {
        MainMenuActivity menu = (MainMenuActivity) LaunchTest.launch();
        new TeamDao(menu).insert(new Team());

        menu.statsClicked(null);
        Ui.ok(Ui.latestAlert());

        Ui.startNext(menu, TeamListActivity.class);
    }

    /**
     * Only teams with players reach the team spinner, so the "Empty" team is left out. Session
     * choices list the summaries first, then each session newest first, named by its description
     * when it has one and by its date otherwise; "Three last sessions" is offered with three
     * sessions but not with two.
     */
    @Test
    public void teamsWithPlayersAndTheirSessionChoicesAreOffered() throws Exception {
        long tigers = SessionsTest.seedTeam(1);
        Team empty = new Team();
        empty.name = "Empty";
        new TeamDao(RuntimeEnvironment.getApplication()).insert(empty);
        seedSession(tigers, 1000, null);
        seedSession(tigers, 2000, "Final");

        StatisticActivity activity = openStatistics((MainMenuActivity) LaunchTest.launch());

        assertEquals("Tigers", choices(activity, R.id.spinner_team));
        assertEquals("Last session, All sessions, Final, " + dateText(1000), choices(activity, R.id.spinner_session));

        seedSession(tigers, 3000, null);
        activity = openStatistics((MainMenuActivity) LaunchTest.launch());
        assertEquals("Last session, Three last sessions, All sessions, " + dateText(3000) + ", Final, " + dateText(1000),
                choices(activity, R.id.spinner_session));
    }

    /**
     * Expected date text, taken from Session.getDisplayText of an unsaved session at the same time
     * instead of a fixed string.
     */
    static String dateText(long time) {
        Session session = new Session();
        session.date = new Date(time);
        return session.getDisplayText();
    }

    /**
     * Each row is the player's name then ten count cells, a zero showing as an empty cell, and a
     * Total row sums the players. The first choice, Last session, covers only the newer session:
     * P1 has Service 1 and 1, P2 has 3 Contre failures, Total reads 1, 1 and 3. With two sessions
     * index 1 is All sessions, which adds the older 2 successes, so P1 reads 3 and 1.
     */
    @Test
    public void tableSumsEachPlayerOverChosenSessionsWithTotal() throws Exception {
        long tigers = SessionsTest.seedTeam(2);
        ArrayList<Player> players = players(tigers);
        Session older = seedSession(tigers, 1000, null);
        Session newer = seedSession(tigers, 2000, null);
        seedCounts(older, players.get(0), Statistic.StatType.Service, 2, 0);
        seedCounts(newer, players.get(0), Statistic.StatType.Service, 1, 1);
        seedCounts(newer, players.get(1), Statistic.StatType.Contre, 0, 3);
        // A second team with a player but no sessions, for the team switch at the end.
        SessionsTest.seedTeam(1);

        StatisticActivity activity = openStatistics((MainMenuActivity) LaunchTest.launch());

        assertEquals("P1|1|1||||||||\nP2||||||||||3\nTotal|1|1||||||||3", table(activity));
        choose(activity, R.id.spinner_session, 1);
        assertEquals("P1|3|1||||||||\nP2||||||||||3\nTotal|3|1||||||||3", table(activity));
        // The second team has no sessions, so its only session choice is All sessions and the
        // table holds just an empty Total row.
        choose(activity, R.id.spinner_team, 1);
        assertEquals("All sessions", choices(activity, R.id.spinner_session));
        assertEquals("Total||||||||||", table(activity));
    }

    /**
     * With three sessions the choices are Last session, Three last sessions, All sessions, then
     * the sessions newest first, so index 4 is "Cup". Deleting one session names it by its
     * description; deleting a summary choice counts its sessions and removes their statistics too.
     */
    @Test
    public void deleteStatisticsAsksThenDeletesChosenSessions() throws Exception {
        long tigers = SessionsTest.seedTeam(1);
        Player player = players(tigers).get(0);
        Session first = seedSession(tigers, 1000, null);
        seedSession(tigers, 2000, "Cup");
        Session third = seedSession(tigers, 3000, null);
        seedCounts(first, player, Statistic.StatType.Passe, 1, 0);
        seedCounts(third, player, Statistic.StatType.Passe, 1, 0);
        StatisticActivity activity = openStatistics((MainMenuActivity) LaunchTest.launch());
        StatisticDao statisticDao = new StatisticDao(activity);

        choose(activity, R.id.spinner_session, 4);
        activity.findViewById(R.id.button_delete_stats).performClick();
        AlertDialog alert = Ui.latestAlert();
        assertEquals("The session \"Cup\" and its statistics will be deleted.", shadowOf(alert).getMessage().toString());
        Ui.ok(alert);
        assertEquals(2, new SessionDao(activity).getSessionCount());
        assertEquals("Last session, All sessions, " + dateText(3000) + ", " + dateText(1000), choices(activity, R.id.spinner_session));

        // Three last sessions is gone now that only two sessions remain, so index 1 is All
        // sessions.
        choose(activity, R.id.spinner_session, 1);
        activity.findViewById(R.id.button_delete_stats).performClick();
        alert = Ui.latestAlert();
        assertEquals("2 sessions and their statistics will be deleted.", shadowOf(alert).getMessage().toString());
        Ui.ok(alert);
        assertEquals(0, new SessionDao(activity).getSessionCount());
        assertEquals(0, statisticDao.getStatisticListBySessionId(first.session_ID).size() + statisticDao.getStatisticListBySessionId(third.session_ID).size());

        // With nothing left the button shows an alert with this title rather than a confirmation.
        activity.findViewById(R.id.button_delete_stats).performClick();
        assertEquals("No session to delete", shadowOf(Ui.latestAlert()).getTitle().toString());
    }

    /**
     * newSession from the menu enables Continue; deleting that only session through the statistics
     * screen must disable it once the menu is back in front.
     */
    @Test
    public void deletingLastSessionDisablesContinueBackInMenu() throws Exception {
        SessionsTest.seedTeam(1);
        MainMenuActivity menu = (MainMenuActivity) LaunchTest.launch();
        SessionsTest.newSession(menu);
        assertTrue(menu.findViewById(R.id.buttonContinueSession).isEnabled());

        StatisticActivity activity = openStatistics(menu);
        activity.findViewById(R.id.button_delete_stats).performClick();
        Ui.ok(Ui.latestAlert());
        activity.finish();
        // The statistics screen was built apart from the menu by Ui.startNext, so its result is
        // delivered to the menu by hand; even a cancelled result must be enough for the menu to
        // disable Continue.
        shadowOf(menu).receiveResult(activity.getIntent(), Activity.RESULT_CANCELED, null);

        assertFalse(menu.findViewById(R.id.buttonContinueSession).isEnabled());
    }

    /**
     * An empty list gives null and a single statistic comes back as the same object, not a copy.
     * For two, each count is summed (reception 2 + 3 = 5, attack failures 0 + 4 = 4, counter
     * failures 1 + 0 = 1); an id is kept only when both agree, so player 7 stays while the
     * differing statistic and session ids become -1. The inputs stay unchanged, as first still
     * holds 2.
     */
    @Test
    public void mergeStatisticsSumsCountsAndKeepsOnlySharedIds() {
        assertNull(Statistic.MergeStatistics(new ArrayList<Statistic>()));
        Statistic one = new Statistic();
        assertSame(one, Statistic.MergeStatistics(new ArrayList<Statistic>(Arrays.asList(one))));

        Statistic first = new Statistic();
        first.statistic_ID = 1;
        first.player_ID = 7;
        first.session_ID = 4;
        first.receptionSuccessCount = 2;
        first.counterFailCount = 1;
        Statistic second = new Statistic();
        second.statistic_ID = 2;
        second.player_ID = 7;
        second.session_ID = 5;
        second.receptionSuccessCount = 3;
        second.attackFailCount = 4;

        Statistic merged = Statistic.MergeStatistics(new ArrayList<Statistic>(Arrays.asList(first, second)));

        assertEquals(-1, merged.statistic_ID);
        assertEquals(7, merged.player_ID);
        assertEquals(-1, merged.session_ID);
        assertEquals(5, merged.receptionSuccessCount);
        assertEquals(4, merged.attackFailCount);
        assertEquals(1, merged.counterFailCount);
        assertEquals(2, first.receptionSuccessCount);
    }

    /**
     * The sign comes from the result, not the number: Success shows + with the magnitude, so -2
     * reads +2, Failed shows -, and zero shows as 0 with no sign.
     */
    @Test
    public void valueTextSignsFollowTheActionResult() {
        assertEquals("+3", Statistic.getValueText(3, Statistic.ActionResult.Success));
        assertEquals("+2", Statistic.getValueText(-2, Statistic.ActionResult.Success));
        assertEquals("-3", Statistic.getValueText(3, Statistic.ActionResult.Failed));
        assertEquals("0", Statistic.getValueText(0, Statistic.ActionResult.Failed));
    }
}
