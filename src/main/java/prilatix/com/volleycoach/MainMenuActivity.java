/*
 * Runs the main menu: it loads or creates the single configuration row and uses its last session
 * id to find a session that can be continued. The continue button is enabled only when that
 * session exists. Starting a new session first deals with the previous one: it is deleted when it
 * holds no statistic data, otherwise the user confirms finishing it. The user then picks a team
 * that has players, and the new session is inserted and its id stored in the configuration.
 * Finally the playground screen opens with the session and team ids.
 */
package prilatix.com.volleycoach;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainMenuActivity extends Activity {
    /**
     * Kept in memory, but re-read from the database before each update.
     */
    private Configuration configuration;
    /**
     * Null when no session can be continued; it drives the continue button.
     */
    private Session lastSession;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait only when the resource flag says so.
        if (getResources().getBoolean(R.bool.portrait_only))
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The action bar feature has to be requested before setContentView, so these lines must
        // stay above it.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        ActionBar actionBar = getActionBar();
        if (actionBar != null)
            actionBar.hide();
        setContentView(R.layout.activity_main_menu);

        ConfigurationDao configurationDao = new ConfigurationDao(this);
        configuration = configurationDao.getConfiguration();
        // First launch: a default row with no last session and the tutorial on is stored, so later
        // reads find a configuration.
        if (configuration==null){
            configuration = new Configuration();
            configuration.last_session_ID = null;
            configuration.show_tutorial = true;
            configurationDao.insert(configuration);
        }
        reloadSession();
        refreshContinueButton();
    }

    /**
     * lastSession is cleared first, so a stored id whose session is no longer found leaves it
     * null.
     */
    private void reloadSession() {
        lastSession = null;
        if (configuration.last_session_ID!=null) {
            SessionDao sessionDao = new SessionDao(this);
            lastSession = sessionDao.getSessionById(configuration.last_session_ID);
        }
    }

    /**
     * Disables and greys the button and its underline when there is nothing to continue.
     */
    private void refreshContinueButton() {
        boolean canContinue = lastSession != null;
        TypefacedButton menuContinueSession = (TypefacedButton) findViewById(R.id.buttonContinueSession);
        View underline = findViewById(R.id.button_continue_session_underline);

        // disable text
        menuContinueSession.setEnabled(canContinue);
        int textColor = getResources().getColor(canContinue ? R.color.white : R.color.grey_for_white_disabled_text);
        menuContinueSession.setTextColor(textColor);
        underline.setBackgroundColor(textColor);
    }

    /**
     * Reached only while the button is enabled, which means lastSession is set.
     */
    public void continueSessionClicked(View view) {
        launchSession(lastSession.session_ID, lastSession.team_Id);
    }

    /**
     * With a previous session, the user is told it will be deleted if none of its statistics holds
     * data; otherwise the user is asked to confirm finishing it. Cancel leaves everything as it
     * is. With no previous session, the new one starts at once.
     */
    public void newSessionClicked(View view) {
        if (lastSession != null) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            if (!isSessionContainsData(lastSession.session_ID)) {
                alert.setTitle(R.string.info_empty_session_deleted_title);
                alert.setMessage(getString(R.string.info_empty_session_deleted_message, lastSession.getDisplayText()));

                alert.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Deleting before starting also clears the stored last session id.
                        deleteSession(lastSession.session_ID);
                        startNewSessionUserOK();
                    }
                });
                alert.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // do nothing
                    }
                });
            } else {
                alert.setTitle(R.string.question_confirm_finish_session_title);
                alert.setMessage(getString(R.string.question_confirm_finish_session_message, lastSession.getDisplayText()));

                alert.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        startNewSessionUserOK();
                    }
                });
                alert.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // do nothing
                    }
                });
            }
            alert.show();
        } else {
            startNewSessionUserOK();
        }
    }

    /**
     * Only teams returned by getTeamListWithPlayer are offered. When there are none, OK on the
     * message opens team management instead.
     */
    public void startNewSessionUserOK() {
        TeamDao teamDao = new TeamDao(this);
        final List<Team> teams = teamDao.getTeamListWithPlayer();

        if (teams.size() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.popup_no_team_with_player_title);
            String manage_team = getString(R.string.menu_manage_team);
            builder.setMessage(getString(R.string.popup_no_team_with_player_message, manage_team));
            builder.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    manageTeamClicked(null);
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_Sphinx_Dialog_Alert);
            builder.setTitle(R.string.popup_choose_team);

            String[] teamNames = new String[teams.size()];
            for (int i = 0; i < teams.size(); i++) {
                teamNames[i] = teams.get(i).name;
            }
            // The clicked index maps straight back into teams because teamNames was built in the
            // same order.
            builder.setItems(teamNames, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Team selectedTeam = teams.get(which);
                    startNewSessionTeamChoosen(selectedTeam.team_ID);
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * The new session starts with all six playground slots empty, the net on the left, an empty
     * description and the current time.
     */
    private void startNewSessionTeamChoosen(long teamId) {
        SessionDao dao = new SessionDao(this);
        Session session = new Session();
        session.team_Id = teamId;
        session.date = new Date();
        session.description = "";
        session.playgroundOrientation = PlaygroundOrientation.NetOnLeft;
        session.playgroundPlayer1Id = null;
        session.playgroundPlayer2Id = null;
        session.playgroundPlayer3Id = null;
        session.playgroundPlayer4Id = null;
        session.playgroundPlayer5Id = null;
        session.playgroundPlayer6Id = null;
        dao.insert(session);
        //save new session id to be able to continue
        configuration = new ConfigurationDao(this).getConfiguration();
        configuration.last_session_ID = session.session_ID;
        new ConfigurationDao(this).update(configuration);

        // Setting lastSession here means the continue button is already enabled when the user
        // comes back from the playground.
        lastSession = session;
        refreshContinueButton();
        launchSession(session.session_ID, session.team_Id);
    }

    /**
     * Passes both ids as extras under PlaygroundActivity's own keys.
     */
    private void launchSession(long sessionId, long teamId) {
        Intent intent = new Intent(this, PlaygroundActivity.class);
        intent.putExtra(PlaygroundActivity.EXTRA_SESSION_ID, sessionId);
        intent.putExtra(PlaygroundActivity.EXTRA_TEAM_ID, teamId);
        startActivity(intent);
    }

    public void manageTeamClicked(View view) {
        Intent intent = new Intent(this, TeamListActivity.class);
        startActivity(intent);
    }

    /**
     * Same no-team check as for starting a session; otherwise the statistics screen opens for a
     * result, so the menu can refresh when it returns.
     */
    public void statsClicked(View view) {
        TeamDao teamDao = new TeamDao(this);
        List<Team> teams = teamDao.getTeamListWithPlayer();
        if (teams.size() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.popup_no_team_with_player_title);
            String manage_team = getString(R.string.menu_manage_team);
            builder.setMessage(getString(R.string.popup_no_team_with_player_message, manage_team));
            builder.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    manageTeamClicked(null);
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            Intent intent = new Intent(this, StatisticActivity.class);
            startActivityForResult(intent, StatisticActivity.REQUEST_STATISTICS);
        }
    }

    /**
     * Any return from statistics re-reads the last session and the button state from the database,
     * whatever the result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == StatisticActivity.REQUEST_STATISTICS) {
            reloadSession();
            refreshContinueButton();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns true at the first statistic whose containsData is true; a session with no statistics
     * at all counts as empty.
     */
    public boolean isSessionContainsData(long sessionId) {
        boolean response = false;

        StatisticDao dao = new StatisticDao(this);
        ArrayList<Statistic> statistics = dao.getStatisticListBySessionId(sessionId);
        for (Statistic statistic : statistics) {
            if (statistic.containsData()) {
                response = true;
                break;
            }
        }

        return response;
    }

    /**
     * The configuration is cleared only when the deleted session is the one remembered as last, so
     * other deletions leave the continue button alone.
     */
    private void deleteSession(long sessionId) {
        SessionDao.deleteSession(this, sessionId);
        if (lastSession!=null && lastSession.session_ID == sessionId) {
            lastSession = null;
            configuration = new ConfigurationDao(this).getConfiguration();
            configuration.last_session_ID = null;
            new ConfigurationDao(this).update(configuration);
            refreshContinueButton();
        }
    }
}
