/*
 * Builds maps of string parameters for app events and hands each map, with an event name, to
 * AnalyticWrapper.event. Helpers without a Context parameter use the application context from
 * BugleApplication, so they can be called without an Activity; the others use the caller's
 * context. Every helper that builds a map finishes through postWithCommonInfoEvent, and the
 * zero-ads helpers form their event name by appending a caller-supplied suffix to a fixed prefix.
 * No state is kept apart from the constant event names, so the helpers can be called in any order.
 */
package com.selrorex.onemms.util;

import android.content.Context;
import android.text.TextUtils;

import com.analytics.module.AnalyticWrapper;
import com.selrorex.onemms.BugleApplication;
import com.lantavel.common.remotemodule.core.zero.data.ZeroAdsInfo;

import java.util.HashMap;

/**
 * Posts custom analytics events.
 */
public class StatsUtils {
    /**
     * Event names are posted exactly as written here; the analytics side sees these strings, so
     * renaming one changes which event is recorded.
     */
    private static final String EVENT_WALLPAPER_LIST_CLICK = "wallpaper_list_click";
    private static final String EVENT_THEME_LIST_CLICK = "theme_list_click";
    private static final String EVENT_EMOJI_PLUGIN_CLICK = "emoji_plugin_click";
    private static final String EVENT_INSTALL_REFERER = "install_referer";
    /**
     * These three constants end in an underscore because they are prefixes: postZeroFetchAdsEvent
     * with event "start" posts "zero_fetch_ads_start".
     */
    private static final String EVENT_ZERO_FETCH_ADS = "zero_fetch_ads_";
    private static final String EVENT_ZERO_ADS_SHOW = "zero_ads_show_";
    private static final String EVENT_ZERO_ADS_CLICK = "zero_ads_click_";
    private static final String EVENT_OPEN_ACTIVITY = "open_activity";
    private static final String EVENT_INTENT_NULL_V2 = "conv_id_null_v2";
    private static final String EVENT_POPUP_EMPTY_CONVERSATION = "popup_empty_conversation";
    private static final String EVENT_CONV_BINDING_NULL = "conv_binding_null";
    private static final String EVENT_AVATAR_URI = "avatar_uri";
    private static final String EVENT_DRAWER_MENU_ITEM_CLICK = "drawer_menu_item_click";
    private static final String EVENT_ACTION_BAR_MENU_ITEM_CLICK = "actionbar_menu_item_click";
    private static final String EVENT_MEDIA_PICKER_CHOOSER_CLICK = "media_picker_chooser_click";
    private static final String EVENT_CLICK_SELF_SIM_ICON = "click_self_sim_icon";
    private static final String EVENT_UNEQUAL_CURSOR_MESSAGE = "unequal_cursor_message";
    private static final String EVENT_ADAPTER_CURSOR_CLOSE_MESSAGE = "adapter_cursor_close_message";
    private static final String EVENT_DELIVER_RESULT_CURSOR_CLOSE_MESSAGE = "deliver_result_cursor_close_message";
    private static final String EVENT_REVERSED_CURSOR_CLOSE = "reversed_ursor_close";
    private static final String EVENT_YOUTUBE_LINK = "youtube_link";
    private static final String EVENT_OVER_TWO_THEME_INSTALL = "over_two_theme_install";
    private static final String EVENT_CLICK_YOUTUBE_LINK = "click_youtube_link";

    /**
     * srcPkg goes under "pkg" without any check, so a null or empty package name is passed on as
     * given.
     */
    public static void postWallpaperListClickEvent(String srcPkg) {
        Context context = BugleApplication.getAppContext();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("pkg", srcPkg);
        postWithCommonInfoEvent(context, EVENT_WALLPAPER_LIST_CLICK, map);
    }

    public static void postThemeListClickEvent(String srcPkg, String dstPkg, String launchPkg) {
        Context context = BugleApplication.getAppContext();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("pkg", srcPkg);
        // The optional keys are added only when non-empty, so a call with just a source package
        // posts a map holding only "pkg".
        if (dstPkg != null && !TextUtils.isEmpty(dstPkg)) {
            map.put("dst_pkg", dstPkg);
        }
        if (launchPkg != null && !TextUtils.isEmpty(launchPkg)) {
            map.put("launch_pkg", launchPkg);
        }
        postWithCommonInfoEvent(context, EVENT_THEME_LIST_CLICK, map);
    }

    /**
     * Builds the same map layout as postThemeListClickEvent; only the event name differs.
     */
    public static void postEmojiPluginClickEvent(String srcPkg, String dstPkg, String launchPkg) {
        Context context = BugleApplication.getAppContext();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("pkg", srcPkg);
        if (dstPkg != null && !TextUtils.isEmpty(dstPkg)) {
            map.put("dst_pkg", dstPkg);
        }
        if (launchPkg != null && !TextUtils.isEmpty(launchPkg)) {
            map.put("launch_pkg", launchPkg);
        }
        postWithCommonInfoEvent(context, EVENT_EMOJI_PLUGIN_CLICK, map);
    }

    /**
     * The referrer text is stored under the key "install_pkg".
     */
    public static void postInstallReferer(String referer) {
        Context context = BugleApplication.getAppContext();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("install_pkg", referer);
        postWithCommonInfoEvent(context, EVENT_INSTALL_REFERER, map);
    }

    /**
     * during is in milliseconds and is sent as a bucketed seconds string from
     * convertFetchStatsTime. A null adsInfo leaves only "fetch_time"; otherwise "ret" holds
     * mNeedShow as "true" or "false", and "pkg" is added only for a non-empty ad package.
     */
    public static void postZeroFetchAdsEvent(Context context, String event, ZeroAdsInfo adsInfo, long during) {
        String timeStr = convertFetchStatsTime(during);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("fetch_time", timeStr);
        if (adsInfo != null) {
            map.put("ret", Boolean.toString(adsInfo.mNeedShow));
            if (!TextUtils.isEmpty(adsInfo.mAdsPkg)) {
                map.put("pkg", adsInfo.mAdsPkg);
            }
        }
        // Example: event "success" with during 3200 posts "zero_fetch_ads_success" with fetch_time
        // "3".
        postWithCommonInfoEvent(context, EVENT_ZERO_FETCH_ADS + event, map);
    }

    public static void postZeroAdsDlgShowEvent(Context context, String event, ZeroAdsInfo adsInfo) {
        HashMap<String, String> map = new HashMap<String, String>();
        // A null adsInfo or an empty package name gives an empty map, and the event is still
        // posted.
        if (adsInfo != null && !TextUtils.isEmpty(adsInfo.mAdsPkg)) {
            map.put("pkg", adsInfo.mAdsPkg);
        }
        postWithCommonInfoEvent(context, EVENT_ZERO_ADS_SHOW + event, map);
    }

    public static void postZeroAdsDlgClickEvent(Context context, String event, ZeroAdsInfo adsInfo, String clickLabel) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (adsInfo != null && !TextUtils.isEmpty(adsInfo.mAdsPkg)) {
            map.put("pkg", adsInfo.mAdsPkg);
        }
        // The label is put even when it is null, unlike the package, which is guarded.
        map.put("label", clickLabel);
        postWithCommonInfoEvent(context, EVENT_ZERO_ADS_CLICK + event, map);
    }

    public static void postOpenActivityEvent(Context context, String activityClassName) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("label", activityClassName);
        postWithCommonInfoEvent(context, EVENT_OPEN_ACTIVITY, map);
    }

    /**
     * Records the context of a missing conversation id: an empty or null tag becomes the text
     * "null", the flag becomes "true" or "false", and both integers become decimal text, e.g.
     * index 3 of size 5 gives "3" and "5".
     */
    public static void postConvIdNullEvent(Context context, String tag, boolean isDestroyCall, int dataIndex, int dataSize) {
        HashMap<String, String> map = new HashMap<String, String>();

        if (TextUtils.isEmpty(tag)) {
            map.put("intentid", "null");
        } else {
            map.put("intentid", tag);
        }

        if (isDestroyCall) {
            map.put("destroy", "true");
        } else {
            map.put("destroy", "false");
        }

        map.put("dataindex", dataIndex + "");
        map.put("datasize", dataSize + "");

        postWithCommonInfoEvent(context, EVENT_INTENT_NULL_V2, map);
    }

    /**
     * Neither the conversation id nor the phone number is sent, only whether each is empty, tagged
     * with the type. Example: type "notify", id "12" and an empty number give "notify:not_null"
     * and "notify:null". The keys keep the spelling used in the code.
     */
    public static void postPopupEmptyConversationEvent(Context context, String emptyIdType, String conversationId, String bindingPhoneNumber) {
        HashMap<String, String> map = new HashMap<String, String>();

        map.put("empty_id_type", emptyIdType);

        if (TextUtils.isEmpty(conversationId)) {
            map.put("converationid", emptyIdType + ":null");
        } else {
            map.put("converationid", emptyIdType + ":not_null");
        }

        if (TextUtils.isEmpty(bindingPhoneNumber)) {
            map.put("phonenumber", emptyIdType + ":null");
        } else {
            map.put("phonenumber", emptyIdType + ":not_null");
        }

        postWithCommonInfoEvent(context, EVENT_POPUP_EMPTY_CONVERSATION, map);
    }

    /**
     * Both values are the fixed "true"; the event name carries the information.
     */
    public static void postConvBindingNullEvent(Context context) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("binding_unbind", "true");
        map.put("binding_null", "true");
        postWithCommonInfoEvent(context, EVENT_CONV_BINDING_NULL, map);
    }

    /**
     * Maps a millisecond duration to a coarse bucket: any negative value gives "-1"; otherwise
     * whole seconds are truncated and capped at 10. Examples: 999 gives "0", 2500 gives "2", 45000
     * gives "10".
     */
    public static String convertFetchStatsTime(long duration) {
        String result;
        if (duration < 0) {
            result = "-1";
        } else {
            // Integer division drops the fraction before the cast, so 1999 ms counts as 1 second.
            int second = (int) (duration / 1000);
            if (second >= 10) second = 10;
            result = second + "";
        }
        return result;
    }

    /**
     * An empty or null URI is recorded as the text "null"; any other URI is sent as its full
     * string.
     */
    public static void postAvatarUri(String uri) {
        Context context = BugleApplication.getAppContext();
        HashMap<String, String> map = new HashMap<String, String>();
        if (TextUtils.isEmpty(uri)) {
            map.put("uri", "null");
        } else {
            map.put("uri", uri);
        }

        postWithCommonInfoEvent(context, EVENT_AVATAR_URI, map);
    }

    /**
     * The item name is passed through unchecked and may be null.
     */
    public static void postDrawerMenuItemClickEvent(String itemName) {
        Context context = BugleApplication.getAppContext();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("item_name", itemName);
        postWithCommonInfoEvent(context, EVENT_DRAWER_MENU_ITEM_CLICK, map);
    }

    public static void postMediaPickerChooserClickEvent(String itemName) {
        Context context = BugleApplication.getAppContext();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("item_name", itemName);
        postWithCommonInfoEvent(context, EVENT_MEDIA_PICKER_CHOOSER_CLICK, map);
    }

    /**
     * String.valueOf turns the flag into "true" or "false".
     */
    public static void postClickSelfSimIconEvent(Context context, boolean hasDualSimCard) {
        HashMap<String, String> map = new HashMap<String, String>();
        String hasDualSimCardStr = String.valueOf(hasDualSimCard);
        map.put("has_dual_sim_card", hasDualSimCardStr);
        postWithCommonInfoEvent(context, EVENT_CLICK_SELF_SIM_ICON, map);
    }

    /**
     * Both cursor messages are passed through as given, null included.
     */
    public static void postUnequalCursorMessageEvent(Context context, String cancelCursorMessage, String adapterCursorMessage) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("cancel_cursor_message", cancelCursorMessage);
        map.put("adapter_cursor_message", adapterCursorMessage);
        postWithCommonInfoEvent(context, EVENT_UNEQUAL_CURSOR_MESSAGE, map);
    }

    public static void postAdapterCursorCloseMessageEvent(Context context, String adapterCursorCloseMessage) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("adapter_cursor_close_message", adapterCursorCloseMessage);
        postWithCommonInfoEvent(context, EVENT_ADAPTER_CURSOR_CLOSE_MESSAGE, map);
    }

    public static void postDeliverResultCursorCloseMessageEvent(Context context, String deliverResultCursorCloseMessage) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("deliver_result_cursor_close_message", deliverResultCursorCloseMessage);
        postWithCommonInfoEvent(context, EVENT_DELIVER_RESULT_CURSOR_CLOSE_MESSAGE, map);
    }

    /**
     * The only value is the fixed "true"; the event name identifies the case.
     */
    public static void postReversedCursorCloseEvent(Context context) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("reversed_cursor_close", "true");
        postWithCommonInfoEvent(context, EVENT_REVERSED_CURSOR_CLOSE, map);
    }

    public static void postActionBarMenuItemClickEvent(String itemName) {
        Context context = BugleApplication.getAppContext();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("item_name", itemName);
        postWithCommonInfoEvent(context, EVENT_ACTION_BAR_MENU_ITEM_CLICK, map);
    }

    /**
     * postEvent and postWithCommonInfoEvent both forward context, name and map unchanged to
     * AnalyticWrapper.event; the helpers in this class all go through postWithCommonInfoEvent.
     */
    public static void postEvent(Context context, String eventName, HashMap<String, String> map) {
        AnalyticWrapper.event(context, eventName, map);
    }

    public static void postWithCommonInfoEvent(Context context, String eventName, HashMap<String, String> map) {
        AnalyticWrapper.event(context, eventName, map);
    }

    /**
     * The map stays empty, so only the event name and its occurrence are recorded; the two helpers
     * below work the same way.
     */
    public static void postYoutubeLinkEvent() {
        Context context = BugleApplication.getAppContext();
        HashMap<String, String> map = new HashMap<String, String>();
        postWithCommonInfoEvent(context, EVENT_YOUTUBE_LINK, map);
    }

    public static void postOverTwoThemeInstallEvent() {
        Context context = BugleApplication.getAppContext();
        HashMap<String, String> map = new HashMap<String, String>();
        postWithCommonInfoEvent(context, EVENT_OVER_TWO_THEME_INSTALL, map);
    }

    public static void postClickYoutubeLinkEvent() {
        Context context = BugleApplication.getAppContext();
        HashMap<String, String> map = new HashMap<String, String>();
        postWithCommonInfoEvent(context, EVENT_CLICK_YOUTUBE_LINK, map);
    }
}
