package prilatix.com.volleycoach;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

/**
 * Hosts TeamDetailFragment for a single team and passes player-edit callbacks on to it.
 */
public class TeamDetailActivity extends Activity implements EditPlayerFragment.OnEditPlayerListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientation is locked before the content view is set, and only when the resource flag
        // asks for it.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_team_detail);

        // The extra defaults to -1. The team's name is read without a null check, so the intent
        // must carry the id of an existing team.
        long teamId = getIntent().getLongExtra(TeamDetailFragment.ARG_TEAM_ID, -1L);
        Team team = (new TeamDao(this)).getTeamById(teamId);
        setTitle(getString(R.string.title_activity_manage_player, team.name));

        // savedInstanceState is non-null when there is fragment state
        // saved from previous configurations of this activity
        // (e.g. when rotating the screen from portrait to landscape).
        // In this case, the fragment will automatically be re-added
        // to its container so we don't need to manually add it.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putLong(TeamDetailFragment.ARG_TEAM_ID, teamId);
            TeamDetailFragment fragment = new TeamDetailFragment();
            fragment.setArguments(arguments);
            getFragmentManager().beginTransaction()
                    .add(R.id.team_detail_container, fragment)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // This ID represents the Home or Up button.
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPlayerChanged(Player player) {
        // The container may be empty, so a null fragment is skipped. The cast assumes it holds a
        // TeamDetailFragment.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.team_detail_container);
        if (fragment != null) {
            TeamDetailFragment teamDetail = (TeamDetailFragment)fragment;
            teamDetail.onPlayerChanged(player);
        }
    }
}
