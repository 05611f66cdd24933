/*
 * The Application subclass that sets up the process-wide state at start-up. attachBaseContext
 * publishes the singleton early. onCreate then builds the Factory, preferences, fonts, image
 * loader, emoji data and theme, and starts the unread widget service and, when permissions allow,
 * the first sync. As its own lifecycle listener, it tracks the created activities and the number
 * of started ones, which isAppOnForeground and the finishAll methods rely on. The other members
 * hold in-memory settings for screens and fixed ids.
 */
package com.selrorex.onemms;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.common.wallpaper.module.data.AppJsonFileUtil;
import com.common.wallpaper.module.data.WallDataDecoder;
import com.common.wallpaper.module.data.WallpaperThemeInfo;
import com.google.analytics.module.TrackerSingleInstance;
import com.google.android.gms.analytics.Tracker;
import com.lantavel.common.hev.data.EmojiThemeManager;
import com.lantavel.common.imageloader.module.ImageLoaderWrapper;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.selrorex.onemms.theme.data.ThemeManager;
import com.selrorex.onemms.ui.conversationlist.AdsRefreshControl;
import com.selrorex.onemms.util.OsUtil;
import com.uk.co.chrisjenx.calligraphy.FontSet;
import com.selrorex.onemms.util.UnreadWidgetUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The application base: the app-wide context, its preferences and ids, a registry of the live
 * activities, and the start of the parts every screen needs.
 */
public class BugleApplication extends Application implements Application.ActivityLifecycleCallbacks {
    /** Process start time; the emoji data loader logs the time taken from it. */
    public static long time = System.currentTimeMillis();
    /**
     * Defaults to false; no code here reads or writes it.
     */
    public static boolean NEED_RESET_DB = false;
    public static boolean SETTING_CONV_LIST_ADS_DEFAULT = false;
    /**
     * Null until onCreate sets it to the absolute path of the app's files directory.
     */
    public static String DATA_CACHE_PATH;

    private static final String WALLPAPER_PREFS = "wallpaper_config";
    private static final String WALLPAPER_THEME_FILE = "wallpaper_theme_list.json";
    private static final String KEY_LAUNCHED = "pref_key_app_launched";
    /**
     * Passed to the image loader as its disk cache location.
     */
    private static final String IMAGE_CACHE_PATH = "/.messenger/imagecache";
    /**
     * 50 × 1024 × 1024 = 52,428,800 bytes for the image disk cache.
     */
    private static final int IMAGE_DISK_CACHE_SIZE = 50 * 1024 * 1024;

    private static BugleApplication sApplication;
    /**
     * Defaults to an empty string until setSourceId sets it.
     */
    private static String sSourceId = "";

    protected boolean mComposeSlowOptFlag = true;
    protected boolean mOneMessage7Project = false;

    private SharedPreferences mDefaultPref;
    private SharedPreferences mWallPre;
    /**
     * Worked out once in onCreate; it stays true for the whole first process even after the key is
     * saved.
     */
    private boolean mFirstLaunch;
    private AdsRefreshControl mAdLoadControl;
    private WallpaperThemeInfo mWallpaperThemeInfo;
    /**
     * This position and the offset below are held in memory only, so they are lost when the
     * process dies.
     */
    private int mConverListRVLastPosition;
    private int mConverListRVLastOffset;
    /**
     * Started minus stopped activities; it is greater than 0 while any activity is visible.
     */
    private int mStartedActivities;
    /**
     * Activities that have been created and not yet destroyed, in creation order.
     */
    private final List<Activity> mActivities = new ArrayList<Activity>();

    public static BugleApplication getAppContext() {
        // Null before attachBaseContext has run.
        return sApplication;
    }

    public static void setSourceId(String sourceId) {
        sSourceId = sourceId;
    }

    public static String getSourceId() {
        return sSourceId;
    }

    public static boolean isDebugBuild() {
        // Returns false if called before the application is attached.
        return sApplication != null
                && (sApplication.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isRunAutoTest() {
        // True under the UI exerciser monkey or an instrumentation test harness.
        return ActivityManager.isUserAMonkey() || ActivityManager.isRunningInTestHarness();
    }

    public static String getsWallpaperAppId() {
        return "sms_wallpaper";
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The singleton is set here, ahead of onCreate, because Android creates content providers
        // between these two calls, so code running then can already use getAppContext.
        super.attachBaseContext(base);
        sApplication = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
        // The Factory must exist before any call to Factory.get(), including the one at the end of
        // this method.
        Factory.setInstance(new Factory(this));
        // Registering here, before any activity is created, lets the registry and the started
        // count see every activity.
        registerActivityLifecycleCallbacks(this);
        DATA_CACHE_PATH = getFilesDir().getAbsolutePath();
        new File(DATA_CACHE_PATH).mkdirs();
        mDefaultPref = PreferenceManager.getDefaultSharedPreferences(this);
        mWallPre = getSharedPreferences(WALLPAPER_PREFS, MODE_PRIVATE);
        // The flag is read before it is written, so only the process that first writes the key
        // sees true.
        mFirstLaunch = !mDefaultPref.getBoolean(KEY_LAUNCHED, false);
        if (mFirstLaunch) {
            mDefaultPref.edit().putBoolean(KEY_LAUNCHED, true).apply();
        }
        FontSet.get().applyFontScale(this);
        initImageLoader();
        // Emoji data loads on its own thread; the process start time is passed so the load time
        // can be logged.
        EmojiThemeManager.newThreadToSetEmojiArrayData(time);
        // The list of built-in theme files is built before the current theme is loaded.
        ThemeManager.get().initInnerThemeFileNameList();
        ThemeManager.get().loadCurrentTheme();
        UnreadWidgetUtils.startUnreadWidgetService(this);
        // If permissions are missing, the first sync does not start here.
        if (OsUtil.hasRequiredPermissions()) {
            Factory.get().onRequiredPermissionsAcquired();
        }
    }

    /**
     * Readies the image loading that the lists and the GIF chooser use; later calls do nothing.
     */
    public void initImageLoader() {
        // One eighth of the maximum heap; for example, a 256 MiB heap gives a 32 MiB memory cache.
        int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        ImageLoaderWrapper.init(this, memoryCacheSize, 0, 0, IMAGE_DISK_CACHE_SIZE, IMAGE_CACHE_PATH,
                Bitmap.Config.ARGB_8888, new SimpleBitmapDisplayer(), null, null, null);
    }

    public boolean isFirstLaunch() {
        return mFirstLaunch;
    }

    public SharedPreferences getmDefaultPref() {
        return mDefaultPref;
    }

    public SharedPreferences getmWallPre() {
        return mWallPre;
    }

    public Tracker getTracker() {
        return TrackerSingleInstance.get(this);
    }

    /**
     * synchronized so that concurrent first calls still create only one AdsRefreshControl per
     * process.
     */
    public synchronized AdsRefreshControl getmAdLoadControl() {
        if (mAdLoadControl == null) {
            mAdLoadControl = new AdsRefreshControl(this);
        }
        return mAdLoadControl;
    }

    // The ad services are stand-ins: no ad unit id is configured.
    public String getFbAdsId() {
        return "";
    }

    public String getAdmobAdsPopupId() {
        return "";
    }

    public String getAdmobAdsNativeExpressId() {
        return "";
    }

    public String getAdmobAdsBannerId() {
        return "";
    }

    public String getAdmobAdsNativeCustomId() {
        return "";
    }

    public String getThemeAppId() {
        return "sms_theme";
    }

    public String getHotThemeAppId() {
        return "sms_hot_theme";
    }

    public String getNoInstallThemeAppid() {
        return "sms_noinstall_theme";
    }

    public String getEmojiPluginAppId() {
        return "sms_emoji_plugin";
    }

    public boolean isAppOnForeground() {
        // When one activity opens another, the new one starts before the old one stops, so the
        // count does not drop to 0 between screens.
        return mStartedActivities > 0;
    }

    public boolean isWallpaperSmallViewEmpty() {
        // True when the "smallview" value is missing or empty.
        return TextUtils.isEmpty(mWallPre.getString("smallview", ""));
    }

    public boolean isWallpaperTheme() {
        // Defaults to false when the wallpaper preferences have no saved color flag.
        return mWallPre.getBoolean("save_wall_color", false);
    }

    /**
     * The info set in this process, or else the one saved to wallpaper_theme_list.json.
     */
    public WallpaperThemeInfo getWallpaperThemeInfo() {
        if (mWallpaperThemeInfo == null) {
            // The file is read only while the cached value is null, so a null result is read again
            // on the next call.
            mWallpaperThemeInfo = WallDataDecoder.getWallpaperThemeInfo(AppJsonFileUtil.readJson(this, WALLPAPER_THEME_FILE));
        }
        return mWallpaperThemeInfo;
    }

    public void setmWallpaperThemeInfo(WallpaperThemeInfo wallpaperThemeInfo) {
        // Replaces only the in-memory value; the JSON file is not written here.
        mWallpaperThemeInfo = wallpaperThemeInfo;
    }

    public int getConverListRVLastPosition() {
        return mConverListRVLastPosition;
    }

    public void setConverListRVLastPosition(int position) {
        mConverListRVLastPosition = position;
    }

    public int getConverListRVLastOffset() {
        return mConverListRVLastOffset;
    }

    public void setConverListRVLastOffset(int offset) {
        mConverListRVLastOffset = offset;
    }

    public void finishAllActivityForFontSettingActivity() {
        // Closes every tracked activity except those whose class has exactly this fully qualified
        // name.
        finishAllActivityExcept("com.selrorex.onemms.theme.ui.FontSettingActivity");
    }

    public void finishAllActivityForCustomizeLookActivity() {
        finishAllActivityExcept("com.selrorex.onemms.theme.ui.CustomizeLookActivity");
    }

    private void finishAllActivityExcept(String className) {
        // The loop runs over a copy, so changes to the registry while activities finish cannot
        // break the iteration.
        for (Activity activity : new ArrayList<Activity>(mActivities)) {
            if (!activity.getClass().getName().equals(className)) {
                activity.finish();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mActivities.add(activity);
        // Each new activity gets the font scale that onCreate applied to the application.
        FontSet.get().applyFontScale(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Paired with the decrement in onActivityStopped.
        mStartedActivities++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mStartedActivities--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Removal drops the reference, so destroyed activities are not kept in memory.
        mActivities.remove(activity);
    }
}
