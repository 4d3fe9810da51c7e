/*
 * A six-step tutorial dialog. onCreateDialog inflates and binds the views, gives the sample views
 * invented players, and wires the Previous/Next buttons and drag handling. It then restores or
 * initialises progress and calls showStep. showStep sets each widget's visibility and the Next
 * button's state from the step number. Steps 3 and 4 are completed through onStatChanged callbacks
 * from the centered sample. Step 5 is completed through the drop callbacks. The current step and
 * the three completion flags are saved in onSaveInstanceState and read back on re-creation.
 */
package prilatix.com.volleycoach;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Diese Klasse implementiert den Dialog eines Tutorial
 *
 */
public class TutorialFragment extends DialogFragment
		implements PlayerOnGround.OnChangePlayerStatListener, IDragPlayerHolder, DragPlayerEventListener.DropOperationListener
{
	private TextView textViewTutorialText;
	private TextView textViewTutorialStep;
	private PlaygroundLayout playgroundLayout;
	private TouchgroundLayout touchgroundLayout;
	private PlayerOnGround playerOnGroundSampleCentered;
	private PlayerOnGround playerOnGroundSample1;
	private PlayerOnGround playerOnGroundSample2;
	private PlayerOnGround playerOnGroundSample3;
	private FrameLayout threeMeterZone;
	private LinearLayout wholeGround;
	private LinearLayout linearLayoutGrounds;
	private TypefacedButton buttonPrevious;
	private TypefacedButton buttonNext;
	private TextView textViewPlayground;
	private TextView textViewTouchground;
	private LinearLayout layoutCenterSampleUser;
	SquareRelativeLayout squareLayout;

	/**
	 * Current tutorial step, from 1 to StepsCount. It is assigned only by showStep or when state
	 * is restored.
	 */
	private int currentStep;
	/**
	 * Completion flags for the interactive steps. They stay set after a step is left, so going
	 * back to a finished step keeps Next enabled.
	 */
	private boolean step3Completed;
	private boolean step4Completed;
	private boolean step5Completed;
	
	private final static String EXTRA_CURRENT_STEP = "current_step";
	private final static String EXTRA_STEP3_COMPLETED = "step3_completed";
	private final static String EXTRA_STEP4_COMPLETED = "step4_completed";
	private final static String EXTRA_STEP5_COMPLETED = "step5_completed";
	private final static int StepsCount = 6;

	public static TutorialFragment newInstance()
	{
		TutorialFragment fragment = new TutorialFragment();

		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		LayoutInflater inflater = getActivity().getLayoutInflater();
		
		// Inflated with no parent, because the AlertDialog built below supplies the container.
		View dialogView = inflater.inflate(R.layout.fragment_tutorial, null);
		
		textViewTutorialText = (TextView) dialogView.findViewById(R.id.textView_tutorial_text);
		textViewTutorialStep = (TextView) dialogView.findViewById(R.id.textView_tutorial_step);
		textViewPlayground = (TextView) dialogView.findViewById(R.id.textView_playground);
		textViewTouchground = (TextView) dialogView.findViewById(R.id.textView_touchground);
		layoutCenterSampleUser = (LinearLayout) dialogView.findViewById(R.id.linear_layout_sample_center_user);
		playerOnGroundSampleCentered = (PlayerOnGround) dialogView.findViewById(R.id.playerOnGroundSampleCentered);
		playgroundLayout = (PlaygroundLayout) dialogView.findViewById(R.id.tutorial_playground);
		touchgroundLayout = (TouchgroundLayout) dialogView.findViewById(R.id.tutorial_touchground);
		playerOnGroundSample1 = (PlayerOnGround) dialogView.findViewById(R.id.playerOnGroundSample1);
		playerOnGroundSample2 = (PlayerOnGround) dialogView.findViewById(R.id.playerOnGroundSample2);
		playerOnGroundSample3 = (PlayerOnGround) dialogView.findViewById(R.id.playerOnGroundSample3);
		linearLayoutGrounds = (LinearLayout) dialogView.findViewById(R.id.linear_layout_grounds);
		squareLayout = (SquareRelativeLayout) dialogView.findViewById(R.id.squareRelativeLayout);
		threeMeterZone = (FrameLayout) dialogView.findViewById(R.id.playground_three_meter_zone);
		wholeGround = (LinearLayout) dialogView.findViewById(R.id.playground_whole_zone);
		buttonPrevious = (TypefacedButton) dialogView.findViewById(R.id.buttonPrevious);
		buttonNext = (TypefacedButton) dialogView.findViewById(R.id.buttonNext);

		int screenOrientation = getResources().getConfiguration().orientation;
		// In landscape the two grounds sit side by side and the touchground gets a fixed width and
		// full height. In portrait they are stacked and the touchground gets a fixed height and
		// full width.
		linearLayoutGrounds.setOrientation(screenOrientation == Configuration.ORIENTATION_LANDSCAPE ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);

		int height = screenOrientation == Configuration.ORIENTATION_LANDSCAPE ? ViewGroup.LayoutParams.MATCH_PARENT : getResources().getDimensionPixelOffset(R.dimen.player_image_height); 
		int width = screenOrientation == Configuration.ORIENTATION_LANDSCAPE ? getResources().getDimensionPixelOffset(R.dimen.player_image_width) : ViewGroup.LayoutParams.MATCH_PARENT;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		touchgroundLayout.setLayoutParams(params);

		// Stat changes made on the centered sample are reported to onStatChanged, which decides
		// whether steps 3 and 4 are done.
		playerOnGroundSampleCentered.setOnChangePlayerStatListener(this);
		Player fakeSamplePlayer = new Player();
		fakeSamplePlayer.name = getResources().getString(R.string.tutorial_player1_name);
		playerOnGroundSampleCentered.setPlayer(fakeSamplePlayer);

		buttonPrevious.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Previous is invisible on step 1 (see showStep), so this never asks for step 0.
				showStep(currentStep - 1);
			}
		});
		
		buttonNext.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// On the last step Next reads "end". For example, at step 6 nextStep is 7, which
				// is greater than 6, so the dialog is dismissed instead of showing a step.
				int nextStep = currentStep + 1;
				if (nextStep > StepsCount)
				{
					endTutorial();
				}
				else
				{
					showStep(nextStep);
				}
			}
		});

		ArrayList<PlayerOnGround> playerOnGrounds = new ArrayList<> ();
		playerOnGrounds.add(playerOnGroundSample1);
		playerOnGrounds.add(playerOnGroundSample2);
		playerOnGrounds.add(playerOnGroundSample3);

		for (int i = 0; i < playerOnGrounds.size(); i++)
		{
			final PlayerOnGround playerOnGround = playerOnGrounds.get(i);
			// The three drag samples get tags built from 1, 2 and 3 in list order.
			playerOnGround.setTag(new PlaygroundLayout.PlayerOnGroundTag(i + 1));
			
			Player fakePlayer = new Player();
			// Index 0 gets the first sample name, index 1 the second, and any other index the
			// third.
			fakePlayer.name = getResources().getString(i == 0 ? R.string.tutorial_player1_name : (i == 1 ? R.string.tutorial_player2_name : R.string.tutorial_player3_name));
			playerOnGround.setPlayer(fakePlayer);
			
			playerOnGround.setOnPhotoTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					// A drag starts as soon as the photo is pressed, and the down event is
					// consumed. Other touch actions are not handled here.
					if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						// The clip holds only empty plain text. The drop side identifies the
						// dragged view through the DragInfo passed as local state.
						ClipData.Item item = new ClipData.Item("");
						String[] mimeTypes = { ClipDescription.MIMETYPE_TEXT_PLAIN };
						ClipData data = new ClipData("", mimeTypes, item);
						View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
						DragPlayerEventListener.DragInfo dragInfo = new DragPlayerEventListener.DragInfo(playerOnGround);

						v.startDrag(data, shadowBuilder, dragInfo, 0);
						
						return true;
					}
					
					return false;
				}
			});
		}

		// One listener on the container of both grounds handles every drop. It gets the layouts
		// and zones through this fragment's IDragPlayerHolder getters and reports completed drops
		// back through the DropOperationListener methods below.
		DragPlayerEventListener dragEventListener = new DragPlayerEventListener(this);
		dragEventListener.setDropOperationListener(this);
		linearLayoutGrounds.setOnDragListener(dragEventListener);

		// A fresh dialog starts at step 1 with no step completed. A re-created dialog resumes the
		// saved step and flags.
		if (savedInstanceState == null)
		{
			currentStep = 1;
			step3Completed = false;
			step4Completed = false;
			step5Completed = false;
		}
		else
		{
			currentStep = savedInstanceState.getInt(EXTRA_CURRENT_STEP);
			step3Completed = savedInstanceState.getBoolean(EXTRA_STEP3_COMPLETED);
			step4Completed = savedInstanceState.getBoolean(EXTRA_STEP4_COMPLETED);
			step5Completed = savedInstanceState.getBoolean(EXTRA_STEP5_COMPLETED);
		}

		// Applied before the dialog is created, so the first frame already shows the right step.
		showStep(currentStep);

		AlertDialog tutorialDialog = new AlertDialog.Builder(getActivity(), R.style.Theme_Sphinx_Dialog_Alert_No_Title)
			.setView(dialogView)
			.create();

		return tutorialDialog;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		savedInstanceState.putInt(EXTRA_CURRENT_STEP, currentStep);
		savedInstanceState.putBoolean(EXTRA_STEP3_COMPLETED, step3Completed);
		savedInstanceState.putBoolean(EXTRA_STEP4_COMPLETED, step4Completed);
		savedInstanceState.putBoolean(EXTRA_STEP5_COMPLETED, step5Completed);

		super.onSaveInstanceState(savedInstanceState);
	}

	private void endTutorial()
	{
		dismiss();
	}

	private void showStep(int step)
	{
		// Previous is made INVISIBLE rather than GONE, so the button row keeps its layout on step
		// 1.
		buttonPrevious.setVisibility(step == 1 ? View.INVISIBLE : View.VISIBLE);
		buttonNext.setVisibility(View.VISIBLE);
		buttonNext.setText(step == StepsCount ? R.string.tutorial_end : R.string.tutorial_next);
		// Steps 1, 2 and 6 always allow Next. Steps 3, 4 and 5 allow it only once their flag is
		// set. For example, entering step 4 with step4Completed false disables Next until
		// onStatChanged reports a failed action.
		setButtonNextEnabled((step == 1 || step == 2 || (step == 3 && step3Completed) || (step == 4 && step4Completed) || (step == 5 && step5Completed) || step == 6));

		textViewTutorialText.setText(getTutorialText(step));
		textViewTutorialStep.setText(step + "/" + StepsCount);
		// The ground labels appear only on step 1. INVISIBLE keeps their space in the layout.
		textViewPlayground.setVisibility(step == 1 ? View.VISIBLE : View.INVISIBLE);
		textViewTouchground.setVisibility(step == 1 ? View.VISIBLE : View.INVISIBLE);
		// The centered sample appears in steps 2 to 4. Its stats can be changed only in steps 3
		// and 4, and its photo is disabled in every step.
		layoutCenterSampleUser.setVisibility((step == 2 || step == 3 || step == 4) ? View.VISIBLE : View.GONE);
		// On the final step the grounds are hidden but keep their space.
		linearLayoutGrounds.setVisibility(step == 6 ? View.INVISIBLE : View.VISIBLE);

		playerOnGroundSampleCentered.getPhoto().setEnabled(false);
		playerOnGroundSampleCentered.setAllStatsEnabled(step == 3 || step == 4);

		// The playground itself is shown only on step 5.
		playgroundLayout.setVisibility(step == 5 ? View.VISIBLE : View.GONE);

		// Assigned last, so the button handlers always compute from the step that is on screen.
		currentStep = step;
	}

	private void setButtonNextEnabled(boolean enabled)
	{
		buttonNext.setEnabled(enabled);
		// The text colour and the forward icon tint follow the enabled state. Disabled uses the
		// grey for both, and enabled uses white text with the icon's own colours.
		buttonNext.setTextColor(enabled ? getResources().getColor(R.color.white) : getResources().getColor(R.color.grey_for_white_disabled_text));
		Drawable iconNext = getResources().getDrawable(R.drawable.ic_forward);
		if (!enabled)
		{
			iconNext.setColorFilter(getResources().getColor(R.color.grey_for_white_disabled_text), PorterDuff.Mode.SRC_ATOP);
		}
		else
		{
			iconNext.clearColorFilter();
		}
		buttonNext.setCompoundDrawablesWithIntrinsicBounds(null, null, iconNext, null);
	}

	/**
	 * Maps steps 1 to 6 to their text resource. Any other step throws an Error rather than showing
	 * wrong text.
	 */
	private static int getTutorialText(int step)
	{
		int stepFormat;
		switch (step)
		{
			case 1:
				stepFormat = R.string.tutorial_text_1;
				break;

			case 2:
				stepFormat = R.string.tutorial_text_2;
				break;

			case 3:
				stepFormat = R.string.tutorial_text_3;
				break;

			case 4:
				stepFormat = R.string.tutorial_text_4;
				break;

			case 5:
				stepFormat = R.string.tutorial_text_5;
				break;

			case 6:
				stepFormat = R.string.tutorial_text_6;
				break;

			default:
				throw new Error("Unexpected step '" + step + "'");
		}

		return stepFormat;
	}
	
	@Override
	public void onStatChanged(PlayerOnGround sender, int deltaValue, Statistic.StatType statType, Statistic.ActionResult actionResult)
	{
		// Step 3 is completed by a successful action and step 4 by a failed one. The wrong result
		// only changes the hint text and leaves the flag as it was. Changes made on any other step
		// are ignored.
		if (currentStep == 3)
		{
			if (actionResult == Statistic.ActionResult.Success)
			{
				textViewTutorialText.setText(R.string.tutorial_text_3_completed);
				step3Completed = true;
				setButtonNextEnabled(true);
			}
			else
			{
				textViewTutorialText.setText(R.string.tutorial_text_3_failed);
			}
		}
		else if (currentStep == 4)
		{
			if (actionResult == Statistic.ActionResult.Failed)
			{
				textViewTutorialText.setText(R.string.tutorial_text_4_completed);
				step4Completed = true;
				setButtonNextEnabled(true);
			}
			else
			{
				textViewTutorialText.setText(R.string.tutorial_text_4_failed);
			}
		}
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
		return squareLayout;
	}
	
	/**
	 * Both grounds always accept players, so a drop is never refused in the tutorial.
	 */
	@Override
	public boolean canAddPlayerIntoPlayground()
	{
		return true;
	}
	
	@Override
	public boolean canAddPlayerIntoTouchground()
	{
		return true;
	}

	/**
	 * Each drop outcome (swap, move into or out of the playground, or position change) calls
	 * onStep5Completed. None of them check currentStep.
	 */
	@Override
	public void onPlayersSwapped(PlayerOnGround source, PlayerOnGround target)
	{
		onStep5Completed();
	}

	@Override
	public void onPlayerMovedToPlayground(PlayerOnGround playerOnGround, int newPosition)
	{
		onStep5Completed();
	}

	@Override
	public void onPlayerMovedToTouchground(PlayerOnGround playerOnGround)
	{
		onStep5Completed();
	}

	@Override
	public void onPlayerPositionChanged(PlayerOnGround source, int newPosition)
	{
		onStep5Completed();
	}

	private void onStep5Completed()
	{
		textViewTutorialText.setText(R.string.tutorial_text_5_completed);
		step5Completed = true;
		setButtonNextEnabled(true);
	}
}
