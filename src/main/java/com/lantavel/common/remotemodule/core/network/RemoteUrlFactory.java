package com.lantavel.common.remotemodule.core.network;

import android.content.Context;
import android.net.Uri;

import com.lantavel.common.remotemodule.core.utils.RemoteParamsUtils;
import com.selrorex.onemms.BugleApplication;
import com.selrorex.onemms.code.R;

/**
 * The content server's URLs. The server's address is the string resource remote_server_url, or
 * the system property remote.server.url when that is set.
 */
public class RemoteUrlFactory {
    public static final String SERVER_PROPERTY = "remote.server.url";

    public static String getServerUrl() {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            server = BugleApplication.getAppContext().getString(R.string.remote_server_url);
        }
        return server;
    }

    /**
     * One page (from 1) of a list of themes or wallpapers.
     */
    public static String assembleGetThemeListUrl(String appId, int page, int pageItemNum) {
        return withDeviceParams(Uri.parse(getServerUrl() + "/list").buildUpon()
                .appendQueryParameter("appid", appId)
                .appendQueryParameter("page", String.valueOf(page))
                .appendQueryParameter("size", String.valueOf(pageItemNum)));
    }

    /**
     * The whole list of suggested apps (emoji plugins and more apps).
     */
    public static String assembleGetAdsListUrl(String appId) {
        return withDeviceParams(Uri.parse(getServerUrl() + "/ads").buildUpon()
                .appendQueryParameter("appid", appId));
    }

    private static String withDeviceParams(Uri.Builder builder) {
        Context context = BugleApplication.getAppContext();
        appendIfKnown(builder, "country", RemoteParamsUtils.getCountry(context));
        appendIfKnown(builder, "display", RemoteParamsUtils.getDisplayInfo(context));
        appendIfKnown(builder, "mac", RemoteParamsUtils.getMacAddress(context));
        return builder.build().toString();
    }

    private static void appendIfKnown(Uri.Builder builder, String key, String value) {
        if (value != null) {
            builder.appendQueryParameter(key, value);
        }
    }
}
