/*
 * Lists the teams from TeamDao followed by one trailing add-team item whose value is null, and
 * reports selections and deletions to the hosting activity through TeamListCallbacks. Adding and
 * renaming use a text-input dialog. Adding rebuilds the whole adapter from the database, while
 * renaming edits the matching row in place. Deleting removes the team's players and the team,
 * drops its row, then picks a neighbouring team to activate and passes its id, or Long.MIN_VALUE
 * when none is left, to onTeamDeleted. mActivatedPosition tracks the highlighted row and is
 * carried across recreation in the saved state bundle.
 */
package prilatix.com.volleycoach;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * A list fragment representing a list of Teams. This fragment
 * also supports tablet devices by allowing list items to be given an
 * 'activated' state upon selection. This helps indicate which item is
 * currently being viewed in a {@link TeamDetailFragment}.
 * <p>
 * Activities containing this fragment MUST implement the {@link TeamListCallbacks}
 * interface.
 */
public class TeamListFragment extends ListFragment {

    /**
     * The serialization (saved instance state) Bundle key representing the
     * activated item position.
     */
    private static final String STATE_ACTIVATED_POSITION = "activated_position";

    /**
     * The fragment's current callback object, which is notified of list item
     * clicks.
     */
    private TeamListCallbacks mCallbacks = dummyTeamListCallbacks;

    /**
     * The current activated item position.
     */
    private int mActivatedPosition = ListView.INVALID_POSITION;

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface TeamListCallbacks {
        /**
         * Callback for when an item has been selected.
         */
        public void onTeamSelected(long teamId);

        /**
         * newTeamIdSelected is the team now activated after the deletion, or Long.MIN_VALUE when
         * no team is left to select.
         */
        public void onTeamDeleted(long oldTeamId, long newTeamIdSelected);
    }

    /**
     * A dummy implementation of the {@link TeamListCallbacks} interface that does
     * nothing. Used only when this fragment is not attached to an activity.
     */
    private static TeamListCallbacks dummyTeamListCallbacks = new TeamListCallbacks() {
        // Left empty so that calls made while detached have no effect.
        @Override
        public void onTeamSelected(long teamId) {
        }

        @Override
        public void onTeamDeleted(long oldTeamId, long newTeamIdSelected) {

        }
    };

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public TeamListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is built in onCreate, before any view exists; getActivity is already set
        // because onAttach runs first.
        TeamListAdapter listAdapter = createTeamListAdapter();

        setListAdapter(listAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_team_list, null);
    }

    private TeamListAdapter createTeamListAdapter() {
        TeamDao teamDao = new TeamDao(getActivity());
        ArrayList<Team> teamList = teamDao.getTeamList();
        ArrayList<ListItem> items = new ArrayList<ListItem>();

        for (Team team : teamList) {
            ListItem item = new ListItem(team.name, team);
            items.add(item);
        }

        // The add item always goes last and is told apart from teams only by its null value, which
        // the adapter, click handling, context menu and findSelectableTeamPosition all test for.
        ListItem addItem = new ListItem(getString(R.string.menu_add_team), null);
        items.add(addItem);

        TeamListAdapter adapter = new TeamListAdapter(getActivity(), R.layout.team_row_layout, items);
        return adapter;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restore the previously serialized activated item position.
        if (savedInstanceState != null
                && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            // Restores the highlight only when onSaveInstanceState stored a position.
            setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
        }
        // Enables the long-press menu built in onCreateContextMenu.
        registerForContextMenu(getListView());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof TeamListCallbacks)) {
            // Fails at attach time rather than on the first click or deletion.
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        // From here on, selections and deletions go to the activity until onDetach restores the
        // dummy.
        mCallbacks = (TeamListCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the active callbacks interface to the dummy implementation.
        mCallbacks = dummyTeamListCallbacks;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);

        ListItem selectedItem = (ListItem) listView.getItemAtPosition(position);

        // Clicking the add row re-checks the previously activated position, so the highlight stays
        // on the current team instead of moving to the add row, and no selection is reported.
        if (selectedItem.Value == null) {
            setActivatedPosition(mActivatedPosition);
            proposeAddTeam();
        } else {
            setActivatedPosition(position);

            Team team = (Team) selectedItem.Value;

            // Notify the active callbacks interface (the activity, if the
            // fragment is attached to one) that an item has been selected.
            mCallbacks.onTeamSelected(team.team_ID);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key is written only when a row is activated, which is why onViewCreated checks
        // containsKey before restoring.
        if (mActivatedPosition != ListView.INVALID_POSITION) {
            // Serialize and persist the activated item position.
            outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
        }
    }

    /**
     * Turns on activate-on-click mode. When this mode is on, list items will be
     * given the 'activated' state when touched.
     */
    public void setActivateOnItemClick(boolean activateOnItemClick) {
        // When setting CHOICE_MODE_SINGLE, ListView will automatically
        // give items the 'activated' state when touched.
        getListView().setChoiceMode(activateOnItemClick
                ? ListView.CHOICE_MODE_SINGLE
                : ListView.CHOICE_MODE_NONE);
    }

    private void setActivatedPosition(int position) {
        // The checked state is visible only in CHOICE_MODE_SINGLE, which setActivateOnItemClick
        // turns on in two-pane mode, but the position is recorded in either mode.
        getListView().setItemChecked(position, true);
        mActivatedPosition = position;
    }

    private void proposeAddTeam() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), R.style.Theme_Sphinx_Dialog_Alert_No_Title);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.input_dialog, null);

        final EditText editText = (EditText) view.findViewById(R.id.edit_text_input_dialog);
        // Html.fromHtml renders the hint in italics.
        editText.setHint(Html.fromHtml("<i>" + getString(R.string.inputBox_addTeam_hint) + "</i>"));
        alert.setView(view);

        alert.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = editText.getText().toString();
                addNewTeam(value);
            }
        });

        alert.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        alert.show();
    }

    /**
     * The team is inserted, then the adapter is rebuilt from the database, so the new team takes
     * the place TeamDao's order gives it and the add row stays last.
     */
    private void addNewTeam(String name) {
        Team team = new Team();
        team.name = name;
        TeamDao teamDao = new TeamDao(getActivity());
        teamDao.insert(team);

        TeamListAdapter listAdapter = createTeamListAdapter();
        setListAdapter(listAdapter);
    }

    private void proposeRenameTeam(final Team team) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), R.style.Theme_Sphinx_Dialog_Alert_No_Title);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.input_dialog, null);

        final EditText editText = (EditText) view.findViewById(R.id.edit_text_input_dialog);
        editText.setHint(Html.fromHtml("<i>" + getString(R.string.inputBox_renameTeam_hint) + "</i>"));
        editText.setText(team.name);
        // Puts the cursor after the current name.
        editText.setSelection(editText.getText().length());
        alert.setView(view);

        alert.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String newName = editText.getText().toString();
                renameTeam(team, newName);
            }
        });

        alert.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        alert.show();
    }

    /**
     * The team comes from the list item, so setting its name changes what the row shows. The
     * item's text is also set, and notifyDataSetChanged redraws the rows.
     */
    private void renameTeam(Team team, String newName) {
        team.name = newName;
        TeamDao teamDao = new TeamDao(getActivity());
        teamDao.update(team);

        ListItem itemToRename = findListItem(team);
        if (itemToRename != null) {
            itemToRename.Text = newName;
            ((ArrayAdapter) getListAdapter()).notifyDataSetChanged();
        }
    }

    private void proposeDeleteTeam(final Team team) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        alert.setTitle(getString(R.string.inputBox_deleteTeamTitle, team.name));
        alert.setMessage(R.string.inputBox_deleteTeamMessage);

        alert.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                deleteTeam(team);
            }
        });

        alert.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        alert.show();

    }

    /**
     * Players are deleted before their team. The index of the row to remove is read while the team
     * is still in the adapter; findListItem then finds the same item.
     */
    private void deleteTeam(Team team) {
        PlayerDao playerDao = new PlayerDao(getActivity());
        playerDao.deleteAllFromTeam(team.team_ID);

        TeamDao teamDao = new TeamDao(getActivity());
        teamDao.delete(team.team_ID);

        TeamListAdapter listAdapter = (TeamListAdapter) getListAdapter();
        int newPosition = -1;
        int itemToDeletePosition = findListItemPosition(team);
        ListItem itemToDelete = findListItem(team);
        if (itemToDelete != null) {
            listAdapter.remove(itemToDelete);
            listAdapter.notifyDataSetChanged();
        }
        // For example, with rows A, B, C and the add row at 0 to 3 and C activated at 2, deleting
        // A leaves B, C and the add row, and the target becomes 2 - 1 = 1, which is still C.
        // Deleting the activated C keeps target 2, now the add row, which
        // findSelectableTeamPosition moves back to 1, which is B.
        int positionToSelect = itemToDeletePosition;
        // another team than the one shown is deleted: the shown one stays selected
        if (mActivatedPosition != ListView.INVALID_POSITION && mActivatedPosition != itemToDeletePosition)
            positionToSelect = mActivatedPosition > itemToDeletePosition ? mActivatedPosition - 1 : mActivatedPosition;
        newPosition = findSelectableTeamPosition(positionToSelect);

        // Stays Long.MIN_VALUE when no team is left to select, for example after deleting the only
        // team.
        long newTeamIdSelected = Long.MIN_VALUE;
        if (newPosition != -1) {
            newTeamIdSelected = ((Team) listAdapter.getItem(newPosition).Value).team_ID;
        }

        // The activated position is updated before the callback, so the list highlight already
        // matches the id the activity receives.
        setActivatedPosition(newPosition);
        mCallbacks.onTeamDeleted(team.team_ID, newTeamIdSelected);
    }

    /**
     * Returns -1 when only the add row is left or the position is out of range. A position on the
     * add row steps back to the team before it, so in the list B plus the add row, position 1
     * gives 0. Any other in-range position is returned unchanged.
     */
    private int findSelectableTeamPosition(int initialPosition) {
        TeamListAdapter listAdapter = (TeamListAdapter) getListAdapter();
        int newPosition = -1;
        if (listAdapter.getCount() > 1 && initialPosition >= 0 && initialPosition < listAdapter.getCount()) {
            if (listAdapter.getItem(initialPosition).Value == null && initialPosition > 0)
                newPosition = initialPosition - 1;
            else if (listAdapter.getItem(initialPosition).Value == null && initialPosition == 0)
                newPosition = -1;
            else
                newPosition = initialPosition;
        }
        return newPosition;
    }

    /**
     * Turns the position from findListItemPosition into its item, or null when the team is not
     * listed.
     */
    private ListItem findListItem(Team team) {
        int position = findListItemPosition(team);
        ListItem result;
        if (position == -1) {
            result = null;
        } else {
            TeamListAdapter listAdapter = (TeamListAdapter) getListAdapter();
            result = listAdapter.getItem(position);
        }
        return result;
    }

    /**
     * Compares by team_ID, so a different Team object with the same id still matches. A null team
     * matches the add row. Returns -1 when nothing matches.
     */
    private int findListItemPosition(Team team) {
        int position = -1;
        TeamListAdapter listAdapter = (TeamListAdapter) getListAdapter();
        for (int i = 0; i < listAdapter.getCount(); i++) {
            ListItem teamItem = listAdapter.getItem(i);
            if (teamItem.Value == null && team == null ||
                    teamItem.Value instanceof Team && team != null && ((Team) teamItem.Value).team_ID == team.team_ID) {
                position = i;
                break;
            }
        }
        return position;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // info.position indexes the adapter directly.
        ListItem item = (ListItem) getListAdapter().getItem(info.position);
        // The add row gets no items, so long-pressing it shows no menu.
        if (item.Value instanceof Team) {
            Team team = (Team) item.Value;
            menu.setHeaderTitle(getString(R.string.menu_team_title, team.name));
            menu.add(Menu.NONE, R.id.menuItem_renameTeam, 0, R.string.menu_rename_team);
            menu.add(Menu.NONE, R.id.menuItem_deleteTeam, 1, R.string.menu_delete_team);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = true;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Only team rows ever get these menu items, so the cast to Team holds for rename and
        // delete.
        ListItem listItem = (ListItem) getListAdapter().getItem(info.position);
        Team team = (Team) listItem.Value;
        if (item.getItemId() == R.id.menuItem_renameTeam) {
            proposeRenameTeam(team);

        } else if (item.getItemId() == R.id.menuItem_deleteTeam) {
            proposeDeleteTeam(team);
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }
}
