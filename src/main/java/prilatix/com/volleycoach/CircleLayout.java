/*
 * Measures every child against the parent's specs and takes its own size from those specs. Layout
 * then walks the child list twice: the first pass counts non-GONE children and finds the largest
 * side among them, and the second places each one by its index around a circle sized from that
 * side.
 */
package prilatix.com.volleycoach;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

//  Lays its visible children out evenly on a circle, the first one on top, going clockwise
public class CircleLayout extends ViewGroup {

    public CircleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = 0;
        int childSize = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                count++;
                childSize = Math.max(childSize, Math.max(child.getMeasuredWidth(), child.getMeasuredHeight()));
            }
        }

        int centerX = (r - l) / 2;
        int centerY = (b - t) / 2;
        // Subtracting the largest child side keeps children inside the view; e.g. 300x200 with a
        // 40 px child gives radius (200-40)/2 = 80.
        double radius = (Math.min(r - l, b - t) - childSize) / 2.0;
        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;

            // Screen y grows downward, so a rising angle runs clockwise; with 4 children the
            // angles are -90°, 0°, 90° and 180°. This line is only reached when count is at least
            // 1, so it never divides by zero.
            double angle = -Math.PI / 2 + 2 * Math.PI * index / count;
            int left = centerX + (int) Math.round(radius * Math.cos(angle)) - child.getMeasuredWidth() / 2;
            int top = centerY + (int) Math.round(radius * Math.sin(angle)) - child.getMeasuredHeight() / 2;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            index++;
        }
    }
}
