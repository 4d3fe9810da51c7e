/*
 * Checks app start-up under Robolectric: launch() finds the launcher activity through the package
 * manager and takes it through its whole setup lifecycle, and the tests then inspect the screen
 * and the stored data. The second test writes a team first and lowers the database's stored
 * version, so the start meets data from an older schema.
 */
package prilatix.com.volleycoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

//  Starts the app as the launcher does: the MAIN/LAUNCHER activity of the manifest
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    public static Activity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        // Limiting the intent to this package makes the answer the app's own launcher entry, whose
        // class is then loaded by name from the manifest.
        ResolveInfo info = context.getPackageManager().resolveActivity(launcher, 0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Class<? extends Activity> activityClass = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup() runs create, start, post-create and resume and makes the activity visible.
        return Robolectric.buildActivity(activityClass, launcher).setup().get();
    }

    @Test
    public void firstStartShowsMainMenuWithNothingToContinue() throws Exception {
        Activity activity = launch();

        assertTrue(activity instanceof MainMenuActivity);
        Configuration configuration = new ConfigurationDao(activity).getConfiguration();
        assertNotNull(configuration);
        assertNull(configuration.last_session_ID);
        Button continueSession = activity.findViewById(R.id.buttonContinueSession);
        // With no last session the continue button is disabled and drawn in the disabled grey.
        assertFalse(continueSession.isEnabled());
        assertEquals(activity.getResources().getColor(R.color.grey_for_white_disabled_text), continueSession.getCurrentTextColor());
    }

    @Test
    public void startAfterAnUpdateKeepsTheData() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Team team = new Team();
        team.name = "Tigers";
        new TeamDao(context).insert(team);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("VolleyCoach.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Closing this handle leaves the file marked as schema 6 before the app opens
        // VolleyCoach.db again.
        db.setVersion(6);
        db.close();

        launch();

        assertEquals("Tigers", new TeamDao(context).getTeamList().get(0).name);
    }
}
