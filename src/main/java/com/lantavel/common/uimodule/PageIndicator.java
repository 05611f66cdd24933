/*
 * Draws a centred row of square dots, one per page, and repaints whenever the drawables, the page
 * count or the current page change; each dot is DOT_DP dp wide, with one dot's width of gap
 * between dots.
 */
package com.lantavel.common.uimodule;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page, the current page's dot in the selected drawable.
 */
public class PageIndicator extends View {
    private static final int DOT_DP = 8;

    private Drawable mNormal;
    private Drawable mSelected;
    private int mTotalPage;
    private int mCurrentPage;

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicatorDrawable(Drawable normal, Drawable selected) {
        mNormal = normal;
        mSelected = selected;
        invalidate();
    }

    public void setTotalPage(int totalPage) {
        mTotalPage = totalPage;
        invalidate();
    }

    public void setCurrentPage(int currentPage) {
        mCurrentPage = currentPage;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int dot = (int) (DOT_DP * getResources().getDisplayMetrics().density);
        // The row is (2n-1) dots wide. For example, density 2 gives dot 16, and 3 pages in a 200
        // px view give left (200-80)/2 = 60, with dots at 60, 92 and 124.
        int left = (getWidth() - (2 * mTotalPage - 1) * dot) / 2;
        int top = (getHeight() - dot) / 2;
        for (int i = 0; i < mTotalPage; i++) {
            // A current page outside 0..mTotalPage-1 leaves every dot normal, and a null drawable
            // leaves its slot empty.
            Drawable drawable = i == mCurrentPage ? mSelected : mNormal;
            if (drawable != null) {
                drawable.setBounds(left + 2 * i * dot, top, left + 2 * i * dot + dot, top + dot);
                drawable.draw(canvas);
            }
        }
    }
}
