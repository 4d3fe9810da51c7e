/*
 * Button subclass that only forwards the XML inflation constructor, adding no behaviour of its
 * own.
 */
package prilatix.com.volleycoach;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class TypefacedButton extends Button {

    public TypefacedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
