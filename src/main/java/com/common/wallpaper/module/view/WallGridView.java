/*
 * A GridView subclass for the wallpaper layout; it adds no behaviour of its own.
 */
package com.common.wallpaper.module.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The grid of wallpaper previews.
 */
public class WallGridView extends GridView {
    public WallGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
