/*
 * GridView that reports whether its content is scrolled away from the top.
 */
package com.selrorex.onemms.ui.mediapicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MediaPickerGridView extends GridView {
    public MediaPickerGridView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    /**
     * True only when the first visible position is non-zero or the first child's top is negative;
     * an empty or missing adapter, or no children, gives false.
     */
    public boolean canSwipeDown() {
        boolean canSwipeDown = false;
        if ((getAdapter() != null) &&
                (getAdapter().getCount() != 0) &&
                (getChildCount() != 0)) {
            int index = getFirstVisiblePosition();
            int top = getChildAt(0).getTop();

            if (index != 0 || top < 0) {
                canSwipeDown = true;
            }
        }

        return canSwipeDown;
    }
}
