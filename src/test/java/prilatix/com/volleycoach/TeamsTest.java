/*
 * Drives team management from the main menu: adding, renaming and deleting teams in the list, and
 * where a chosen team opens. The list lives in a TeamListFragment; the default layout opens a team
 * in a TeamDetailActivity, while the sw600dp-land configuration shows a TeamDetailFragment beside
 * the list, which shownTeamId reads back. The list ends with an "Add a team" row, so adding goes
 * through its last position.
 */
package prilatix.com.volleycoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class TeamsTest {

    /**
     * Launches a fresh main menu and follows its team-management action; fails unless
     * TeamListActivity starts.
     */
    static TeamListActivity openTeamList() throws Exception {
        MainMenuActivity menu = (MainMenuActivity) LaunchTest.launch();
        menu.manageTeamClicked(null);
        return Ui.startNext(menu, TeamListActivity.class);
    }

    static ListView teamList(Activity activity) {
        return ((TeamListFragment) activity.getFragmentManager().findFragmentById(R.id.team_list)).getListView();
    }

    /**
     * Text of the row's name view; the row must be on screen, see Ui.row.
     */
    static String rowText(ListView list, int position) {
        return ((TextView) Ui.row(list, position).findViewById(R.id.textview_team_row)).getText().toString();
    }

    /**
     * The last row is the add row; clicking it opens the text-input dialog that takes the name.
     */
    static void addTeam(ListView list, String name) {
        Ui.click(list, list.getCount() - 1);
        Ui.typeAndOk(name);
    }

    /**
     * The team id handed to the detail fragment in its arguments, or Long.MIN_VALUE when no detail
     * fragment is shown, as on a phone or after the last team is deleted on a tablet.
     */
    static long shownTeamId(Activity activity) {
        TeamDetailFragment detail = (TeamDetailFragment) activity.getFragmentManager().findFragmentById(R.id.team_detail_container);
        return detail == null ? Long.MIN_VALUE : detail.getArguments().getLong(TeamDetailFragment.ARG_TEAM_ID);
    }

    /**
     * The add marker is hidden on team rows and shown on the trailing add row.
     */
    @Test
    public void addRowStoresTeamAndShowsIt() throws Exception {
        ListView list = teamList(openTeamList());
        assertEquals(1, list.getCount());
        assertEquals("Add a team", rowText(list, 0));

        addTeam(list, "Tigers");

        assertEquals("Tigers", new TeamDao(list.getContext()).getTeamList().get(0).name);
        assertEquals(2, list.getCount());
        assertEquals("Tigers", rowText(list, 0));
        assertEquals(View.GONE, Ui.row(list, 0).findViewById(R.id.textview_team_row_add).getVisibility());
        assertEquals(View.VISIBLE, Ui.row(list, 1).findViewById(R.id.textview_team_row_add).getVisibility());
    }

    /**
     * Context item 0 renames through the input dialog; item 1 deletes after a confirmation,
     * removing the team's players with it and leaving only the add row.
     */
    @Test
    public void contextMenuRenamesThenDeletesTeamWithItsPlayers() throws Exception {
        ListView list = teamList(openTeamList());
        addTeam(list, "Tigers");
        TeamDao teamDao = new TeamDao(list.getContext());
        PlayerDao playerDao = new PlayerDao(list.getContext());
        Player player = new Player();
        player.name = "Ann";
        player.team_Id = teamDao.getTeamList().get(0).team_ID;
        playerDao.insert(player);

        Ui.contextMenu(list, 0, 0);
        Ui.typeAndOk("Lions");
        assertEquals("Lions", rowText(list, 0));
        assertEquals("Lions", teamDao.getTeamList().get(0).name);

        Ui.contextMenu(list, 0, 1);
        Ui.ok(Ui.latestAlert());
        assertEquals(0, teamDao.getTeamCount());
        assertEquals(0, playerDao.getPlayerCount());
        assertEquals(1, list.getCount());
    }

    /**
     * On a phone the click starts the detail activity, titled with the team's name, and no detail
     * fragment is added to the list screen.
     */
    @Test
    public void phoneOpensTeamInDetailActivity() throws Exception {
        TeamListActivity activity = openTeamList();
        ListView list = teamList(activity);
        addTeam(list, "Tigers");

        Ui.click(list, 0);

        TeamDetailActivity detail = Ui.startNext(activity, TeamDetailActivity.class);
        assertEquals("Players of Tigers", detail.getTitle().toString());
        assertEquals(Long.MIN_VALUE, shownTeamId(activity));
    }

    /**
     * On a tablet the click shows the team in the pane instead of starting an activity. Deleting
     * the shown team moves the pane and the checked row to the team that takes its place at
     * position 0; deleting the last one empties the pane.
     */
    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabletShowsTeamBesideListAndMovesSelectionOnDelete() throws Exception {
        TeamListActivity activity = openTeamList();
        ListView list = teamList(activity);
        addTeam(list, "Tigers");
        addTeam(list, "Lions");
        TeamDao teamDao = new TeamDao(activity);
        long tigers = teamDao.getTeamList().get(0).team_ID;
        long lions = teamDao.getTeamList().get(1).team_ID;

        Ui.click(list, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(tigers, shownTeamId(activity));

        Ui.contextMenu(list, 0, 1);
        Ui.ok(Ui.latestAlert());
        assertEquals(lions, shownTeamId(activity));
        assertEquals(0, list.getCheckedItemPosition());

        Ui.contextMenu(list, 0, 1);
        Ui.ok(Ui.latestAlert());
        assertEquals(Long.MIN_VALUE, shownTeamId(activity));
        assertEquals(1, list.getCount());
    }

    /**
     * Up from the team's players leads to the team list and up from the list to the main menu,
     * with the detail screen finishing on the way.
     */
    @Test
    public void upGoesToParentScreens() throws Exception {
        TeamListActivity activity = openTeamList();
        ListView list = teamList(activity);
        addTeam(list, "Tigers");
        Ui.click(list, 0);
        TeamDetailActivity detail = Ui.startNext(activity, TeamDetailActivity.class);

        shadowOf(detail).clickMenuItem(android.R.id.home);
        Ui.startNext(detail, TeamListActivity.class);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        Ui.startNext(activity, MainMenuActivity.class);
        assertTrue(detail.isFinishing());
    }
}
