/*
 * Shows the players of one team, taken from the team id argument, in a drag-sortable list that
 * ends with a footer row for adding a player. Dragging a row reorders the adapter, and savePlayers
 * then stores each player's 1-based row index as its defaultPosition, writing only the players
 * whose value changed. The player editor is opened with a player or with null for a new one, and
 * its result returns through onPlayerChanged, which inserts or updates the player in PlayerDao and
 * mirrors the change in the adapter. Deleting removes the player's statistics and record, then
 * renumbers the remaining players through savePlayers.
 */
package prilatix.com.volleycoach;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

/**
 * A fragment representing a single Team detail screen.
 * This fragment is either contained in a {@link TeamListActivity}
 * in two-pane mode (on tablets) or a {@link TeamDetailActivity}
 * on handsets.
 */
public class TeamDetailFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
    public static final String ARG_TEAM_ID = "team_id";
    /**
     * -1 means no team id argument was given; onCreateView then builds no footer, no adapter and
     * no listeners, so the list stays empty.
     */
    private long teamId = -1;
    private PlayerListAdapter playerListAdapter;
    private DragSortListView listView;
    private View addView;
    public static final int EDIT_PLAYER_REQUEST_CODE = 0;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public TeamDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the key is absent, teamId keeps -1.
        if (getArguments().containsKey(ARG_TEAM_ID)) {
            teamId = getArguments().getLong(ARG_TEAM_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_team_detail, container, false);

        listView = (DragSortListView) rootView.findViewById(R.id.listViewPlayer);

        if (teamId != -1) {
            // Footer row used to add a new player
            addView = inflater.inflate(R.layout.player_row_layout, null);
            // The footer reuses the player row layout: the add marker is shown, the photo is
            // removed, and the default position view is made INVISIBLE so it still takes up its
            // space and the label lines up with the player rows.
            TextView textViewAdd = (TextView) addView.findViewById(R.id.player_row_textview_add);
            textViewAdd.setVisibility(View.VISIBLE);
            addView.findViewById(R.id.player_row_photo).setVisibility(View.GONE);
            TextView textView = (TextView) addView.findViewById(R.id.player_row_textview);
            addView.findViewById(R.id.player_row_textview_defaultposition).setVisibility(View.INVISIBLE);
            textView.setVisibility(View.VISIBLE);
            textView.setText(R.string.menu_add_player);
            // The footer is added before populateListView sets the adapter, which older ListView
            // versions require. It is not part of the adapter, so getCount and the adapter indexes
            // cover only players. Passing true makes it selectable, so clicks on it reach
            // onItemClick.
            listView.addFooterView(addView, null, true);
            listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
            populateListView();
            registerForContextMenu(listView);
            listView.setOnItemClickListener(this);
            // from and to are adapter positions. For example, drop(3, 0) removes the fourth
            // player, inserts it at the top, and savePlayers then gives it position 1 and shifts
            // the three players above it to 2, 3 and 4.
            DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
                @Override
                public void drop(int from, int to) {
                    if (from != to) {
                        ListItem item = playerListAdapter.getItem(from);
                        playerListAdapter.remove(item);
                        playerListAdapter.insert(item, to);
                        savePlayers();
                    }
                }
            };
            listView.setDropListener(onDrop);
        }

        return rootView;
    }

    /**
     * Walks the adapter in display order and sets position i + 1 for row i. For example, rows
     * A(1), C(3), B(2) give C the value 2 and B the value 3 with two updates, while A is left
     * untouched. The adapter is refreshed only when something was written.
     */
    private void savePlayers() {
        boolean hasChanges = false;
        PlayerDao playerDao = new PlayerDao(getActivity());
        for (int i = 0; i < playerListAdapter.getCount(); i++) {
            ListItem item = playerListAdapter.getItem(i);
            if (item.Value instanceof Player) {
                Player player = (Player) item.Value;
                if (player.defaultPosition != i + 1) {
                    player.defaultPosition = i + 1;
                    playerDao.update(player);
                    hasChanges = true;
                }
            }
        }

        if (hasChanges) {
            playerListAdapter.notifyDataSetChanged();
        }
    }

    private void populateListView() {
        PlayerDao playerDao = new PlayerDao(getActivity());
        // The sorted order from PlayerDao becomes the row order, which savePlayers later writes
        // back as defaultPosition.
        ArrayList<Player> playerList = playerDao.getPlayersFromTeamSorted(teamId);
        ArrayList<ListItem> items = new ArrayList<ListItem>();

        for (Player player : playerList) {
            ListItem item = new ListItem(player.name, player);
            items.add(item);
        }

        // Each call creates a new adapter, replacing whatever the list showed before.
        playerListAdapter = new PlayerListAdapter(getActivity(), R.layout.player_row_layout, items);
        listView.setAdapter(playerListAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Player player;

        // The footer has no adapter item, so it is recognised by view identity, and a null player
        // asks the editor to create one.
        if (view == addView) {
            player = null;
        } else {
            ListItem item = (ListItem) parent.getItemAtPosition(position);
            player = (Player) item.Value;
        }
        proposeEditPlayer(player);
    }

    /**
     * The dialog tag is "Edit" followed by the player id, or by Long.MIN_VALUE for a new player;
     * player 7 gives "Edit7".
     */
    private void proposeEditPlayer(Player player) {
        EditPlayerFragment fragmentDialog = EditPlayerFragment.newInstance(teamId, player);
        fragmentDialog.show(getFragmentManager(), "Edit" + (player != null ? player.player_ID : Long.MIN_VALUE));
    }


    /**
     * Called by the hosting activity when the player editor reports a saved player.
     */
    public void onPlayerChanged(Player player) {
        save(player);
    }

    /**
     * A new player gets position count + 1, so with four players it gets 5, matching the row it is
     * appended to. An existing player is updated in the store, and its row is found by id.
     */
    private void save(Player player) {
        PlayerDao playerDao = new PlayerDao(getActivity());
        if (player.isNew()) {
            player.defaultPosition = playerListAdapter.getCount() + 1;
            playerDao.insert(player);

            ListItem newPlayerItem = new ListItem(player.name, player);
            playerListAdapter.add(newPlayerItem);
            playerListAdapter.notifyDataSetChanged();
        } else {
            playerDao.update(player);
            ListItem itemChanged = findListItem(player);

            // Both the text and the value are replaced, so the row shows the new name and later
            // clicks or menus use the edited player object.
            itemChanged.Text = player.name;
            itemChanged.Value = player;

            playerListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // A long press on the footer adds no menu items, so no menu is shown for it.
        if (info.targetView != addView) {
            ListItem item = playerListAdapter.getItem(info.position);
            if (item != null) {
                if (item.Value instanceof Player) {
                    Player player = (Player) item.Value;
                    menu.setHeaderTitle(getString(R.string.menu_player_title, player.name));
                    MenuItem menuItemEdit = menu.add(Menu.NONE, R.id.menuItem_editPlayer, 0, R.string.menu_edit_player);
                    MenuItem menuItemDelete = menu.add(Menu.NONE, R.id.menuItem_deletePlayer, 1, R.string.menu_delete_player);
                    // Each item gets its own listener, so its clicks go straight to
                    // onMenuItemClicked.
                    MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            return onMenuItemClicked(item);
                        }
                    };
                    menuItemEdit.setOnMenuItemClickListener(listener);
                    menuItemDelete.setOnMenuItemClickListener(listener);
                }
            }
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * info.position indexes the adapter directly. This matches because menu items exist only for
     * player rows, never for the footer.
     */
    public boolean onMenuItemClicked(MenuItem item) {
        boolean result = true;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        ListItem listItem = playerListAdapter.getItem(info.position);
        Player player = (Player) listItem.Value;
        if (item.getItemId() == R.id.menuItem_editPlayer) {
            proposeEditPlayer(player);

        } else if (item.getItemId() == R.id.menuItem_deletePlayer) {
            proposeDeletePlayer(player);
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * Asks for confirmation with the player's name in the title. Only OK deletes; Cancel just
     * closes the dialog.
     */
    private void proposeDeletePlayer(final Player player) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        alert.setTitle(getString(R.string.inputBox_deletePlayerTitle, player.name));
        alert.setMessage(R.string.inputBox_deletePlayerMessage);

        alert.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                deletePlayer(player);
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
     * The player's statistics are deleted before the player record. The row is then removed and
     * the rest are renumbered, so deleting the second of four players moves the third and fourth
     * to positions 2 and 3.
     */
    private void deletePlayer(Player player) {
        new StatisticDao(getActivity()).deleteAllFromPlayerId(player.player_ID);
        PlayerDao playerDao = new PlayerDao(getActivity());
        playerDao.delete(player.player_ID);
        ListItem itemToDelete = findListItem(player);
        if (itemToDelete != null) {
            playerListAdapter.remove(itemToDelete);
            savePlayers();
        }
    }

    /**
     * Matches by player_ID rather than by reference, so a player object handed back by the editor
     * still finds its row. Returns the first match, or null when none matches.
     */
    private ListItem findListItem(Player player) {
        ListItem result = null;
        for (int i = 0; i < playerListAdapter.getCount(); i++) {
            ListItem playerItem = playerListAdapter.getItem(i);
            if (playerItem.Value == null && player == null ||
                    playerItem.Value instanceof Player && player.player_ID == ((Player) playerItem.Value).player_ID) {
                result = playerItem;
                break;
            }
        }
        return result;
    }
}
