// Stand-in for the ads module's row theme holder (the ad modules are not served): keeps the colours it is given.
package com.common.ads.module.model;

import android.graphics.drawable.Drawable;

public class RowNativeAdsThemeModel {
    private int mTitleColor;
    private int mSummaryColor;
    private Drawable mDividerDrawable;
    private boolean mHideAvatar;

    public void setTitleColor(int titleColor) {
        mTitleColor = titleColor;
    }

    public void setSummaryColor(int summaryColor) {
        mSummaryColor = summaryColor;
    }

    public void setDividerDrawale(Drawable dividerDrawable) {
        mDividerDrawable = dividerDrawable;
    }

    public void setHideAvatar(boolean hideAvatar) {
        mHideAvatar = hideAvatar;
    }
}
