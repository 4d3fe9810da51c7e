/*
 * Renders the team list rows from ListItem entries. An item whose value is null is the add-team
 * row: its add marker is shown and its own text is used. Any other item's value is cast to Team,
 * and the team's name is shown. Rows are reused through convertView, so each call sets the
 * marker's visibility in both branches.
 */
package prilatix.com.volleycoach;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class TeamListAdapter extends ArrayAdapter<ListItem> {

    public TeamListAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    public TeamListAdapter(Context context, int resource, List<ListItem> teamItems) {
        super(context, resource, teamItems);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.team_row_layout, null);
        }

        TextView textViewAdd = (TextView) view.findViewById(R.id.textview_team_row_add);
        TextView textView = (TextView) view.findViewById(R.id.textview_team_row);

        ListItem item = getItem(position);
        // Both branches must set the visibility; otherwise a recycled add row would keep its
        // marker when it later shows a team.
        if (item.Value == null) {
            textViewAdd.setVisibility(View.VISIBLE);
            textView.setText(item.Text);
        } else {
            textViewAdd.setVisibility(View.GONE);
            Team team = (Team) item.Value;
            textView.setText(team.name);
        }
        return view;
    }
}
