/*
 * Static front door to the shared ZeroClient instance: each method forwards to it, adding fixed
 * arguments where the caller gives fewer. A successful init triggers the first online config
 * request, and listeners are registered on the same client.
 */
package com.lantavel.common.remotemodule.core.zero;

import android.content.Context;

import com.lantavel.common.remotemodule.core.zero.data.ZeroAdsInfo;
import com.lantavel.common.remotemodule.core.zero.view.AdsDialog;

public class ZeroApi {
    private static final String TAG = ZeroApi.class.getSimpleName();

    public static void initApi(Context context, String publishId) {
        if (ZeroClient.getInstance().init(context, publishId) ) {
            // -1 is passed as the upload time for the first request after init.
            updateOnlineConfig(-1);
        }
    }

    public static void updateOnlineConfig(int uploadDateTime) {
        ZeroClient.getInstance().postGetUpdateTimeRequest(uploadDateTime);
    }

    public static ZeroAdsInfo getAds(int dateTime, String packageName, boolean isBuyNoAds, String versionCode, int classId) {
        // Always passes false as the last argument to the client's getAds.
        return ZeroClient.getInstance().getAds(dateTime, packageName, isBuyNoAds, versionCode, classId, false);
    }

    public static boolean popupAdsDialog(Context context, int dateTime, String packageName, boolean isBuyNoAds, String versionCode, int classId  ) {
        // Delegates with no custom listener.
        return popupAdsDialog(context, null, dateTime, packageName, isBuyNoAds, versionCode, classId);
    }
    
    public static boolean popupAdsDialog(Context context, AdsDialog.AdsDlgCustomListener customListener, int dateTime, String packageName, boolean isBuyNoAds, String versionCode, int classId  ) {
        // Passes null and four zeros for the client's extra dialog arguments, so only the listener
        // and the ad query vary.
        return ZeroClient.getInstance().popupAdsDialog(context, null, 0,0,0,0, customListener, dateTime,packageName,isBuyNoAds, versionCode, classId);
    }

    public static void cancelPopupAdsDialog(Context context) {
        ZeroClient.getInstance().cancelPopupAdsDialog(context, null);
    }

    public static void addClientListener(ZeroClient.ZeroClientListener listener) {
        ZeroClient.getInstance().addListener(listener);
    }

    public static void removeClientListener(ZeroClient.ZeroClientListener listener) {
        ZeroClient.getInstance().removeListener(listener);
    }

}
