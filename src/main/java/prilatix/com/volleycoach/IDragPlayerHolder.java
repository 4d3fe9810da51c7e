/*
 * Gives drag handling access to the ground layouts and zones, and says whether the playground or
 * the touchground can take another player.
 */
package prilatix.com.volleycoach;

import android.view.View;
import android.view.ViewGroup;

public interface IDragPlayerHolder {
    PlaygroundLayout getPlaygroundLayout();
    TouchgroundLayout getTouchgroundLayout();
    ViewGroup getPlaygroundSquareLayout();
    View getWholeGround();
    View getThreeMeterZone();
    boolean canAddPlayerIntoPlayground();
    boolean canAddPlayerIntoTouchground();
}
