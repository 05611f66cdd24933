package com.lantavel.common.uimodule.coolviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The UI module's pager of pages that the user swipes.
 */
public class CoolViewPager extends ViewPager {
    public CoolViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
