package prilatix.com.volleycoach;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

/**
 * An activity representing a list of Teams. This activity
 * has different presentations for handset and tablet-size devices. On
 * handsets, the activity presents a list of items, which when touched,
 * lead to a {@link TeamDetailActivity} representing
 * item details. On tablets, the activity presents the list of items and
 * item details side-by-side using two vertical panes.
 * <p>
 * The activity makes heavy use of fragments. The list of items is a
 * {@link TeamListFragment} and the item details
 * (if present) is a {@link TeamDetailFragment}.
 * <p>
 * This activity also implements the required
 * {@link TeamListFragment.TeamListCallbacks} interface
 * to listen for item selections.
 */
public class TeamListActivity extends Activity implements TeamListFragment.TeamListCallbacks, EditPlayerFragment.OnEditPlayerListener {

    /**
     * Whether or not the activity is in two-pane mode, i.e. running on a tablet
     * device.
     */
    private boolean mTwoPane;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The lock is driven by a resource boolean, so it can differ per device configuration.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_team_list);

        // Two-pane mode is inferred only from whether the inflated layout contains the detail
        // container.
        if (findViewById(R.id.team_detail_container) != null) {
            // If the detail container view is present, then the
            // activity should be in two-pane mode.
            mTwoPane = true;

            // In two-pane mode, list items should be given the
            // 'activated' state when touched.
            ((TeamListFragment) getFragmentManager()
                    .findFragmentById(R.id.team_list))
                    .setActivateOnItemClick(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // This ID represents the Home or Up button. Use NavUtils to allow
            // users to navigate up one level in the application structure.
            NavUtils.navigateUpFromSameTask(this);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Callback method from {@link TeamListFragment.TeamListCallbacks}
     * indicating that the item with the given ID was selected.
     */
    @Override
    public void onTeamSelected(long teamId) {
        if (mTwoPane) {
            // Long.MIN_VALUE means no team is left to select. TeamListFragment sends it after
            // deleting a team, and the detail pane is then cleared instead of replaced.
            if (teamId != Long.MIN_VALUE) {
                // In two-pane mode, show the detail view in this activity by
                // adding or replacing the detail fragment using a
                // fragment transaction.
                Bundle arguments = new Bundle();
                arguments.putLong(TeamDetailFragment.ARG_TEAM_ID, teamId);
                TeamDetailFragment fragment = new TeamDetailFragment();
                fragment.setArguments(arguments);
                getFragmentManager().beginTransaction()
                        .replace(R.id.team_detail_container, fragment)
                        .commit();
            } else {
                Fragment previousFragment = getFragmentManager().findFragmentById(R.id.team_detail_container);
                if (previousFragment != null) {
                    getFragmentManager().beginTransaction()
                            .remove(previousFragment)
                            .commit();
                }
            }
        } else {
            // In single-pane mode, simply start the detail activity
            // for the selected item ID.
            Intent detailIntent = new Intent(this, TeamDetailActivity.class);
            detailIntent.putExtra(TeamDetailFragment.ARG_TEAM_ID, teamId);
            startActivity(detailIntent);
        }
    }

    /**
     * In single-pane mode no detail pane is shown here, so a deletion needs no update.
     */
    @Override
    public void onTeamDeleted(long oldTeamId, long newTeamIdSelected) {
        if (mTwoPane) {
            onTeamSelected(newTeamIdSelected);
        }
    }

    /**
     * A detail fragment is hosted here only in two-pane mode. Otherwise the change is not
     * forwarded from this activity.
     */
    @Override
    public void onPlayerChanged(Player player) {
        if (mTwoPane) {
            Fragment previousFragment = getFragmentManager().findFragmentById(R.id.team_detail_container);
            if (previousFragment != null) {
                ((TeamDetailFragment) previousFragment).onPlayerChanged(player);
            }
        }
    }
}
