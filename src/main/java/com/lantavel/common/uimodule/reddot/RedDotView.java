/*
 * Draws its image as usual and, when enabled, a red circle on top of it.
 */
package com.lantavel.common.uimodule.reddot;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.common.wallpaper.module.R;

/**
 * An ImageView that can show a small red dot at its top, the left padding away from its left edge.
 */
public class RedDotView extends ImageView {
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private boolean mRedDotEnable;

    public RedDotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDotPaint.setColor(Color.RED);
        // The radius comes from a dimension resource, already in pixels.
        mRadius = context.getResources().getDimension(R.dimen.red_dot_default_radius);
    }

    public void setRedDotEnable(boolean enable) {
        mRedDotEnable = enable;
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mRedDotEnable) {
            // The centre is at (left padding + radius, radius), so the circle touches the top edge
            // and starts at the left padding; it is drawn after super, so the image never covers
            // it.
            canvas.drawCircle(getPaddingLeft() + mRadius, mRadius, mRadius, mDotPaint);
        }
    }
}
