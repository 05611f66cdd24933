// Stand-in for the maker's Facebook Audience Network wrapper (the ad service is not used here): no ad ever loads.
package com.fbinterstitial.module;

import android.content.Context;

public class FbInterstitialAds {
    private final String mAdsId;

    public FbInterstitialAds(Context context, String adsId) {
        mAdsId = adsId;
    }

    public void adsStart() {
    }

    public void adsStop() {
    }

    public boolean getStatus() {
        return false;
    }
}
