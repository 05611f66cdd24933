// Stand-in for the "zero" cross-promotion ads client (its server can't be had): it never starts,
// has no ad to show and never pops up its dialog.
package com.lantavel.common.remotemodule.core.zero;

import android.content.Context;

import com.lantavel.common.remotemodule.core.zero.data.ZeroAdsInfo;
import com.lantavel.common.remotemodule.core.zero.view.AdsDialog;

import java.util.concurrent.CopyOnWriteArrayList;

public class ZeroClient {
    public interface ZeroClientListener {
    }

    private static ZeroClient sInstance;
    private final CopyOnWriteArrayList<ZeroClientListener> mListeners = new CopyOnWriteArrayList<ZeroClientListener>();

    public static synchronized ZeroClient getInstance() {
        if (sInstance == null) {
            sInstance = new ZeroClient();
        }
        return sInstance;
    }

    public boolean init(Context context, String publishId) {
        return false;
    }

    public void postGetUpdateTimeRequest(int uploadDateTime) {
    }

    public ZeroAdsInfo getAds(int dateTime, String packageName, boolean isBuyNoAds, String versionCode, int classId, boolean force) {
        return null;
    }

    public boolean popupAdsDialog(Context context, ZeroAdsInfo adsInfo, int x, int y, int width, int height,
                                  AdsDialog.AdsDlgCustomListener customListener, int dateTime, String packageName,
                                  boolean isBuyNoAds, String versionCode, int classId) {
        return false;
    }

    public void cancelPopupAdsDialog(Context context, ZeroAdsInfo adsInfo) {
    }

    public void addListener(ZeroClientListener listener) {
        mListeners.addIfAbsent(listener);
    }

    public void removeListener(ZeroClientListener listener) {
        mListeners.remove(listener);
    }
}
