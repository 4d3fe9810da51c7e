/*
 * Shows one session's court for a team and lets the user place players and record their stats.
 * Players come from the database on first launch and from the saved bundle after a restart. The
 * first few go to the court slots and the rest to the touchground. Stat changes go to undo/redo
 * history kept in a retained fragment, and the menu is invalidated after each change so it stays
 * current. Drops reported by DragPlayerEventListener, and court orientation changes, are written
 * back into the session through SessionDao.
 */
package prilatix.com.volleycoach;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Plays four roles at once: session holder, player lookup for the undo/redo fragment, holder of
 * the drag target views, and receiver of drop callbacks from the listener set on the main layout.
 */
public class PlaygroundActivity extends Activity
						implements ISessionHolder
								, UndoRedoRetainedFragment.IPlayerOnGroundRetriever
								, IDragPlayerHolder
								, DragPlayerEventListener.DropOperationListener
{
	/**
	 * EXTRA_SESSION_ID and EXTRA_TEAM_ID are keys both for the launching intent and for the saved
	 * instance state; the other three keys are used only in the saved state.
	 */
	public final static String EXTRA_SESSION_ID = "SESSION_ID";
	public final static String EXTRA_TEAM_ID = "TEAM_ID";
	public static final String EXTRA_SHOW_SESSION_STATS = "SHOW_SESSION_STATS";
	public static final String EXTRA_PLAYERS_ON_PLAYGROUND_SORTED = "PLAYERS_ON_PLAYGROUND_SORTED";
	public static final String EXTRA_PLAYERS_ON_TOUCHGROUND_SORTED = "PLAYERS_ON_TOUCHGROUND_SORTED";

	private LinearLayout mainLayout;
	private LinearLayout wholeGround;
	private FrameLayout threeMeterZone;

	public PlaygroundLayout playgroundLayout;
	public TouchgroundLayout touchgroundLayout;
	private Menu actionBarMenu;

	private UndoRedoRetainedFragment undoRedoRetainedFragment;
	/**
	 * Tag under which the retained fragment is added and later found again after a configuration
	 * change.
	 */
	private static final String TAG_UNDO_REDO_FRAGMENT = "undo_redo_fragment";
	public TextView textViewSessionDescription;
	public ImageView imageViewSessionEdit;
	/**
	 * Reloaded from the database by sessionId on every onCreate; edits to it are persisted
	 * immediately with SessionDao.update.
	 */
	public Session session;
	public long sessionId;
	/**
	 * Mirrors the menu check mark and the stat display of every PlayerOnGround; it is saved in the
	 * bundle so a restart restores the same display.
	 */
	private boolean showSessionStats;
	private long teamId;

	/**
	 * Everything that reads views (findViewById, orientation, players) must come after
	 * setContentView, and the data is loaded before it so the player list and split count are
	 * known when the views are built.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// Locks to portrait only when the resource flag is set, which lets configurations differ
		// per device class.
		if (getResources().getBoolean(R.bool.portrait_only))
		{
		    setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// Fait qu'on affiche toujours le menu de débordement dans la barre d'action, même avec un bouton menu physique
		try
	    {
	        // If the field cannot be found or written, the exception is caught and the platform's
	        // default menu behaviour is kept.
	        ViewConfiguration config = ViewConfiguration.get(this);
	        Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
	        if(menuKeyField != null)
	        {
	            menuKeyField.setAccessible(true);
	            menuKeyField.setBoolean(config, false);
	        }
	    }
	    catch (Exception ex)
	    {
	        // Ignorer
	    }

		// Inflate your custom layout
		final ActionBar actionBar = getActionBar();
		// Inflated without a parent because the action bar becomes its container through
		// setCustomView.
		View mActionBarView = getLayoutInflater().inflate(R.layout.action_bar_layout, null);
		actionBar.setCustomView(mActionBarView);

		// Set up your ActionBar
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM);

		textViewSessionDescription = (TextView)mActionBarView.findViewById(R.id.session_description);
		imageViewSessionEdit = (ImageView)mActionBarView.findViewById(R.id.imageview_session_edit);
		ImageTools.giveButtonEffect(imageViewSessionEdit);
		
		int playerCountOnPlayground;
		ArrayList<Player> players;
		
		if (savedInstanceState == null)
		{
			// Long.MIN_VALUE is the fallback when the intent carries no id, and it is passed to
			// getSessionById unchanged.
			sessionId = getIntent().getLongExtra(EXTRA_SESSION_ID, Long.MIN_VALUE);
			session = new SessionDao(this).getSessionById(sessionId); 

			teamId = getIntent().getLongExtra(EXTRA_TEAM_ID, Long.MIN_VALUE);
			showSessionStats = false;

			PlayerDao playerDao = new PlayerDao(this);
			// With stored positions, players are ordered court first, then touchground, and
			// playerCountOnPlayground marks the split point in that single list.
			if (session.containsAtLeast1PlayerPosition())
			{
				// Récupérer les joueurs présents sur le terrain (dans l'ordre des positions)
				ArrayList<Player> allPlayers = playerDao.getPlayersFromTeamSorted(teamId);
				Session.GroundPlayers groundPlayers = session.getSplitGroundPlayers(allPlayers);
				
				players = new ArrayList<Player>();
				players.addAll(groundPlayers.playgroundPlayers);
				players.addAll(groundPlayers.touchGroundPlayers);
				playerCountOnPlayground = groundPlayers.playgroundPlayers.size();
			}
			else
			{
				// Aucune position enregistrée : les 6 premiers joueurs de l'équipe vont sur le terrain
				players = playerDao.getPlayersFromTeamSorted(teamId);
				// A team of 8 gives 6 on the court and 2 on the touchground; a team of 4 puts all
				// 4 on the court.
				playerCountOnPlayground = Math.min(players.size(), 6);
				// Stores the first six ids as positions 1 to 6 so the next launch takes the branch
				// above; with only 4 players, positions 5 and 6 are set to null.
				savePlayerPositionsIntoSession(players);
			}
		}
		else
		{
			// After a restart the players come from the bundle and not from the database, so the
			// court order the user arranged survives rotation.
			sessionId = savedInstanceState.getLong(EXTRA_SESSION_ID);
			session = new SessionDao(this).getSessionById(sessionId);
			teamId = savedInstanceState.getLong(EXTRA_TEAM_ID);
			showSessionStats = savedInstanceState.getBoolean(EXTRA_SHOW_SESSION_STATS);

			ArrayList<Player> playersOnGround = savedInstanceState.getParcelableArrayList(EXTRA_PLAYERS_ON_PLAYGROUND_SORTED);			
			ArrayList<Player> playersOnTouch = savedInstanceState.getParcelableArrayList(EXTRA_PLAYERS_ON_TOUCHGROUND_SORTED);
			
			players = new ArrayList<Player>();
			players.addAll(playersOnGround);
			players.addAll(playersOnTouch);
			playerCountOnPlayground = playersOnGround.size();			
		}
		
		setContentView(R.layout.activity_playground);

		// On utilise un fragment retenu lors des changements de configuration pour conserver l'historique Undo/Redo
		FragmentManager fm = getFragmentManager();
		undoRedoRetainedFragment = (UndoRedoRetainedFragment) fm.findFragmentByTag(TAG_UNDO_REDO_FRAGMENT);
		// An existing fragment already holds the history, so init runs only on a fresh one;
		// calling it again would reset undo/redo.
		if (undoRedoRetainedFragment == null)
		{
			undoRedoRetainedFragment = new UndoRedoRetainedFragment();
			fm.beginTransaction().add(undoRedoRetainedFragment, TAG_UNDO_REDO_FRAGMENT).commit();
			undoRedoRetainedFragment.init();
		}

		textViewSessionDescription.setText(session.getDisplayText());		
		
		final View.OnClickListener editSessionClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				proposeEditSessionDescription();
			}
		};
		
		textViewSessionDescription.setOnClickListener(editSessionClickListener);
		imageViewSessionEdit.setOnClickListener(editSessionClickListener);

		mainLayout = (LinearLayout)findViewById(R.id.playground_layout);
		playgroundLayout = (PlaygroundLayout)findViewById(R.id.playground_player_layout);
		touchgroundLayout = (TouchgroundLayout)findViewById(R.id.playground_touchground_layout);
		wholeGround = (LinearLayout)findViewById(R.id.playground_whole_zone);		
		threeMeterZone = (FrameLayout)findViewById(R.id.playground_three_meter_zone);

		int orientation = getResources().getConfiguration().orientation;
		// Side by side in landscape, stacked in portrait.
		mainLayout.setOrientation((orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);

		// Cleared before players are added, so any children already present in the layouts are not
		// duplicated.
		playgroundLayout.removeAllViews();
		touchgroundLayout.removeAllViews();

		// Set playground orientation
		setPlaygroundOrientation(session.playgroundOrientation, false);
		
		for (int i=0; i<players.size(); i++)
		{
			
			// The first playerCountOnPlayground entries go on the court and every later one goes
			// to the touchground.
			boolean onGround = (i < playerCountOnPlayground);

			final PlayerOnGround playerOnGround = new PlayerOnGround(this);
			playerOnGround.setImageWhenNoPicture((onGround == true) ? PlayerOnGround.ImageWhenNoPicture.ProfileForPlayground : PlayerOnGround.ImageWhenNoPicture.ProfileForTouchground);
			playerOnGround.showSessionStats(showSessionStats);

			playerOnGround.setPlayer(players.get(i));

			if (onGround)
			{			
				// Court positions are 1-based: i = 0 becomes position 1 and i = 5 becomes position
				// 6.
				playgroundLayout.addPlayer(playerOnGround, i+1, PlaygroundLayout.RotateDirection.CounterClockwise);
			}
			else
			{
				touchgroundLayout.addPlayer(playerOnGround);
			}
			
			playerOnGround.setOnChangePlayerStatListener(new PlayerOnGround.OnChangePlayerStatListener()
			{
				@Override
				public void onStatChanged(PlayerOnGround sender, int delta, Statistic.StatType statType, Statistic.ActionResult result) 
				{
					// Recorded by player id, not by view, so the fragment can find the view again
					// through getPlayerOnGround after a restart; the menu refresh then enables
					// Undo.
					undoRedoRetainedFragment.onPlayerStatChanged(sender.getPlayer().player_ID, delta, statType, result); 
					refreshUndoRedoMenu();
				}
			});
			
			playerOnGround.setOnPhotoTouchListener(new View.OnTouchListener()
            {
                   public boolean onTouch(View v, final MotionEvent event)
                   {
					boolean result = true;
					
                	// Only ACTION_DOWN starts a drag. The ClipData is an empty text carrier, and
                	// the PlayerOnGround travels as the drag's local state in DragInfo. Other
                	// actions return false and are not consumed.
                	if (event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        ClipData.Item item = new ClipData.Item("");
                        ClipData dragData = new ClipData("", new String[] {ClipDescription.MIMETYPE_TEXT_PLAIN}, item);
                
                        View.DragShadowBuilder myShadow = new View.DragShadowBuilder(v);
                        DragPlayerEventListener.DragInfo dragInfo = new DragPlayerEventListener.DragInfo(playerOnGround);
                        v.startDrag(dragData, myShadow, dragInfo, 0);
                    }
                	else
                	{
                		result = false;
                	}
                    
                    return result;
                }
			});						
		}
		
		// One listener on the main layout covers drags over both the court and the touchground,
		// and it reports drops back through this activity's DropOperationListener methods.
		DragPlayerEventListener dragPlayerEventListener = new DragPlayerEventListener(this);
		mainLayout.setOnDragListener(dragPlayerEventListener);
		dragPlayerEventListener.setDropOperationListener(this);
		
		// Tutorial
		Configuration config = new ConfigurationDao(this).getConfiguration();
		// Automatic only while the flag is set; showTutorial clears it so it shows once.
		if (config.show_tutorial)
		{
			showTutorial();
		}
	}

	/**
	 * Maps the orientation to the whole ground's direction and the three-meter zone's weight,
	 * touches views only when a value differs, and saves the session only when the orientation
	 * changes. It returns whether the court layout reported a change. Example: NetOnRight gives a
	 * horizontal ground with weight 0.5, and NetOnTop gives vertical with weight 2.
	 */
	private boolean setPlaygroundOrientation(PlaygroundOrientation playgroundOrientation, boolean requestLayout) 
	{
		int wholeGroundOrientation;
		float threeMeterZoneWeight;
		
		switch (playgroundOrientation)
		{
			case NetOnTop : 	wholeGroundOrientation = LinearLayout.VERTICAL;		threeMeterZoneWeight = 2;	break;
			case NetOnBottom : 	wholeGroundOrientation = LinearLayout.VERTICAL;		threeMeterZoneWeight = 0.5f;break;
			case NetOnLeft : 	wholeGroundOrientation = LinearLayout.HORIZONTAL;	threeMeterZoneWeight = 2;	break;
			case NetOnRight : 	wholeGroundOrientation = LinearLayout.HORIZONTAL;	threeMeterZoneWeight = 0.5f;break;
			default:
				// Any enum constant not listed above stops here with an Error.
				throw new Error("Unexpected playgroundOrientation '"+playgroundOrientation+"'");
		}
		
		if (wholeGround.getOrientation() != wholeGroundOrientation)
		{
			wholeGround.setOrientation(wholeGroundOrientation);
		}
		
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)threeMeterZone.getLayoutParams();
		// Exact float comparison holds here because the weights are only ever the constants 2 and
		// 0.5.
		if (lp.weight != threeMeterZoneWeight)
		{
			lp.weight = threeMeterZoneWeight;
			// Reassigning the params makes the layout take the new weight into account.
			threeMeterZone.setLayoutParams(lp);
		}		

		// Sauver la nouvelle orientation du terrain dans la session
		if (session.playgroundOrientation != playgroundOrientation)
		{
			session.playgroundOrientation = playgroundOrientation;
			new SessionDao(this).update(session);
		}
		
		// Réorienter les joueurs
		boolean hasChanged = playgroundLayout.setOrientation(playgroundOrientation);		
		// Callers pass true when the views are already laid out, such as from the orientation
		// dialog.
		if (requestLayout)
		{
			playgroundLayout.requestLayout();
		}
		
		return hasChanged;
	}	
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.playground_activity_actions, menu);       
        
        actionBarMenu = menu;
        
        return super.onCreateOptionsMenu(menu);
    }

	/**
	 * Runs again after each invalidateOptionsMenu. Disabled items also get a grey SRC_ATOP tint on
	 * their icon, because a disabled item does not grey its icon by itself.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		MenuItem itemUndo = menu.findItem(R.id.undo);
		MenuItem itemRedo = menu.findItem(R.id.redo);
		
		// Undo/Redo
		boolean canUndo = undoRedoRetainedFragment.canUndo();
		boolean canRedo = undoRedoRetainedFragment.canRedo();
		
		itemUndo.setEnabled(canUndo);

		Drawable iconUndo = getResources().getDrawable(R.drawable.ic_undo);
		if (canUndo == false)
		{			
			iconUndo.setColorFilter(getResources().getColor(R.color.grey_for_white_disabled_text), PorterDuff.Mode.SRC_ATOP);
		}
		else
		{
			iconUndo.clearColorFilter();
		}
		itemUndo.setIcon(iconUndo);

		itemRedo.setEnabled(canRedo);
		
		Drawable iconRedo = getResources().getDrawable(R.drawable.ic_redo);
		if (canRedo == false)
		{			
			iconRedo.setColorFilter(getResources().getColor(R.color.grey_for_white_disabled_text), PorterDuff.Mode.SRC_ATOP);
		}
		else
		{
			iconRedo.clearColorFilter();
		}
		itemRedo.setIcon(iconRedo);

		// The menu is made anew on each invalidation: its check mark follows the stats shown
		menu.findItem(R.id.show_session_stats).setChecked(showSessionStats);
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        boolean result;
		switch(item.getItemId())
		{
			case R.id.undo: 
				// Rechecked because the item could be tapped before the menu was refreshed.
				if (undoRedoRetainedFragment.canUndo())
				{
					undoRedoRetainedFragment.undo(this);
					refreshUndoRedoMenu();
				}
				result = true;
				break;
			case R.id.redo: 
				if (undoRedoRetainedFragment.canRedo())
				{
					undoRedoRetainedFragment.redo(this);
					refreshUndoRedoMenu();
				}
				result = true;
				break;
            case R.id.rotate_counter_clockwise :
            	// Rotation is handled entirely inside the court layout.
            	playgroundLayout.RotatePlayers(PlaygroundLayout.RotateDirection.CounterClockwise);
                result = true;
                break;
            case R.id.rotate_clockwise :
            	playgroundLayout.RotatePlayers(PlaygroundLayout.RotateDirection.Clockwise);
                result = true;
                break;
            case R.id.change_playground_orientation :
            	proposeChangePlaygroundOrientation();
            	result = true;
            	break;
            case R.id.show_session_stats: 
            	// The check mark is toggled first and its new state is then applied to every
            	// player.
            	item.setChecked(!item.isChecked());
                setShowSessionStats(item.isChecked());
                result = true;
                break;
            case R.id.tutorial :
            	showTutorial();
            	result = true;
            	break;
			default: 
				result = super.onOptionsItemSelected(item);
				break;
		}
		
		return result;
    }
	
	/**
	 * Lists every PlaygroundOrientation in enum order, so the tapped index maps straight back into
	 * the same array.
	 */
	private void proposeChangePlaygroundOrientation()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
	
		// Titre
		alert.setTitle(R.string.alert_title_rotate_playground);
	
		// Liste des choix possibles
		final PlaygroundOrientation[] playgroundOrientationValues = PlaygroundOrientation.values();
		CharSequence[] listValues = new CharSequence[playgroundOrientationValues.length];
		for (int i=0; i<playgroundOrientationValues.length; i++)
		{
			listValues[i] = getString(playgroundOrientationValues[i].getDisplayText());
		}
		
		alert.setItems(listValues, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				PlaygroundOrientation selectedOrientation = playgroundOrientationValues[which];
				setPlaygroundOrientation(selectedOrientation, true);
			}
		});
	
		alert.show();			
    }	
	
	public void refreshUndoRedoMenu()
	{
		// Invalidation makes the system call onPrepareOptionsMenu, which recomputes both items
		// from the fragment.
		invalidateOptionsMenu();
	}
	
    /**
     * The court players are updated through their layout and the touchground players one by one;
     * the flag is stored last so the saved state and the menu check match what is shown.
     */
    private void setShowSessionStats(boolean show)
    {
    	playgroundLayout.showSessionStats(show);
    	for (PlayerOnGround playerOnGround : touchgroundLayout.getChildrenSorted())
    		playerOnGround.showSessionStats(show);
    	this.showSessionStats = show;		
	}

	/**
	 * Saves both player lists in sorted order so that the restore branch of onCreate rebuilds the
	 * same split and court positions.
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState)
	{
		savedInstanceState.putLong(EXTRA_SESSION_ID, sessionId);
		savedInstanceState.putLong(EXTRA_TEAM_ID, teamId);
		savedInstanceState.putBoolean(EXTRA_SHOW_SESSION_STATS, showSessionStats);

		// Players on ground
		ArrayList<Player> playersOnGroundSorted = new ArrayList<Player>();
		for (PlayerOnGround playerOnGround : playgroundLayout.getChildrenSorted())
		{
			playersOnGroundSorted.add(playerOnGround.getPlayer());
		}
		savedInstanceState.putParcelableArrayList(EXTRA_PLAYERS_ON_PLAYGROUND_SORTED, playersOnGroundSorted);

		// Players on touch
		ArrayList<Player> playersOnTouchSorted = new ArrayList<Player>();
		for (PlayerOnGround playerOnGround : touchgroundLayout.getChildrenSorted())
		{
			playersOnTouchSorted.add(playerOnGround.getPlayer());
		}
		savedInstanceState.putParcelableArrayList(EXTRA_PLAYERS_ON_TOUCHGROUND_SORTED, playersOnTouchSorted);


		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public long getSessionId()
	{
		return sessionId;
	}

	private void showTutorial()
	{
		// The flag is cleared before showing, so the tutorial appears automatically once but can
		// still be opened from the menu.
		ConfigurationDao dao = new ConfigurationDao(this);
		Configuration configuration = dao.getConfiguration();
		configuration.show_tutorial = false;
		dao.update(configuration);
		
		TutorialFragment fragmentDialog = TutorialFragment.newInstance();
		FragmentManager fragmentManager = getFragmentManager();
		fragmentDialog.show(fragmentManager, "FragmentTutorial");
	}

	@Override
	public PlayerOnGround getPlayerOnGround(long playerIdSearched)
	{
		// Searches the court first, then the touchground; the result is null when neither layout
		// holds the id.
		PlayerOnGround playerOnGround = playgroundLayout.getPlayerOnGround(playerIdSearched);
		if (playerOnGround == null)
		{
			playerOnGround = touchgroundLayout.getPlayerOnGround(playerIdSearched);
		}

		return playerOnGround;
	}

	@Override
	public PlaygroundLayout getPlaygroundLayout()
	{
		return playgroundLayout;
	}

	@Override
	public TouchgroundLayout getTouchgroundLayout()
	{
		return touchgroundLayout;
	}

	@Override
	public View getThreeMeterZone()
	{
		return threeMeterZone;
	}

	@Override
	public View getWholeGround()
	{
		return wholeGround;
	}

	@Override
	public ViewGroup getPlaygroundSquareLayout()
	{
		// Looked up on each call rather than cached in a field.
		return (SquareRelativeLayout)findViewById(R.id.playground_relative_layout_playground);
	}

	@Override
	public boolean canAddPlayerIntoPlayground()
	{
		// The court holds at most six players, while the touchground accepts any number.
		return (playgroundLayout.getChildCount() < 6);
	}
	
	@Override
	public boolean canAddPlayerIntoTouchground()
	{
		return true;
	}

	private void proposeEditSessionDescription()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		// Titre
		alert.setTitle(R.string.input_box_rename_session_title);

		View view = getLayoutInflater().inflate(R.layout.input_dialog, null);
		final EditText editText = (EditText)view.findViewById(R.id.edit_text_input_dialog);
		// Shows the default session label in italics as the hint when the field is empty.
		editText.setHint(Html.fromHtml("<i>"+session.getDisplayTextWhenNoDescription()+"</i>"));
		editText.setText(textViewSessionDescription.getText());
		// Prefilled with the current label, with the cursor placed at its end.
		editText.setSelection(editText.getText().length());
		alert.setView(view);

		alert.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				String newName = editText.getText().toString();
				editSessionDescription(newName);
			}
		});

		alert.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
			    // ignorer, Annuler la boite de dialogue sera suffisant
			}
		});

		alert.show();
	}

	private void editSessionDescription(String newName)
	{
		// Empty text, or text equal to the default label, clears the description to null. For
		// example, confirming the prefilled default text leaves the description null rather than
		// saving the label as a real description.
		if ((newName == null) || (newName.isEmpty() == true) || (newName.equals(session.getDisplayTextWhenNoDescription())))
		{
			session.description = null;
		}
		else
		{
			session.description = newName;
		}

		// Sauver
		new SessionDao(this).update(session);
		// Shows the result of the save, which is the default label when the description was
		// cleared.
		textViewSessionDescription.setText(session.getDisplayText());
	}

	/**
	 * Each of the four drop callbacks ignores its arguments and re-saves the whole court order
	 * from the layout.
	 */
	@Override
	public void onPlayersSwapped(PlayerOnGround source, PlayerOnGround target)
	{
		savePlayerPositionsIntoSession();
	}

	@Override
	public void onPlayerMovedToPlayground(PlayerOnGround playerOnGround, int newPosition)
	{
		savePlayerPositionsIntoSession();
	}

	@Override
	public void onPlayerMovedToTouchground(PlayerOnGround playerOnGround)
	{
		savePlayerPositionsIntoSession();
	}

	@Override
	public void onPlayerPositionChanged(PlayerOnGround source, int newPosition)
	{
		savePlayerPositionsIntoSession();
	}

	/**
	 * Reads the court in sorted order, so list index i corresponds to position i + 1.
	 */
	private void savePlayerPositionsIntoSession()
	{
		ArrayList<PlayerOnGround> playersOnGround = playgroundLayout.getChildrenSorted();
		ArrayList<Player> playersSorted = new ArrayList<Player>(playersOnGround.size());
		for (PlayerOnGround playerOnGround : playersOnGround)
		{
			playersSorted.add(playerOnGround.getPlayer());
		}

		savePlayerPositionsIntoSession(playersSorted);
	}

	/**
	 * Always writes exactly six positions, 1 to 6, setting a null id where the list is shorter.
	 * Each setPlayerAtPosition reports whether that slot changed, and the session is written once,
	 * only if any slot did. Example: with 5 players, positions 1 to 5 get their ids and position 6
	 * gets null.
	 */
	private void savePlayerPositionsIntoSession(ArrayList<Player> playersSorted)
	{
		boolean hasChanged = false;

		for (int i=0; i<6; i++)
		{
			Long playerId = null;
			if (playersSorted.size() > i)
			{
				Player player = playersSorted.get(i);
				playerId = player.player_ID;
			}

			boolean updated = session.setPlayerAtPosition(i+1, playerId);
			if (updated == true)
			{
				hasChanged = true;
			}
		}

		if (hasChanged == true)
		{
			new SessionDao(this).update(session);
		}
	}

}
