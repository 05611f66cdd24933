// Stand-in for the ads module's row listener (the ad modules are not served).
package com.common.ads.module.listener;

public interface ConverListRowAdsListener {
    void onAdClosed();

    void onNoFill(int errorCode);

    void onAdLoaded();

    void onAdOpened();
}
