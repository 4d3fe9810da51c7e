/*
 * Shows a dialog for creating or editing one player's name and photo, and hands the result to the
 * host activity. newInstance packs the team id and an optional player into arguments, and
 * onCreateDialog fills the views from those arguments or, after recreation, from saved state. A
 * Boolean tag on the photo view records whether it shows a real picture rather than the
 * placeholder. getCurrentPicture, onSaveInstanceState, deletePhoto and the camera result all read
 * or write that tag. Pressing OK copies the fields into a Player and passes it to the
 * OnEditPlayerListener that onAttach took from the activity.
 */
package prilatix.com.volleycoach;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

public class EditPlayerFragment extends DialogFragment {
    /**
     * Keys for the saved instance state; the ARG_ keys below are used only for the creation
     * arguments.
     */
    public static final String EXTRA_TEAM_ID = "teamId";
    public static final String EXTRA_PLAYER = "player";
    public static final String EXTRA_CURRENT_PICTURE = "currentPicture";
    public static final String EXTRA_HAS_CURRENT_PICTURE = "hasCurrentPicture";
    private static final String ARG_TEAM_ID = "teamId";
    private static final String ARG_PLAYER = "player";
    private static final String ARG_HAS_PLAYER = "has_player";
    /**
     * Request code for the camera intent, matched again in onActivityResult.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * Set from the arguments or the saved state in onCreateDialog; -1 only until then.
     */
    private long teamId = -1;
    /**
     * Stays null for a new player, and onOkPressed then creates one.
     */
    private Player player = null;

    /**
     * The flag is stored separately because player may be null, and onCreateDialog reads the flag
     * before asking for the parcelable.
     */
    public static EditPlayerFragment newInstance(long teamId, Player player) {
        EditPlayerFragment fragment = new EditPlayerFragment();
        Bundle args = new Bundle();

        args.putLong(ARG_TEAM_ID, teamId);
        boolean hasPlayer = player!=null;
        args.putBoolean(ARG_HAS_PLAYER, hasPlayer);
        if (hasPlayer) args.putParcelable(ARG_PLAYER, player);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.fragment_edit_player, null);
        CircleImageView photo = (CircleImageView)view.findViewById(R.id.player_edit_photo);
        EditText editTextName = (EditText)view.findViewById(R.id.player_edit_name);
        editTextName.setHint(Html.fromHtml("<i>" + this.getString(R.string.edit_player_view_default_name) + "</i>"));

        boolean hasPicture = false;
        // After recreation the saved state wins over the arguments, so a photo taken or deleted
        // before rotation is kept.
        if (savedInstanceState!=null) {
            teamId = savedInstanceState.getLong(EXTRA_TEAM_ID);
            player = savedInstanceState.getParcelable(EXTRA_PLAYER);
            hasPicture = savedInstanceState.getBoolean(EXTRA_HAS_CURRENT_PICTURE);
            if (hasPicture) {
                // These bytes are the ones getCurrentPicture made from the displayed bitmap when
                // state was saved.
                byte[] currentPicture = savedInstanceState.getByteArray(EXTRA_CURRENT_PICTURE);
                photo.setImageBitmap(ImageTools.getImage(currentPicture));
            }
        } else if (getArguments()!=null) {
            teamId = getArguments().getLong(ARG_TEAM_ID);
            player = null;

            boolean hasPlayer = getArguments().getBoolean(ARG_HAS_PLAYER);
            if (hasPlayer) {
                player = getArguments().getParcelable(ARG_PLAYER);
                editTextName.setText(player.name);
                // The photo is replaced only when the player has picture bytes; otherwise the
                // layout's own image stays.
                hasPicture = hasPlayer && player.picture!=null;
                if (hasPicture)
                    photo.setImageBitmap(ImageTools.getImage(player.picture));
            }

        }
        // Every later reader casts this tag to Boolean, so it is set on each path, and it is false
        // while the placeholder is shown.
        photo.setTag(Boolean.valueOf(hasPicture));
        editTextName.setSelection(editTextName.getText().length());   //move cursor at the end

        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                proposeChangePhoto();
            }
        });

        ImageTools.giveButtonEffect(photo);

        // A long press opens a menu that either retakes the photo or resets it to the placeholder.
        photo.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                menu.setHeaderTitle(R.string.menu_edit_player_photo_title);
                MenuItem changePhotoItem = menu.add(Menu.NONE, R.id.menuItem_changePhoto, 0, R.string.menu_edit_player_photo_change);
                MenuItem deletePhotoItem = menu.add(Menu.NONE, R.id.menuItem_deletePhoto, 1, R.string.menu_edit_player_photo_delete);

                changePhotoItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        proposeChangePhoto();
                        return true;
                    }
                });
                deletePhotoItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        deletePhoto();
                        return true;
                    }
                });
            }
        });

        // OK hands the edited player to onOkPressed; Cancel only lets the dialog close, and the
        // passed-in player is left untouched.
        return new AlertDialog.Builder(getActivity(), R.style.Theme_Sphinx_Dialog_Alert_No_Title)
                .setView(view)
                .setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        onOkPressed((AlertDialog) dialog);
                    }
                })
                .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).create();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState){
        // The picture flag and bytes come from the live view rather than from player, so unsaved
        // photo changes survive recreation; the bytes are null when there is no picture.
        CircleImageView photo = (CircleImageView)getDialog().findViewById(R.id.player_edit_photo);
        boolean hasPicture = ((Boolean)photo.getTag()).booleanValue();

        savedInstanceState.putLong(EXTRA_TEAM_ID, teamId);
        savedInstanceState.putParcelable(EXTRA_PLAYER, player);
        savedInstanceState.putBoolean(EXTRA_HAS_CURRENT_PICTURE, hasPicture);
        savedInstanceState.putByteArray(EXTRA_CURRENT_PICTURE, getCurrentPicture());
        super.onSaveInstanceState(savedInstanceState);
    }

    public void onOkPressed(AlertDialog dialog) {
        // A fresh Player keeps player_ID at Long.MIN_VALUE, so its isNew returns true.
        if (player == null) {
            player = new Player();
        }
        EditText editTextName = (EditText)dialog.findViewById(R.id.player_edit_name);
        String newName = editTextName.getText().toString();

        // The name is taken as typed, empty text included, and after a delete the picture is null,
        // so a removed photo reaches the listener as null.
        player.name = newName;
        player.team_Id = teamId;
        player.picture = getCurrentPicture();
        // Without an attached activity the edit is dropped silently.
        if (mListener != null) {
            mListener.onPlayerChanged(player);
        }
    }

    /**
     * Shows the placeholder and sets the tag to false, so getCurrentPicture then returns null for
     * this dialog.
     */
    private void deletePhoto() {
        CircleImageView photo = (CircleImageView)getDialog().findViewById(R.id.player_edit_photo);
        photo.setImageResource(R.drawable.ic_no_photo_menu);
        boolean hasPicture = false;
        photo.setTag(Boolean.valueOf(hasPicture));
    }

    /**
     * Starts the camera when the device has one and some app handles the capture intent; if no app
     * handles it, nothing happens. Without a camera, a one-button message explains why.
     */
    public void proposeChangePhoto() {
        if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setTitle(R.string.edit_player_view_no_camera_title);
            alert.setMessage(R.string.edit_player_view_no_camera_message);

            alert.setPositiveButton(R.string.Ok, null);

            alert.show();
        }
    }

    /**
     * The capture app returns a small bitmap under the data extra. A cancelled capture or another
     * request code goes to the superclass, and a null bitmap leaves the current photo and tag
     * unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            Bitmap imageBitmap = (Bitmap) data.getExtras().get("data");
            boolean hasImage = imageBitmap != null;

            if (hasImage) {
                CircleImageView photo = (CircleImageView)getDialog().findViewById(R.id.player_edit_photo);
                photo.setImageBitmap(imageBitmap);
                photo.setTag(Boolean.valueOf(hasImage));
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns the displayed picture as bytes via ImageTools, or null when the tag says the
     * placeholder is shown. The cast to BitmapDrawable relies on a true tag being set only after
     * setImageBitmap.
     */
    private byte[] getCurrentPicture() {
        CircleImageView photo = (CircleImageView)getDialog().findViewById(R.id.player_edit_photo);
        boolean hasPicture = ((Boolean) photo.getTag()).booleanValue();

        byte[] pictureBytes = null;
        if (hasPicture) {
            Bitmap pictureBitmap = ((BitmapDrawable) photo.getDrawable()).getBitmap();
            pictureBytes = ImageTools.getBytes(pictureBitmap);
        }
        return pictureBytes;
    }

    /**
     * The host activity must implement OnEditPlayerListener; any other activity fails here with a
     * ClassCastException that names it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnEditPlayerListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnEditPlayerListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment keeps no reference to the activity; onOkPressed then
        // skips the callback.
        mListener = null;
    }

    // Callbacks
    private OnEditPlayerListener mListener;

    /**
     * Receives the new or edited player when OK is pressed.
     */
    public interface OnEditPlayerListener {
        void onPlayerChanged(Player player);
    }
}
