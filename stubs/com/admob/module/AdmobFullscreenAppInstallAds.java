// Stand-in for the maker's AdMob wrapper (the ad SDK is not used here): no ad ever loads.
package com.admob.module;

import android.content.Context;

public class AdmobFullscreenAppInstallAds {
    private final String mAdsId;

    public AdmobFullscreenAppInstallAds(Context context, String adsId) {
        mAdsId = adsId;
    }

    public void adsStart() {
    }

    public void adsStop() {
    }

    public void uninit() {
    }

    public boolean getStatus() {
        return false;
    }

    public boolean isLoadAdsSuccess() {
        return false;
    }
}
