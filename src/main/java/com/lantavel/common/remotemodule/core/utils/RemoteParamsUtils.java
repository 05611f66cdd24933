/*
 * Gathers device details for remote requests: a compact Wi-Fi MAC string, a country code and the
 * screen size in pixels. Each public method catches any exception, prints it and returns null, so
 * callers must treat null as unavailable.
 */
package com.lantavel.common.remotemodule.core.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.Locale;

public class RemoteParamsUtils {
    
    public static String getMacAddress(Context context) {
        String macAddr = null;
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            WifiInfo info = wifiManager.getConnectionInfo();

            macAddr = info.getMacAddress();

            // Lowercases and strips colons, e.g. "AA:BB:CC:00:11:22" becomes "aabbcc001122"; a
            // null service, connection info or address throws here and ends as null.
            macAddr = macAddr.toLowerCase().replaceAll(":", "");
        } catch (Exception e) {
            e.printStackTrace();
            macAddr = null;
        }
        return macAddr;
    }


    /**
     * @return  return null 的話，代表有問題
     */
    public static String getCountry(Context context) {
        String country = null;
        try {
            //1. from sim card
            country = getCountryFromSim(context);
            // Falls back to the locale only when the first lookup is null or empty; an empty
            // locale country is also turned into null, so callers see one failure value.
            if (country == null || TextUtils.isEmpty(country)) {
                //2. Catch the country of the phone`s locale
                country = getCountryFromLanguage(context);
                if (country == null || TextUtils.isEmpty(country)) {
                    country = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            country = null;
        }

        return country;
    }

    public static String getDisplayInfo(Context context) {
        String display = null;
        try {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();

            windowManager.getDefaultDisplay().getMetrics(displayMetrics);

            int width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;
            // Width then height from the default display, e.g. 1080 and 1920 give "1080x1920".
            display = width + "x" + height;
        } catch (Exception e) {
            e.printStackTrace();
            display = null;
        }

        return display;
    }

    /**
     * 1. Catch the country of the phone`s sim card
     */
    private static String getCountryFromSim(Context context) {
        TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Uses the network country ISO code; a missing telephony service yields null, which
        // getCountry treats as a reason to fall back.
        return tel == null ? null : tel.getNetworkCountryIso();
    }

    /**
     * 2. Catch the country of the phone`s locale
     */
    private static String getCountryFromLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale.getCountry();
    }
}
