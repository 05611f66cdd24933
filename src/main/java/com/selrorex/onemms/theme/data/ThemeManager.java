/*
 * Keeps the app's single current theme, loads and switches it, and tells registered hosts to
 * redraw. The chosen package is saved under "current_theme" in the "theme_config" preferences.
 * loadCurrentTheme restores it and applyTheme replaces it; both release the old theme first and
 * push the primary color and a matching black or white text color to ObjectManager. Drawable and
 * color lookups go to the current theme and return neutral defaults before one is loaded. Themes
 * that need no installed package go through NoInstallThemeApkUtils, whose download results reach a
 * main-thread Handler set up by initNoInstallApkHandle and removed by releaseNoInstallApkHandle.
 */
package com.selrorex.onemms.theme.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.common.bubble.module.data.CustomBubble;
import com.selrorex.onemms.BugleApplication;
import com.selrorex.onemms.code.R;
import com.selrorex.onemms.util.FirebaseEventUtils;
import com.selrorex.onemms.util.LicenceUtils;
import com.selrorex.onemms.util.StatsUtils;
import com.lantavel.common.utilsmodule.SuggestInfoUtils;
import com.network.message.ObjectManager;
import com.sms.common.thememodule.data.SmsThemeInfo;
import com.sms.common.thememodule.view.SmsThemePickerFragment;
import com.theme.common.thememodule.network.NoInstallThemeApkUtils;
import com.theme.common.thememodule.network.NoInstallThemeEventUtils;

import java.util.ArrayList;

/**
 * 用于主题apk和没有主题apk的主题的管理
 */
public class ThemeManager {

    private static final String TAG = ThemeManager.class.getSimpleName();

    /**
     * Created lazily with double-checked locking; volatile publishes the fully built manager to
     * other threads.
     */
    private static volatile ThemeManager sInstance = null;

    private Context mContext;
    private SharedPreferences mPref;
    private AppTheme mCurrentTheme;
    /**
     * Hosts to call on theme changes, in attach order; attachHost keeps each host at most once.
     */
    private ArrayList<ThemeHost> mActiveHosts;

    private NoInstallThemeApkUtils mInnerApkUtils;

    public static ThemeManager get() {
        return getInstance(BugleApplication.getAppContext());
    }

    public static ThemeManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ThemeManager.class) {
                if (sInstance == null) {
                    sInstance = new ThemeManager(context);
                }
            }
        }
        return sInstance;
    }

    private ThemeManager(Context context) {
        mContext = context.getApplicationContext();
        mPref = mContext.getSharedPreferences("theme_config", Context.MODE_PRIVATE);

        mCurrentTheme = null;
        mActiveHosts = new ArrayList<ThemeHost>();

        // The helper is set up once here with the application context and the ".sth" suffix, which
        // setApkSuffix can later change.
        mInnerApkUtils = NoInstallThemeApkUtils.get();
        mInnerApkUtils.initContext(mContext);
        mInnerApkUtils.setApkSuffix(".sth");
    }


    /**
     * Set by initNoInstallApkHandle and null again after destroyNoInstallApkHandle.
     */
    private Handler mHandler;

    //下载结果的消息类型
    private static final int MSG_DOWNLOAD_COMPLETE = 2000;
    private static final int MSG_DOWNLOAD_FAILED = 4000;

    /**
     * 初始化UI处理Handler
     *
     * @param activityContext 用于弹出提示和对话框的上下文
     */
    public void initNoInstallApkHandle(final Context activityContext) {
        // Dropping the previous handler first removes its pending download messages, so a result
        // is not shown through an older context.
        destroyNoInstallApkHandle();
        // Messages run on the main looper, so the toast and the dialog are shown on the UI thread
        // whatever thread sends the result.
        mHandler = new Handler(mContext.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        case MSG_DOWNLOAD_COMPLETE:
                            Toast.makeText(activityContext, R.string.toast_msg_download_success, Toast.LENGTH_SHORT).show();
                            return true;
                        case MSG_DOWNLOAD_FAILED:
                            NoInstallThemeApkUtils.get().showDownloadFailedDialog(activityContext);
                            return true;
                        default:
                            return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        });
        setUIHandler(mHandler);
    }

    public void releaseNoInstallApkHandle() {
        destroyNoInstallApkHandle();
    }

    /**
     * Does nothing when no handler is set, so a second call has no effect; otherwise it also
     * clears the helper's handler.
     */
    private void destroyNoInstallApkHandle() {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_DOWNLOAD_COMPLETE);
            mHandler.removeMessages(MSG_DOWNLOAD_FAILED);
            mHandler = null;
            mInnerApkUtils.setUIHandler(null);
        }
    }

    /**
     * Unlike applyTheme, this neither notifies hosts nor writes the preference; with nothing saved
     * it loads AppTheme.getDefaultThemePkg().
     */
    public void loadCurrentTheme() {
        if (mCurrentTheme != null) {
            mCurrentTheme.resetCustomElement();
            mCurrentTheme.release();
        }

        String pkgName = mPref.getString("current_theme", AppTheme.getDefaultThemePkg());
        mCurrentTheme = AppTheme.createTheme(mContext, pkgName);
        mCurrentTheme.loadTheme();
        int color = getColor("onemmstheme_primary_color");
        ObjectManager.getInstance().setAppThemeColor(color);
        int textColor = getMatchTextColor(color);
        ObjectManager.getInstance().setAppThemeTextColor(textColor);
    }

    /**
     * True only when a package other than the "-1" marker is saved and its resources can be
     * loaded, so a saved theme whose package is gone counts as not set.
     */
    public boolean hasSetTheme(){
        boolean isSetTheme = false;
        String formatPkgName = mPref.getString("current_theme", "-1");
        if(!formatPkgName.equals("-1")){
            String pkgName = ThemeUtils.getThemePkg(formatPkgName);
            Resources pkgResources = ThemeUtils.getPkgResources(mContext, pkgName);
            if(pkgResources != null){
                isSetTheme = true;
            }
        }
        return isSetTheme;
    }

    /**
     * Hosts are updated even when the result is false. The package is saved only if the created
     * theme reports the requested package as its format name, so a theme created under another
     * name is shown but not stored.
     */
    public boolean applyTheme(String pkgName) {
        if (mCurrentTheme != null) {
            mCurrentTheme.resetCustomElement();
            mCurrentTheme.release();
        }

        mCurrentTheme = AppTheme.createTheme(mContext, pkgName);
        mCurrentTheme.loadTheme();
        int color = getColor("onemmstheme_primary_color");
        ObjectManager.getInstance().setAppThemeColor(color);
        int textColor = getMatchTextColor(color);
        ObjectManager.getInstance().setAppThemeTextColor(textColor);
        System.gc();
        updateThemeHost();
        if (mCurrentTheme.getFormatPkgName().equals(pkgName)) {
            // commit writes synchronously, so the choice is on disk before true is returned.
            mPref.edit().putString("current_theme", pkgName).commit();
            return true;
        }
        return false;
    }

    public void clearDrawableAndColorCache() {
        if (mCurrentTheme != null) {
            mCurrentTheme.clearDrawableAndColorCache();
        }
    }

    public void updateUIWithCurrentTheme() {
        updateThemeHost();
    }

    /**
     * Ignored while no theme is loaded; otherwise hosts redraw with the new custom elements.
     */
    public void applyCustomElements(String[] resNameList, String[] resPathList) {
        if (mCurrentTheme != null) {
            mCurrentTheme.applyCustomElement(resNameList, resPathList);
            updateThemeHost();
        }
    }

    public void resetCustomElement() {
        if (mCurrentTheme != null) {
            mCurrentTheme.resetCustomElement();
        }
    }

    /**
     * This getter and those below return a neutral value (null, 0, the app package, "", false)
     * while no theme is loaded.
     */
    public Drawable getDrawable(String resName) {
        return mCurrentTheme == null ? null : mCurrentTheme.getDrawable(resName);
    }

    public Drawable getDrawableWithState(String resName) {
        return mCurrentTheme == null ? null : mCurrentTheme.getDrawableWithState(resName);
    }

    public Drawable getDrawableWithColor(String resName, int resColor) {
        return mCurrentTheme == null ? null : mCurrentTheme.getDrawableWithColor(resName, resColor);
    }

    public int getColor(String resName) {
        return mCurrentTheme == null ? 0 : mCurrentTheme.getColor(resName);
    }

    public String getCurrentThemePkg() {
        return mCurrentTheme == null ? mContext.getPackageName() : mCurrentTheme.getFormatPkgName();
    }

    public String getResPrefix() {
        return mCurrentTheme == null ? "" : mCurrentTheme.getResPrefix();
    }

    public int getCurrentThemeType() {
        return mCurrentTheme == null ? 0 : mCurrentTheme.getType();
    }

    public boolean isCurrentIosStyle() {
        return mCurrentTheme == null ? false : mCurrentTheme.isIosStyle();
    }

    public boolean isCurrentConvAvatarAlignBottom() {
        return mCurrentTheme == null ? false : mCurrentTheme.isConvAvatarAlignBottom();
    }

    public boolean isCurrentPopupHideAvatar() {
        return mCurrentTheme == null ? false : mCurrentTheme.isPopupHideAvatar();
    }

    /**
     * Removing first keeps one entry per host and moves a re-attached host to the end of the
     * notify order.
     */
    public void attachHost(ThemeHost host) {
        mActiveHosts.remove(host);
        mActiveHosts.add(host);
    }

    public void detachHost(ThemeHost host) {
        mActiveHosts.remove(host);
    }

    /**
     * 获取内建主题的主题列表
     */
    public ArrayList<AppTheme> getInternalThemeList() {
        ArrayList<AppTheme> themeList = new ArrayList<AppTheme>();

        final String pkgName = mContext.getPackageName();
        final Resources res = mContext.getResources();
        // The list comes from the "internal_theme_list" array resource, looked up by name. The
        // resource must exist, because getIdentifier gives 0 when it is absent and
        // obtainTypedArray throws for id 0.
        int smsInternalThemeListArrayId = mContext.getResources().getIdentifier(
                "internal_theme_list", "array", pkgName);

        TypedArray ta = res.obtainTypedArray(smsInternalThemeListArrayId);
        int len = ta.length();
        for (int i = 0; i < len; i++) {
            // A package that fails to become a theme is logged and skipped, so the list holds only
            // the themes that were created.
            try {
                String defaultSmsThemePkg = ta.getString(i);
                AppTheme smsTheme = AppTheme.createTheme(mContext, defaultSmsThemePkg);
                Log.i(TAG, "found a internal theme: " + smsTheme.toString());
                themeList.add(smsTheme);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // recycle hands the TypedArray back to the framework; it must not be read after this.
        ta.recycle();

        return themeList;
    }

    /**
     * Hosts are called in attach order on the calling thread; null entries are skipped.
     */
    public void updateThemeHost() {
        for (ThemeHost host : mActiveHosts) {
            if (host != null) {
                host.onApplyTheme();
            }
        }
    }

    public static interface ThemeHost {
        void onApplyTheme();
    }

    /**
     * Null when no theme or no custom theme is loaded.
     */
    public CustomBubble.CustomBubbleCallback getCustomBubbleCallback() {
        return mCurrentTheme == null || mCurrentTheme.getmCustomTheme() == null ? null : mCurrentTheme.getmCustomTheme().getCustomBubbleCallback();
    }

    //无需安装apk主题相关控制
    public void initInnerThemeFileNameList() {
        mInnerApkUtils.initNoInstallApkThemeFile();
    }

    /**
     * A null handler is ignored here; only destroyNoInstallApkHandle clears the helper's handler.
     */
    public void setUIHandler(Handler handler) {
        if (handler != null) {
            mInnerApkUtils.setUIHandler(handler);
        }
    }


    public boolean checkThemeIsExist(String themeFileName) {
        return mInnerApkUtils.isApkExist(themeFileName);
    }

    public boolean isInnerTheme(String pkgName) {
        return (mInnerApkUtils.isNoInstallApkTheme(pkgName));
    }


    public void updateNoInstallThemeNameList() {
        mInnerApkUtils.updateNoInstallFileNameList();
    }


    public Resources getNoInstallThemeRes(Context context, String pkgName) {
        return mInnerApkUtils.getPluginResources(context, pkgName);
    }


    public void showDownloadConfirmDialog(Context context, String themePkg,
                                          String downloadUrl, String previewUrl,
                                          String dialogTitle) {
        mInnerApkUtils.showDownloadConfirmDialog(context, themePkg, downloadUrl,
                previewUrl, dialogTitle);
    }

    public void setApkSuffix(String apkSuffix) {
        mInnerApkUtils.setApkSuffix(apkSuffix);
    }

    /**
     * Handles a picker click in one of three ways. For a theme that needs no install, the file
     * list is refreshed and the file is looked up by the last dot segment of the package. A
     * missing file leads to a download confirm dialog when the info asks for confirmation; an
     * existing one is applied, after a licence check for VIP themes. Other themes are applied if
     * their package is installed or listed in internalPkgList; otherwise
     * SuggestInfoUtils.goToInstallApk is started.
     */
    public void themeItemClick(Context context, SmsThemeInfo smsThemeInfo, SmsThemePickerFragment smsThemePickerFragment,
                               String sourceId, ArrayList<SmsThemeInfo> internalPkgList, SharedPreferences pref) {
        String themeFullPackage = smsThemeInfo.mPkg;
        String themePackage = SuggestInfoUtils.getPkgNameFromInstallSource(themeFullPackage);
        String dstPkg = null;
        String launchPkg = null;

        // For example "a.b.blue" gives "blue"; with no dot, lastIndexOf returns -1 and the whole
        // string is kept.
        final String themeName = themeFullPackage.substring(themeFullPackage.lastIndexOf(".") + 1);

        if (isInnerTheme(themeFullPackage)) {
            updateNoInstallThemeNameList();        //更新内置主题apk文件名列表
            if (!checkThemeIsExist(themeName)) {   //apk文件不存在
                //主题未安装的点击“安装”
                NoInstallThemeEventUtils.onEventNoInstallApkThemeClickInstall(context, "click_install", themeFullPackage);
                // Unless the value is "yes" in any case, nothing happens after the logged event.
                if (smsThemeInfo.mConfirmDownload.equalsIgnoreCase("yes")) {
                    final String dialogTitle;
                    if (smsThemeInfo.mVipTheme.equalsIgnoreCase("yes")) {
                        dialogTitle = context.getResources().getString(R.string.download_confirm_dialog_vip_theme_title_text);
                    } else {
                        dialogTitle = context.getResources().getString(R.string.download_confirm_dialog_common_theme_title_text);
                    }

                    showDownloadConfirmDialog(context, themeFullPackage, smsThemeInfo.mUrl, smsThemeInfo.mSmallPreview, dialogTitle);
                }
            } else {
                NoInstallThemeEventUtils.onEventNoInstallApkThemeClickApply(context, "click_apply", themeFullPackage);
                if (smsThemeInfo.mVipTheme.equalsIgnoreCase("yes")) {
                    // The VIP theme is applied only when goToInstallLicenceApk returns true;
                    // otherwise launchPkg stays null.
                    if (LicenceUtils.goToInstallLicenceApk(context)) {
                        //根据限制提示是否需要弹出安装授权码apk框，成功安装apk后更新授权状态成功才可以应用
                        applyTheme(smsThemePickerFragment, themeFullPackage, pref);
                        launchPkg = themePackage;
                    }
                } else {
                    applyTheme(smsThemePickerFragment, themeFullPackage, pref);
                    launchPkg = themePackage;
                }
            }
        } else {
            // 尝试链接启动主题或者是应用程序
            final boolean isApkInstalled = SuggestInfoUtils.isApkInstalled(context,
                    themePackage);
            if (!isApkInstalled && !isInternalTheme(internalPkgList, themeFullPackage)) {
                SuggestInfoUtils.goToInstallApk(context, themeFullPackage,
                        context.getPackageName(), sourceId);
                // dstPkg marks a hand-off to install and launchPkg marks an applied theme;
                // whichever is not set stays null in the events below.
                dstPkg = themePackage;
            } else {
                applyTheme(smsThemePickerFragment, themeFullPackage, pref);
                launchPkg = themePackage;
            }
        }

        // 发送日志事件，主题使用事件发送
        FirebaseEventUtils.postThemeListClickEvent(themePackage, dstPkg, launchPkg);
        StatsUtils.postThemeListClickEvent(themePackage, dstPkg, launchPkg);

    }

    /**
     * Matches the full package against each info's mPkg; a null list or an empty package gives
     * false.
     */
    private boolean isInternalTheme(ArrayList<SmsThemeInfo> internalPkgList, String themeFullPackage) {
        if (internalPkgList == null) {
            return false;
        }
        if (!TextUtils.isEmpty(themeFullPackage)) {
            for (int i = 0; i < internalPkgList.size(); i++) {
                if (themeFullPackage.equals(internalPkgList.get(i).mPkg)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Wallpaper settings are cleared before applying. The fragment gets getCurrentThemePkg, which
     * can differ from the requested package when the theme was created under another name.
     */
    private void applyTheme(SmsThemePickerFragment smsThemePickerFragment, String themeFullPackage, SharedPreferences pref) {
        setWallpaperConfigNull(pref);
        applyTheme(themeFullPackage);
        smsThemePickerFragment.setCurrentTheme(getCurrentThemePkg());
    }

    /**
     * 系统皮肤切换的时候，需要恢复由系统背景皮肤换成壁纸皮肤的时候定义的默认值
     */
    private void setWallpaperConfigNull(SharedPreferences pref) {
        // Each put is committed on its own, so this makes three synchronous writes.
        pref.edit().putString("package", "").commit();
        pref.edit().putString("smallview", "").commit();
        pref.edit().putBoolean("save_wall_color", false).commit();
    }

    /**
     * Picks black or white text from the weighted brightness 0.299R + 0.587G + 0.114B of the
     * color, ignoring alpha. For 0xFF3F51B5, R=63, G=81 and B=181 give about 18.8 + 47.5 + 20.6 =
     * 87.0. That is below 128, so white 0xFFFFFFFF is returned; a brightness of 128 or more gives
     * black.
     */
    private int getMatchTextColor(int color){
        int textColor = 0;
        // Masking before the shift keeps each channel in 0..255, even when the alpha byte makes
        // the int negative.
        int r = (color & 0x00FF0000) >> 16;
        int g = (color & 0x0000FF00) >> 8;
        int b = (color & 0x000000FF);
        if((0.299 * r + 0.587 * g + 0.114 * b) < 128){
            textColor = 0xFFFFFFFF;
        } else {
            textColor = 0xFF000000;
        }
        return textColor;
    }
}
