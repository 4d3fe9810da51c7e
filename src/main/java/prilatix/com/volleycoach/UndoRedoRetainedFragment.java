/*
 * Keeps a linear undo/redo history of player stat changes in a fragment retained across
 * configuration changes. init must be called before the other methods, because the list starts
 * null. currentIndex splits the list: entries before it are applied and can be undone, and entries
 * from it onward can be redone. Undo and redo replay a change through a PlayerOnGround found by
 * player id.
 */
package prilatix.com.volleycoach;

import android.app.Fragment;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class UndoRedoRetainedFragment extends Fragment
{
	List<ChangePlayerStatAction> actions = null;
	int currentIndex;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// retain this fragment
		setRetainInstance(true);
	}	

	public void init()
	{
		actions = new ArrayList<ChangePlayerStatAction>();
		currentIndex = 0;
	}

	public boolean canUndo()
	{
		return currentIndex > 0;
	}

	public boolean canRedo()
	{
		return currentIndex < actions.size();
	}

	public void onPlayerStatChanged(long playerId, int deltaValue, Statistic.StatType statType, Statistic.ActionResult actionResult)
	{
		ChangePlayerStatAction action = new ChangePlayerStatAction(playerId, deltaValue, statType, actionResult);

		// A new action discards the redo tail. For example, with 5 actions and currentIndex 3,
		// entries 3 and 4 are removed, the new action goes in at 3, and the index becomes 4.
		if (actions.size() > currentIndex)
		{
			actions.subList(currentIndex, actions.size()).clear();
		}

		actions.add(currentIndex, action);
		currentIndex++;
	}

	public boolean undo(IPlayerOnGroundRetriever playerOnGroundRetriever)
	{
		if (!canUndo())
		{
			return false;
		}

		int nextIndex = currentIndex - 1;
		ChangePlayerStatAction undoAction = actions.get(currentIndex - 1);
		// Undo reapplies the same stat type and result with the delta negated. For example, +1 is
		// undone with -1.
		int deltaValue = undoAction.deltaValue * -1;

		executeAction(playerOnGroundRetriever, undoAction, deltaValue, nextIndex);

		return true;
	}

	public boolean redo(IPlayerOnGroundRetriever playerOnGroundRetriever)
	{
		if (!canRedo())
		{
			return false;
		}

		int nextIndex = currentIndex + 1;
		ChangePlayerStatAction redoAction = actions.get(currentIndex);
		int deltaValue = redoAction.deltaValue;

		executeAction(playerOnGroundRetriever, redoAction, deltaValue, nextIndex);

		return true;
	}
	
	private void executeAction(IPlayerOnGroundRetriever playerOnGroundRetriever, ChangePlayerStatAction action, int deltaValue, int nextIndex)
	{
		// The retriever must return a view for every recorded player id, because the result is
		// used without a null check.
		PlayerOnGround playerOnGround = playerOnGroundRetriever.getPlayerOnGround(action.playerId);

		// The change event is suspended while the stat changes, and the finally block resumes it
		// even if the change throws.
		playerOnGround.suspendChangePlayerStatEvent();
		try
		{
			playerOnGround.changePlayerStatAndAnimate(deltaValue, action.statType, action.actionResult);
		}
		finally
		{
			playerOnGround.resumeChangePlayerStatEvent();
		}

		// The index moves only after the change returns normally. If it throws, the history
		// position stays where it was.
		currentIndex = nextIndex;
	}
	
	public static class ChangePlayerStatAction
	{
		public long playerId;
		public int deltaValue;
		public Statistic.StatType statType;
		public Statistic.ActionResult actionResult;

		public ChangePlayerStatAction(long playerId, int deltaValue, Statistic.StatType statType, Statistic.ActionResult actionResult)
		{
			this.playerId = playerId;
			this.deltaValue = deltaValue;
			this.statType = statType;
			this.actionResult = actionResult;
		}
	}

	public interface IPlayerOnGroundRetriever
	{
		PlayerOnGround getPlayerOnGround(long playerId);
	}
}
