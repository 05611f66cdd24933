package com.selrorex.onemms.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

/**
 * Drawable helpers.
 */
public class ImageUtils {
    /**
     * A tinted copy of the drawable; the shared drawable itself keeps its colours.
     */
    public static Drawable getTintedDrawable(Context context, Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        Drawable.ConstantState state = drawable.getConstantState();
        Drawable copy = state != null ? state.newDrawable(context.getResources()).mutate() : drawable.mutate();
        copy.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        return copy;
    }
}
