// Stand-in for the ads module's banner (the ad SDK is not used here): no ad ever loads, the view stays empty.
package com.common.ads.module.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdsBannerView extends FrameLayout {
    private String mAdsId;

    public AdsBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdsId(String adsId) {
        mAdsId = adsId;
    }

    public void loadAds() {
    }

    public void destroy() {
    }
}
