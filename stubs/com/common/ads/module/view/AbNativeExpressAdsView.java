// Stand-in for the ads module's AdMob native express row (the ad SDK is not used here): no ad ever loads.
package com.common.ads.module.view;

import android.content.Context;
import android.util.AttributeSet;

public class AbNativeExpressAdsView extends AdmobRowAdsView {
    private int mAdSizeWidth;
    private int mAdSizeHeight;

    public AbNativeExpressAdsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSizeWidth(int widthDp) {
        mAdSizeWidth = widthDp;
    }

    public void setAdSizeHeight(int heightDp) {
        mAdSizeHeight = heightDp;
    }

    public void loadAds(Context context) {
        reportNoFill();
    }

    public void resume() {
    }

    public void pause() {
    }
}
