/*
 * Static helpers the tests share to act on screens and read them back under Robolectric. Most
 * helpers run the main looper's queued tasks before reading or after acting, so what a click or
 * selection posts has taken effect by the time the next line checks it.
 */
package prilatix.com.volleycoach;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.DragEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

//  What a user does on the screens, through the views as Android drives them
public class Ui {

    /**
     * Runs the tasks queued on the main looper that are due now.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first so a dialog shown by posted work already exists; the latest dialog must be an
     * AlertDialog or the cast fails.
     */
    public static AlertDialog latestAlert() {
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static void ok(Dialog dialog) {
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * The latest dialog must have a text field with the id edit_text_input_dialog.
     */
    public static void typeAndOk(String text) {
        AlertDialog dialog = latestAlert();
        ((EditText) dialog.findViewById(R.id.edit_text_input_dialog)).setText(text);
        ok(dialog);
    }

    /**
     * Clicks the entry at the index in the latest alert's item list, as a context menu is
     * answered.
     */
    public static void chooseItem(int index) {
        shadowOf(latestAlert()).clickOnItem(index);
        idle();
    }

    //  The row of the adapter's position, laid out in the list
    public static View row(AbsListView list, int position) {
        idle();
        // getChildAt counts only the views laid out, so the adapter position is shifted by the
        // first visible one: with position 3 at the top, position 5 is child 2. A position off
        // screen gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    public static void click(AbsListView list, int position) {
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
        idle();
    }

    //  Long press on a row, then the context menu's item
    public static void contextMenu(AbsListView list, int position, int itemIndex) {
        list.showContextMenuForChild(row(list, position));
        chooseItem(itemIndex);
    }

    //  An item of the activity's options menu, as the action bar calls it
    public static void menu(Activity activity, int itemId) {
        // Idles first so the options menu has been created.
        idle();
        shadowOf(activity).getOptionsMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    public static boolean menuEnabled(Activity activity, int itemId) {
        idle();
        return shadowOf(activity).getOptionsMenu().findItem(itemId).isEnabled();
    }

    /**
     * The view's centre in screen pixels: a view at (100, 200) sized 50 by 80 gives (125, 240).
     */
    public static int[] centerOnScreen(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new int[] { location[0] + view.getWidth() / 2, location[1] + view.getHeight() / 2 };
    }

    //  A drag of the player, dropped at a point of the screen, through the drag listener set on the frame
    public static void dragAndDrop(View frame, PlayerOnGround player, int screenX, int screenY) {
        idle();
        // View offers no public getter for its drag listener, so it is read from View's private
        // fields.
        View.OnDragListener listener = ReflectionHelpers.getField(ReflectionHelpers.getField(frame, "mListenerInfo"), "mOnDragListener");
        int[] origin = new int[2];
        frame.getLocationOnScreen(origin);
        DragPlayerEventListener.DragInfo dragInfo = new DragPlayerEventListener.DragInfo(player);
        for (int action : new int[] { DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_LOCATION, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED }) {
            // Events take coordinates relative to the frame, so the frame's screen origin is
            // subtracted; all four carry the same point and the player's DragInfo as local state,
            // in the order a drag delivers them.
            listener.onDrag(frame, DragEvent.obtain(action, screenX - origin[0], screenY - origin[1], 0, 0, 0, dragInfo, null, null, null, null, true));
        }
        idle();
    }

    public static <T extends Activity> T startNext(Activity from, Class<T> expected) {
        idle();
        // Takes the next started intent off the shadow's queue, so a later call sees the one after
        // it.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(expected.getName()))
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
        // Builds a new instance from that intent and brings it through setup, so the test gets a
        // resumed activity to act on.
        return Robolectric.buildActivity(expected, next).setup().get();
    }
}
