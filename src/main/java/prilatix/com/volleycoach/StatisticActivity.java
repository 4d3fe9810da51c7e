/*
 * Shows a per-player volleyball statistics table for one team and a chosen group of its sessions,
 * and lets the user delete that group of sessions. Picking a team rebuilds the session spinner
 * from the sessions stored for that team. Picking a session entry loads every statistic row of
 * those sessions, merges them per player and redraws the table. Each spinner entry is a ListItem:
 * its Value is a Team in the team spinner and an ArrayList of Session in the session spinner, and
 * the selection handlers and the delete dialog rely on those casts. Every table row has 11 cells:
 * the player name, then a success and a fail count for each of five actions.
 */
package prilatix.com.volleycoach;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class StatisticActivity extends Activity implements AdapterView.OnItemSelectedListener {

    private Spinner spinnerTeam;
    /**
     * Holds ListItem entries whose Value is an ArrayList<Session>. An entry can stand for one,
     * three or all sessions of the team, and both the stats view and the delete dialog act on that
     * whole list.
     */
    private Spinner spinnerSession;
    public final static int REQUEST_STATISTICS = 1;
    /**
     * Emptied and rebuilt by refreshStats on every session selection.
     */
    private TableLayout tableLayout;
    private TypefacedButton buttonDeleteStats;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistic);
        spinnerTeam = (Spinner) findViewById(R.id.spinner_team);
        spinnerSession = (Spinner) findViewById(R.id.spinner_session);
        tableLayout = (TableLayout) findViewById(R.id.tableLayout_stats);
        buttonDeleteStats = (TypefacedButton) findViewById(R.id.button_delete_stats);

        // Only teams with at least one player are offered, so a team without players never appears
        // in this spinner.
        TeamDao teamDao = new TeamDao(this);
        ArrayList<Team> teams = teamDao.getTeamListWithPlayer();
        final ArrayList<ListItem> teamItems = new ArrayList<ListItem>();
        for (Team t : teams) {
            teamItems.add(new ListItem(t.name, t));
        }
        ArrayAdapter<ListItem> adapter = new ArrayAdapter<ListItem>(this, R.layout.custom_spinner_item, teamItems);
        adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        spinnerTeam.setAdapter(adapter);

        // The first team's sessions are loaded directly, before the listeners are registered. With
        // no teams the session spinner gets no adapter at all.
        if (teams.size() > 0) {
            spinnerTeam.setSelection(0);
            ListItem selectedTeamItem = teamItems.get(0);
            onSelectedTeamChanged(selectedTeamItem);
        }

        spinnerTeam.setOnItemSelectedListener(this);
        spinnerSession.setOnItemSelectedListener(this);

        buttonDeleteStats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                proposeDeleteSessions();
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // One listener serves both spinners, so the parent tells whether the team or the session
        // changed.
        if (parent == spinnerTeam) {
            ListItem selectedTeamItem = (ListItem) parent.getItemAtPosition(position);
            onSelectedTeamChanged(selectedTeamItem);
        } else if (parent == spinnerSession) {
            ListItem selectedSessionItem = (ListItem) parent.getItemAtPosition(position);
            onSelectedSessionChanged(selectedSessionItem);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Asks for confirmation before deleting every session in the selected session entry. With no
     * entry, or with an entry holding an empty list (the all-sessions entry of a team with no
     * sessions), only an informational dialog with an OK button is shown. A single session is
     * named in the message, while several are counted: the three-last-sessions entry gives a
     * message with "3".
     */
    private void proposeDeleteSessions() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        final ListItem sessionItem = (ListItem) spinnerSession.getSelectedItem();
        if (sessionItem == null || ((ArrayList<Session>) sessionItem.Value).size() == 0) {
            alert.setTitle(R.string.alert_title_no_session_selected);
            alert.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Do nothing
                }
            });
        } else {
            final ArrayList<Session> sessions = (ArrayList<Session>) sessionItem.Value;

            if (sessions.size() == 1) {
                alert.setTitle(R.string.alert_title_delete_single_session);
                alert.setMessage(getString(R.string.alert_message_delete_single_session, sessions.get(0).getDisplayText()));
            } else {
                alert.setTitle(R.string.alert_title_delete_multiple_sessions);
                alert.setMessage(getString(R.string.alert_message_delete_multiple_sessions, String.valueOf(sessions.size())));
            }

            // Choosing the all-sessions entry here removes every session of the team. Afterwards
            // the session spinner is rebuilt for the team still selected, so it no longer lists
            // the deleted sessions.
            alert.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    for (Session s : sessions) {
                        SessionDao.deleteSession(StatisticActivity.this, s.session_ID);
                    }
                    onSelectedTeamChanged((ListItem)spinnerTeam.getSelectedItem());
                }
            });

            alert.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Canceled.
                }
            });
        }

        alert.show();
    }

    /**
     * Builds the session choices for a team and installs them as a new adapter; it does not redraw
     * the table, which only onSelectedSessionChanged does. The entries come in this order: last
     * session, three last sessions, all sessions, then one entry per session. "Last" and "three
     * last" take the first one and the first three sessions in the order getSessionsFromTeam
     * returns them. With 5 sessions this gives 8 entries. With 2 sessions it gives 4, since the
     * three-session entry needs at least three. With none it gives only the all-sessions entry,
     * holding an empty list.
     */
    private void onSelectedTeamChanged(ListItem selectedTeamItem) {
        SessionDao sessionDao = new SessionDao(StatisticActivity.this);
        Team team = (Team) selectedTeamItem.Value;
        ArrayList<Session> sessions = sessionDao.getSessionsFromTeam(team.team_ID);

        final ArrayList<ListItem> sessionItems = new ArrayList<ListItem>();

        if (sessions.size() > 0) {
            ArrayList<Session> lastSession = new ArrayList<Session>();
            lastSession.add(sessions.get(0));
            sessionItems.add(new ListItem(getString(R.string.session_list_last_session), lastSession));
        }

        if (sessions.size() > 2) {
            ArrayList<Session> threeLastSessions = new ArrayList<Session>();
            threeLastSessions.add(sessions.get(0));
            threeLastSessions.add(sessions.get(1));
            threeLastSessions.add(sessions.get(2));
            sessionItems.add(new ListItem(getString(R.string.session_list_three_last_sessions), threeLastSessions));
        }

        sessionItems.add(new ListItem(getString(R.string.session_list_all_sessions), sessions));

        for (Session s : sessions) {
            ArrayList<Session> sessionList = new ArrayList<Session>();
            sessionList.add(s);
            sessionItems.add(new ListItem(s.getDisplayText(), sessionList));
        }

        ArrayAdapter<ListItem> adapter = new ArrayAdapter<ListItem>(this, R.layout.custom_spinner_item, sessionItems);
        adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        spinnerSession.setAdapter(adapter);
    }

    /**
     * Combines the statistics of every session in the chosen entry into one statistic per player.
     * Rows are first grouped by player_ID, then each group is merged by Statistic.MergeStatistics.
     * For example, a player with rows in two of three chosen sessions gets a group of two rows,
     * merged into one. A player with no row in any chosen session gets no table row.
     */
    private void onSelectedSessionChanged(ListItem selectedSessionItem) {
        ArrayList<Session> sessions = (ArrayList<Session>) selectedSessionItem.Value;
        StatisticDao statisticDao = new StatisticDao(this);
        HashMap<Long, ArrayList<Statistic>> playerStats = new HashMap<Long, ArrayList<Statistic>>();
        for (Session s : sessions) {
            ArrayList<Statistic> teamStatistics = statisticDao.getStatisticListBySessionId(s.session_ID);
            for (Statistic stat : teamStatistics) {
                if (!playerStats.containsKey(stat.player_ID)) {
                    playerStats.put(stat.player_ID, new ArrayList<Statistic>());
                }
                playerStats.get(stat.player_ID).add(stat);
            }
        }

        ArrayList<Statistic> mergedPlayerStatistics = new ArrayList<Statistic>();
        // The player row order in the table follows HashMap iteration and is not sorted by name or
        // id.
        for (ArrayList<Statistic> playerStatistics : playerStats.values()) {
            mergedPlayerStatistics.add(Statistic.MergeStatistics(playerStatistics));
        }
        refreshStats(mergedPlayerStatistics);
    }

    /**
     * Clears and rebuilds the whole table: two header rows, one row per merged player statistic,
     * and a total row that merges all players again.
     */
    private void refreshStats(ArrayList<Statistic> mergedPlayerStatistics) {
        tableLayout.removeAllViews();

        TableRow headerRow1 = new TableRow(this);
        // The first header row has one cell over the name column and five cells spanning two
        // columns each: 1 + 5 × 2 = 11, matching the 11 cells of every other row.
        for (int i = 0; i < 6; ++i) {
            TextView view = (TextView) getLayoutInflater().inflate(R.layout.statistic_header1_item, null);
            view.setText(getHeader1Text(i));
            TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
                    TableRow.LayoutParams.WRAP_CONTENT);
            lp.span = i == 0? 1 : 2;
            headerRow1.addView(view, lp);
        }
        tableLayout.addView(headerRow1, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,
                TableLayout.LayoutParams.WRAP_CONTENT));

        TableRow headerRow2 = new TableRow(this);
        // Column 0 is the player label. Columns 1 to 10 alternate: odd columns show a green "+1"
        // for successes and even columns a red "-1" for fails, the same pairing getCellText uses.
        for (int i = 0; i < 11; ++i) {
            if (i == 0) {
                TextView view = (TextView) getLayoutInflater().inflate(R.layout.statistic_header1_item, null);
                view.setText(R.string.stat_player);
                TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
                        TableRow.LayoutParams.MATCH_PARENT);
                headerRow2.addView(view, lp);
            } else {
                View itemView = getLayoutInflater().inflate(R.layout.statistic_header2_item, null);
                TextView textView = (TextView) itemView.findViewById(R.id.textview_bubble);

                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.statistics_table_header2_text_size));

                String text = (i % 2 == 1) ? "+1" : "-1";
                int backgroundRes = (i % 2 == 1) ?
                        R.drawable.selector_green_circle_white_border : R.drawable.selector_red_circle_white_border;
                textView.setText(text);
                textView.setBackgroundResource(backgroundRes);

                TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
                        TableRow.LayoutParams.WRAP_CONTENT);
                headerRow2.addView(itemView, lp);
            }
        }
        tableLayout.addView(headerRow2, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,
                TableLayout.LayoutParams.WRAP_CONTENT));

        // Each row looks up its Player by id so that getCellText can print the name in column 0.
        PlayerDao playerDao = new PlayerDao(this);
        for (Statistic s : mergedPlayerStatistics) {
            Player player = playerDao.getPlayerById(s.player_ID);
            TableRow row = new TableRow(this);
            for (int i = 0; i < 11; ++i) {
                TextView view = (TextView) getLayoutInflater().inflate(R.layout.statistic_content_item, null);
                view.setSingleLine(true);
                view.setMaxLines(1);
                view.setMinLines(1);
                String text = getCellText(s, player, i);
                view.setText(text);
                row.addView(view);
            }
            tableLayout.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,
                    TableLayout.LayoutParams.WRAP_CONTENT));
        }

        // Column 0 of the total row gets a fixed label. getCellText is therefore called with a
        // null player only for columns 1 to 10, where the player is not read.
        Statistic total = Statistic.MergeStatistics(mergedPlayerStatistics);
        TableRow row = new TableRow(this);
        for (int i = 0; i < 11; ++i) {
            TextView view = (TextView)getLayoutInflater().inflate(R.layout.statistic_total_item, null);
            view.setSingleLine(true);
            view.setMaxLines(1);
            view.setMinLines(1);
            String text = i == 0 ? getString(R.string.statistics_total) : getCellText(total, null, i);
            view.setText(text);
            row.addView(view);
        }
        tableLayout.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,
                TableLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Returns the text of column i: the player name for 0, otherwise the count picked by the
     * switch. A zero count or a null statistic gives an empty cell, so 0 fails shows blank while 3
     * shows "3". Column 0 needs a non-null player. An index outside 0 to 10 throws an Error.
     */
    private String getCellText(Statistic s, Player p, int i) {
        if (i == 0) {
            return p.name;
        }

        int v = 0;
        if (s != null) {
            switch (i) {
                case 1:
                    v = s.serviceSuccessCount;
                    break;
                case 2:
                    v = s.serviceFailCount;
                    break;
                case 3:
                    v = s.receptionSuccessCount;
                    break;
                case 4:
                    v = s.receptionFailCount;
                    break;
                case 5:
                    v = s.passeSuccessCount;
                    break;
                case 6:
                    v = s.passeFailCount;
                    break;
                case 7:
                    v = s.attackSuccessCount;
                    break;
                case 8:
                    v = s.attackFailCount;
                    break;
                case 9:
                    v = s.counterSuccessCount;
                    break;
                case 10:
                    v = s.counterFailCount;
                    break;
                default:
                    throw new Error("Unexpected header index " + i);
            }
        }

        return v == 0 ? "" : String.valueOf(v);
    }

    /**
     * Maps a first-row header cell to a string resource. Group k, from 1 to 5, sits over columns
     * 2k-1 and 2k. So group 2, reception, covers columns 3 and 4, which are the reception success
     * and fail counts in getCellText.
     */
    private int getHeader1Text(int i) {
        switch (i) {
            case 0:
                return R.string.empty;
            case 1:
                return R.string.stat_service;
            case 2:
                return R.string.stat_reception;
            case 3:
                return R.string.stat_passe;
            case 4:
                return R.string.stat_attaque;
            case 5:
                return R.string.stat_contre;
            default:
                throw new Error("Unexpected header index " + i);
        }
    }
}
