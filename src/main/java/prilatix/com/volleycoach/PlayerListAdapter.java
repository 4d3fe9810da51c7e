/*
 * Turns each ListItem into one row of the player list. It reuses the recycled row when one is
 * passed in and inflates player_row_layout otherwise. An item whose Value is null is drawn as an
 * "add" row that shows only its Text; any other item is treated as a Player and shows its name,
 * photo and default position.
 */
package prilatix.com.volleycoach;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class PlayerListAdapter extends ArrayAdapter<ListItem> {

    public PlayerListAdapter(Context context, int resource) {
        super(context, resource);
    }

    public PlayerListAdapter(Context context, int resource, List<ListItem> players) {
        super(context, resource, players);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View playerRowView = view;

        // A null view means there is no recycled row to reuse. A reused row keeps the state of
        // whatever item it showed before, so both branches below must set the visibility of every
        // view they use.
        if (playerRowView == null) {
            LayoutInflater l = LayoutInflater.from(getContext());
            playerRowView = l.inflate(R.layout.player_row_layout, null);
        }

        TextView textViewAdd = (TextView) playerRowView.findViewById(R.id.player_row_textview_add);
        TextView textViewName = (TextView) playerRowView.findViewById(R.id.player_row_textview);
        TextView textViewDefaultPosition = (TextView) playerRowView.findViewById(R.id.player_row_textview_defaultposition);
        CircleImageView imageView = (CircleImageView) playerRowView.findViewById(R.id.player_row_photo);

        ListItem item = getItem(position);
        // A null Value marks the "add" entry. Any other Value must be a Player, or the cast below
        // throws ClassCastException.
        if(item.Value == null)
        {
            imageView.setVisibility(View.GONE);
            textViewAdd.setVisibility(View.VISIBLE);
            textViewDefaultPosition.setVisibility(View.INVISIBLE);
            textViewName.setText(item.Text);
        }
        else {
            imageView.setVisibility(View.VISIBLE);
            textViewAdd.setVisibility(View.GONE);
            Player player = (Player) item.Value;

            textViewName.setText(player.name);
            textViewDefaultPosition.setText(player.defaultPosition + "");
            // The number is shown only for positions 1 to 6 (and anything lower). For example, 4
            // is shown, while 7 still has its text set but stays invisible.
            textViewDefaultPosition.setVisibility(player.defaultPosition <= 6 ? View.VISIBLE : View.INVISIBLE);

            // With no stored picture the placeholder is set explicitly, which also replaces a
            // photo left over from a recycled row.
            if (player.picture != null)
                imageView.setImageBitmap(ImageTools.getImage(player.picture));
            else
                imageView.setImageResource(R.drawable.ic_no_photo_menu);
        }
        return playerRowView;
    }
}
