package com.selrorex.net.messenger;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;

/**
 * Robolectric makes this application instead of the manifest's for every test. Each test is a new
 * process of the app, so the app's singletons of the previous test are dropped first.
 */
public class TestMmsApp extends MmsApp {
    private static final String[][] SINGLETONS = {
            {"com.selrorex.onemms.theme.data.ThemeManager", "sInstance"},
            {"com.selrorex.onemms.theme.data.InternalTheme", "sInstance"},
            {"com.selrorex.onemms.theme.data.WallpaperTheme", "sInstance"},
            {"com.selrorex.onemms.theme.data.AppTheme", "sDefaultPkg"},
            {"com.theme.common.thememodule.network.NoInstallThemeApkUtils", "sInstance"},
            {"com.network.message.ObjectManager", "sObjectManager"},
            {"com.selrorex.onemms.ui.ConversationListDrawables", "sInstance"},
            // The avatar's paths lie in each run's own files folder.
            {"com.selrorex.onemms.datamodel.CustomUserProvider", "sAvatarPath"},
            {"com.selrorex.onemms.datamodel.CustomUserProvider", "sAvatarTmpFilePath"},
    };

    @Override
    protected void attachBaseContext(Context base) {
        resetSingletons();
        super.attachBaseContext(base);
    }

    public static void resetSingletons() {
        for (String[] singleton : SINGLETONS) {
            try {
                Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        try {
            Field drafts = Class.forName("com.selrorex.onemms.datamodel.data.DraftMessageData").getDeclaredField("sDrafts");
            drafts.setAccessible(true);
            ((java.util.Map<?, ?>) drafts.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
    }
}
