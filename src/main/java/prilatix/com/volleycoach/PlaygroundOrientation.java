/*
 * Lists the four court orientations with the integer codes read from the playgroundOrientation
 * layout attribute, and maps each to a display string. fromInteger turns a code back into a
 * constant and throws Error for anything outside 0 to 3.
 */
package prilatix.com.volleycoach;

public enum PlaygroundOrientation {

    NetOnTop(0),
    NetOnBottom(1),
    NetOnLeft(2),
    NetOnRight(3);

    public int value;

    PlaygroundOrientation(int value) {
        this.value = value;
    }

    public static PlaygroundOrientation fromInteger(int x) {
        switch(x) {
            case 0:
                return NetOnTop;
            case 1:
                return NetOnBottom;
            case 2:
                return NetOnLeft;
            case 3:
                return NetOnRight;
        }
        throw new Error("Unexpected PlaygroundOrientation value '" + x + "'");
    }

    /**
     * Returns a string resource ID, not the text itself; resolve it through a Context.
     */
    public int getDisplayText() {
        switch (this) {
            case NetOnTop:
                return R.string.playground_orientation_net_on_top;
            case NetOnBottom:
                return R.string.playground_orientation_net_on_bottom;
            case NetOnLeft:
                return R.string.playground_orientation_net_on_left;
            case NetOnRight:
                return R.string.playground_orientation_net_on_right;
        }
        throw new Error("Unexpected PlaygroundOrientation value '" + this + "'");
    }
}
