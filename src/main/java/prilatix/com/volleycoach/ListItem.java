/*
 * Pairs display text with any value; toString returns the text, so list adapters display it.
 */
package prilatix.com.volleycoach;

public class ListItem {


    public String Text;
    public Object Value;

    public ListItem(String text, Object value) {
        Text = text;
        Value = value;
    }

    @Override
    public String toString() {
        return Text;
    }
}
