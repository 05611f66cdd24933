/*
 * Decides when conversation-list ads may load again, using intervals from online config and load
 * and click times stored in the default SharedPreferences under keys ending in the suffix given to
 * init. init reads the config, restores the stored times, and picks the show interval depending on
 * whether a recorded click is older than the after-click interval; it posts an open or close stats
 * event for fb and for admob. isNeedLoadAds compares the clock with the last load time, and
 * setLoadTime records a new one. init should run before isNeedLoadAds so the key suffix and the
 * restored load time are in place.
 */
package com.selrorex.onemms.ui.conversationlist;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.analytics.module.AnalyticWrapper;
import com.selrorex.onemms.util.PrintlnLogUtil;
import com.selrorex.onemms.util.StatsUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class AdsRefreshControl {
    /**
     * 广告刷新间隔
     */
    private int mRefreshAdsInterval = 2*60*1000;

    /**<b></b>
     * 显示广告间隔
     */
    private int mShowAdsInterval = 6*60*1000;

    /**<b></b>
     * 点击过广告后的显示广告间隔
     */
    private int mAfterClickAdsInterval = 4*60*60*1000;

    /**<b></b>
     * mob广告显示广告间隔
     */
    private int mAdmobShowAdsInterval = 1*60*1000;

    /**<b></b>
     * mob广告点击过广告后的显示广告间隔
     */
    private int mAdmobAfterClickAdsInterval = 24*60*60*1000;

    /**
     * 开始加载广告的时间
     */
    private long mStartLoad = 0;

    /**
     * Admob counterpart of mStartLoad; only init assigns it, from the admob load-time key.
     */
    private long mAdmobStartLoad = 0;

    /**
     * Held weakly so this control does not keep the context alive; config and preference reads in
     * init and getOnlineFbConfig do nothing once it is cleared.
     */
    private WeakReference<Context> mContext = null;

    /**
     * Nothing in this class changes it from 1, so the load threshold equals mShowAdsInterval.
     */
    private int mShowAdsIntervalMultiple = 1;

    /**
     * Stays empty until init sets it, and is appended to every preference key.
     */
    private String mKeySuffix = "";

    public AdsRefreshControl(Context context){
        mContext = new WeakReference<Context>(context);
    }

    /**
     * With suffix "x", "pref_key_ads_loadtime" becomes "pref_key_ads_loadtime_x", so controls with
     * different suffixes keep separate times.
     */
    private String getKey(String key) {
        return key + "_" + mKeySuffix;
    }

    public void init(String suffix) {
        mKeySuffix  = suffix;
        // Config is read first so the click checks below compare against the online after-click
        // interval.
        getOnlineFbConfig();
        if (mContext != null && mContext.get() != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext.get());
            //上次的加载广告时间
            mStartLoad = prefs.getLong(getKey("pref_key_ads_loadtime"), mStartLoad);
            //上次的点击广告时间
            long clickTime = prefs.getLong(getKey("pref_key_ads_clicktime"), 0);
            // Math.abs ignores which time is later. With 240 min (14,400,000 ms), a click at T and
            // a last load at T+15,000,000 counts as expired.
            if (clickTime > 0 && Math.abs(mStartLoad - clickTime) > mAfterClickAdsInterval) {
                //已过点击后的再次显示间隔
                saveAdsClickTime(0, getKey("pref_key_ads_clicktime"));
                String showAdsInterval = getOnlineKeyValue(mContext.get(), "fb_convlist_showads_interval_v2");
                if (!TextUtils.isEmpty(showAdsInterval) && showAdsInterval.length() > 0) {
                    mShowAdsInterval = getIntId(showAdsInterval) * 1000;//配置表中的单位：秒
                } else {
                    // With no online value, the fallback is 30 minutes, not the field's 6-minute
                    // default.
                    mShowAdsInterval = 30*60*1000;
                }
                onEventFetchAds(mContext.get(), "fb", "open");
            } else if (clickTime > 0) {
                //还未过点击后的再次显示间隔
                mShowAdsInterval = mAfterClickAdsInterval;
                onEventFetchAds(mContext.get(), "fb", "close");
            } else {
                //没点击过广告
                onEventFetchAds(mContext.get(), "fb", "close");
            }

            //-----------------------admob----------------------------
            //上次的加载广告时间
            mAdmobStartLoad = prefs.getLong(getKey("pref_key_admob_ads_loadtime"), mAdmobStartLoad);
            //上次的点击广告时间
            long admobClickTime = prefs.getLong(getKey("pref_key_admob_ads_clicktime"), 0);
            // Same checks as the fb branch, but when the window has passed the admob show interval
            // resets to a fixed 1 minute instead of a config value.
            if (admobClickTime > 0 && Math.abs(mAdmobStartLoad - admobClickTime) > mAdmobAfterClickAdsInterval) {
                saveAdsClickTime(0, getKey("pref_key_admob_ads_clicktime"));
                mAdmobShowAdsInterval = 1*60*1000;
                onEventFetchAds(mContext.get(), "admob", "open");
            } else if (admobClickTime > 0) {
                //还未过点击后的再次显示间隔
                mAdmobShowAdsInterval = mAdmobAfterClickAdsInterval;
                onEventFetchAds(mContext.get(), "admob", "close");
            } else {
                //没点击过广告
                onEventFetchAds(mContext.get(), "admob", "close");
            }
        }
    }

    /**
     * Math.abs also returns true when the clock has moved back by more than the interval. With 360
     * s configured and mShowAdsIntervalMultiple 1, a load is allowed once more than 360,000 ms
     * have passed since the last recorded load.
     */
    public boolean isNeedLoadAds() {
        boolean needLoad = false;
        long now = System.currentTimeMillis();
        if (Math.abs(now - mStartLoad) > mShowAdsInterval * mShowAdsIntervalMultiple) {//如果时间大于显示广告间隔，则加载广告, 如果mShowAdsIntervalMultiple > 1, 则每过mShowAdsInterval*mShowAdsIntervalMultiple显示一次广告
            needLoad = true;
            PrintlnLogUtil.i("LOADADS", "mShowAdsInterval:" + mShowAdsInterval);
        }
        return needLoad;
    }

    private void saveAdsLoadTime(long value, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext.get());
        prefs.edit().putLong(key, value).commit();
    }

    private void saveAdsClickTime(long value, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext.get());
        prefs.edit().putLong(key, value).commit();
    }

    /**
     * Each value is applied only when non-empty. Units differ: the fb show interval is in seconds
     * and the others are in minutes, so "360" for fb_convlist_showads_interval_v2 gives 360,000
     * ms.
     */
    public void getOnlineFbConfig() {
        if (mContext != null && mContext.get() != null) {
            Context context = mContext.get();
            String afterClickAdsInterval = getOnlineKeyValue(context, "fb_convlist_clickads_interval");
            if (!TextUtils.isEmpty(afterClickAdsInterval) && afterClickAdsInterval.length() > 0) {
                mAfterClickAdsInterval = getIntId(afterClickAdsInterval) * 60 * 1000;//配置表中的单位：分钟
            }
            //------admob----------
            afterClickAdsInterval = getOnlineKeyValue(context, "fb_convlist_clickads_admob_interval");
            if (!TextUtils.isEmpty(afterClickAdsInterval) && afterClickAdsInterval.length() > 0) {
                mAdmobAfterClickAdsInterval = getIntId(afterClickAdsInterval) * 60 * 1000;//配置表中的单位：分钟
            }

            String refreshAdsInterval = getOnlineKeyValue(context, "fb_convlist_refresh_interval");
            if (!TextUtils.isEmpty(refreshAdsInterval) && refreshAdsInterval.length() > 0) {
                mRefreshAdsInterval = getIntId(refreshAdsInterval) * 60 * 1000;//配置表中的单位：分钟
            }
            String showAdsInterval = getOnlineKeyValue(context, "fb_convlist_showads_interval_v2");
            if (!TextUtils.isEmpty(showAdsInterval) && showAdsInterval.length() > 0) {
                mShowAdsInterval = getIntId(showAdsInterval) * 1000;//配置表中的单位：秒
            }
            //------admob----------
            showAdsInterval = getOnlineKeyValue(context, "fb_convlist_showads_admob_interval");
            if (!TextUtils.isEmpty(showAdsInterval) && showAdsInterval.length() > 0) {
                mAdmobShowAdsInterval = getIntId(showAdsInterval) * 60 * 1000;//配置表中的单位：分钟
            }
        }
    }

    /**
     * Any string that is not a plain integer, such as "1.5" or " 6", gives 0, which turns the
     * matching interval into 0 ms.
     */
    private int getIntId(String data) {
        int iId = 0;
        try {
            iId = Integer.parseInt(data);
        } catch (Exception ex) {
        }
        return iId;
    }

    /**
     * Stored in memory for the next isNeedLoadAds and in preferences for the next init.
     */
    public void setLoadTime() {
        mStartLoad = System.currentTimeMillis();
        saveAdsLoadTime(mStartLoad, getKey("pref_key_ads_loadtime"));
    }


    /**
     * Empty arguments are left out of the map, and the event is still posted.
     */
    public static void onEventFetchAds(Context context, String event, String value) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (!TextUtils.isEmpty(value)) {
            map.put("status", "" + value);
        }
        if (!TextUtils.isEmpty(event)) {
            map.put("type", "" + event);
        }
        StatsUtils.postWithCommonInfoEvent(context, "fb_ads_fetchads_info", map);
    }


    private static String getOnlineKeyValue(Context context,String key) {
        return AnalyticWrapper.getOnlineKeyValue(context, key);
    }

}
