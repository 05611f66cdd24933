// Stand-in for the ads module's AdMob banner row (the ad SDK is not used here): no ad ever loads.
package com.common.ads.module.view;

import android.content.Context;
import android.util.AttributeSet;

public class AbBannerAdsView extends AdmobRowAdsView {
    public AbBannerAdsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAds(Context context) {
        reportNoFill();
    }
}
