/*
 * A flow layout that holds PlayerOnGround views. addPlayer prepares each view the same way before
 * appending it: stats hidden, equal padding on all sides, and wrap-content size. The lookup
 * methods cast every child to PlayerOnGround, so only such views may be added.
 */
package prilatix.com.volleycoach;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.apmem.tools.layouts.FlowLayout;

public class TouchgroundLayout extends FlowLayout
{
	public TouchgroundLayout(Context context)
	{
		super(context);
	}
	
	public TouchgroundLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public TouchgroundLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	public void addPlayer(PlayerOnGround playerOnGround)
	{
		playerOnGround.setShowStat(false);

		int padding = getResources().getDimensionPixelOffset(R.dimen.touchground_item_padding);
		playerOnGround.setPadding(padding, padding, padding, padding);
		FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		playerOnGround.setLayoutParams(params);
		
		addView(playerOnGround);
	}

	public void removePlayer(PlayerOnGround playerOnGround)
	{
		removeView(playerOnGround);
	}
	
	/**
	 * Copies the children into a new list in child-index order. Changing the returned list does
	 * not add or remove views.
	 */
	public ArrayList<PlayerOnGround> getChildrenSorted()
	{
		ArrayList<PlayerOnGround> result = new ArrayList<PlayerOnGround>();
		int count = getChildCount();
		for (int i = 0; i < count; i++)
		{
			result.add((PlayerOnGround) getChildAt(i));
		}
		
		return result;
	}
	
	/**
	 * Scans the children in index order and returns the first whose player id matches. Returns
	 * null when no child matches, including when the layout is empty.
	 */
	public PlayerOnGround getPlayerOnGround(long playerId)
	{
		for (int i = 0; i < getChildCount(); i++)
		{
			PlayerOnGround playerOnGround = (PlayerOnGround) getChildAt(i);
			if (playerOnGround.getPlayer().player_ID == playerId)
			{
				return playerOnGround;
			}
		}

		return null;
	}

}
