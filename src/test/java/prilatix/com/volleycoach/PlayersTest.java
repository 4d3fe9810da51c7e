/*
 * Drives a team's players screen: openTeam() creates a team through the team list and opens it,
 * players are added through the list's last row and the edit dialog, and results are read back
 * both from the list rows and from PlayerDao, where names() renders each stored player as default
 * position then name. The tests cover adding, editing by click or context menu, deleting with
 * renumbering and removal of statistics, drag reordering, and taking or removing a photo, with the
 * camera faked through Robolectric's package manager and activity shadows.
 */
package prilatix.com.volleycoach;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PlayersTest {

    //  A team with the named players, its players screen open
    static TeamDetailActivity openTeam(String... playerNames) throws Exception {
        TeamListActivity teams = TeamsTest.openTeamList();
        ListView list = TeamsTest.teamList(teams);
        TeamsTest.addTeam(list, "Tigers");
        // The new team is the only row, so row 0 opens it, and the detail activity it starts is
        // taken through Ui.startNext.
        Ui.click(list, 0);
        TeamDetailActivity activity = Ui.startNext(teams, TeamDetailActivity.class);
        for (String name : playerNames) {
            addPlayer(activity, name);
        }
        return activity;
    }

    static DragSortListView playerList(Activity activity) {
        return (DragSortListView) activity.findViewById(R.id.listViewPlayer);
    }

    static EditPlayerFragment editDialog(Activity activity, long playerId) {
        // Fragment transactions run later on the main thread, so pending work is run first; before
        // that the tag lookup finds nothing. A new player's dialog is tagged with Long.MIN_VALUE
        // as its id.
        Ui.idle();
        return (EditPlayerFragment) activity.getFragmentManager().findFragmentByTag("Edit" + playerId);
    }

    static void addPlayer(Activity activity, String name) {
        ListView list = playerList(activity);
        // The last row is the add row, one past the players.
        Ui.click(list, list.getCount() - 1);
        AlertDialog dialog = (AlertDialog) editDialog(activity, Long.MIN_VALUE).getDialog();
        ((EditText) dialog.findViewById(R.id.player_edit_name)).setText(name);
        Ui.ok(dialog);
    }

    static String names(Activity activity) {
        StringBuilder names = new StringBuilder();
        // Players come back in default-position order, rendered for example as "1Ann 2Bob".
        for (Player player : new PlayerDao(activity).getPlayersFromTeamSorted(teamId(activity))) {
            names.append(player.defaultPosition).append(player.name).append(' ');
        }
        return names.toString().trim();
    }

    static long teamId(Activity activity) {
        // Gives -1 when the intent carries no team id.
        return activity.getIntent().getLongExtra(TeamDetailFragment.ARG_TEAM_ID, -1);
    }

    static Intent nextCapture(Activity activity) {
        ShadowActivity.IntentForResult started;
        // Each getNextStartedActivityForResult call removes the entry it returns, so intents other
        // than a capture are consumed on the way, and null means no capture was requested.
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(started.intent.getAction()))
                return started.intent;
        }
        return null;
    }

    @Test
    public void footerRowAddsPlayersAtNextPosition() throws Exception {
        TeamDetailActivity activity = openTeam("Ann", "Bob");

        assertEquals("1Ann 2Bob", names(activity));
        ListView list = playerList(activity);
        // Two players plus the add row make three rows; row 1 shows the second name and its
        // position 2.
        assertEquals(3, list.getCount());
        assertEquals("Bob", ((TextView) Ui.row(list, 1).findViewById(R.id.player_row_textview)).getText().toString());
        assertEquals("2", ((TextView) Ui.row(list, 1).findViewById(R.id.player_row_textview_defaultposition)).getText().toString());
    }

    @Test
    public void clickOnPlayerEditsIt() throws Exception {
        TeamDetailActivity activity = openTeam("Ann");
        long annId = new PlayerDao(activity).getPlayersFromTeamSorted(teamId(activity)).get(0).player_ID;

        Ui.click(playerList(activity), 0);
        AlertDialog dialog = (AlertDialog) editDialog(activity, annId).getDialog();
        EditText name = dialog.findViewById(R.id.player_edit_name);
        assertEquals("Ann", name.getText().toString());
        name.setText("Anna");
        Ui.ok(dialog);

        assertEquals("1Anna", names(activity));
        // Renaming keeps a single player, so the list still has two rows.
        assertEquals(2, playerList(activity).getCount());
    }

    @Test
    public void contextMenuEditsOrDeletesAndRenumbers() throws Exception {
        TeamDetailActivity activity = openTeam("Ann", "Bob", "Cid");
        ListView list = playerList(activity);
        long bobId = new PlayerDao(activity).getPlayersFromTeamSorted(teamId(activity)).get(1).player_ID;

        // Context menu item 0 on row 1 opens the edit dialog tagged with that player's id.
        Ui.contextMenu(list, 1, 0);
        assertNotNull(editDialog(activity, bobId));

        // Item 1 on row 0 asks for confirmation; after OK the first player is gone and the others
        // are renumbered from 1.
        Ui.contextMenu(list, 0, 1);
        Ui.ok(Ui.latestAlert());
        assertEquals("1Bob 2Cid", names(activity));
        assertEquals(3, list.getCount());
    }

    @Test
    public void deletingPlayerDeletesItsStatistics() throws Exception {
        TeamDetailActivity activity = openTeam("Ann", "Bob");
        ArrayList<Player> players = new PlayerDao(activity).getPlayersFromTeamSorted(teamId(activity));
        StatisticDao statisticDao = new StatisticDao(activity);
        // One statistic per player in session 1; no session row is written for it.
        for (Player player : players) {
            Statistic statistic = new Statistic();
            statistic.session_ID = 1;
            statistic.player_ID = player.player_ID;
            statistic.serviceSuccessCount = 1;
            statisticDao.insert(statistic);
        }

        Ui.contextMenu(playerList(activity), 0, 1);
        Ui.ok(Ui.latestAlert());

        // Only the deleted player's statistic is removed.
        assertNull(statisticDao.getStatisticBySessionAndPlayer(1, players.get(0).player_ID));
        assertNotNull(statisticDao.getStatisticBySessionAndPlayer(1, players.get(1).player_ID));
    }

    @Test
    public void draggingRowReordersAndSavesPositions() throws Exception {
        TeamDetailActivity activity = openTeam("Ann", "Bob", "Cid");

        // Moving row 2 to row 0 rewrites the default positions to 1, 2, 3 in the new order.
        playerList(activity).moveItem(2, 0);

        assertEquals("1Cid 2Ann 3Bob", names(activity));
        assertEquals("Cid", ((TextView) Ui.row(playerList(activity), 0).findViewById(R.id.player_row_textview)).getText().toString());
    }

    @Test
    public void withoutCameraPhotoTapShowsAlert() throws Exception {
        TeamDetailActivity activity = openTeam();
        // Without the camera feature the photo tap shows its own "No camera" alert and starts no
        // capture.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        ListView list = playerList(activity);
        Ui.click(list, list.getCount() - 1);
        EditPlayerFragment edit = editDialog(activity, Long.MIN_VALUE);

        edit.getDialog().findViewById(R.id.player_edit_photo).performClick();

        AlertDialog alert = Ui.latestAlert();
        assertTrue(alert != edit.getDialog());
        assertEquals("No camera", shadowOf(alert).getTitle().toString());
        assertNull(nextCapture(activity));
    }

    @Test
    public void cameraPhotoIsStoredShownAndDeletable() throws Exception {
        TeamDetailActivity activity = openTeam();
        PackageManager packageManager = activity.getPackageManager();
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(packageManager).addActivityIfNotPresent(camera);
        IntentFilter captureFilter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        // The fake camera activity answers ACTION_IMAGE_CAPTURE with CATEGORY_DEFAULT, the
        // category an implicit intent needs to resolve to it.
        captureFilter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(packageManager).addIntentFilterForActivity(camera, captureFilter);
        ListView list = playerList(activity);
        Ui.click(list, list.getCount() - 1);
        EditPlayerFragment edit = editDialog(activity, Long.MIN_VALUE);
        AlertDialog dialog = (AlertDialog) edit.getDialog();
        ((EditText) dialog.findViewById(R.id.player_edit_name)).setText("Ann");

        dialog.findViewById(R.id.player_edit_photo).performClick();
        Intent capture = nextCapture(activity);
        // The result carries a 4x4 red bitmap under "data", the extra in which a capture without
        // an output location returns its thumbnail.
        Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        Ui.ok(dialog);

        Player ann = new PlayerDao(activity).getPlayersFromTeamSorted(teamId(activity)).get(0);
        // The picture is stored with the player and shown in its list row, each checked by one
        // pixel.
        assertEquals(Color.RED, ImageTools.getImage(ann.picture).getPixel(1, 1));
        CircleImageView rowPhoto = Ui.row(list, 0).findViewById(R.id.player_row_photo);
        assertEquals(Color.RED, ((BitmapDrawable) rowPhoto.getDrawable()).getBitmap().getPixel(1, 1));

        Ui.click(list, 0);
        dialog = (AlertDialog) editDialog(activity, ann.player_ID).getDialog();
        // Item 1 of the photo's context menu removes the picture, and after OK the stored picture
        // is null.
        dialog.findViewById(R.id.player_edit_photo).showContextMenu();
        Ui.chooseItem(1);
        Ui.ok(dialog);
        assertNull(new PlayerDao(activity).getPlayerById(ann.player_ID).picture);
    }
}
