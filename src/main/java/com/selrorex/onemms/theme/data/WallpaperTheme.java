/*
 * A singleton that supplies colors and drawables, choosing between wallpaper-theme colors and the
 * current theme through ThemeManager. The wallpaper colors are copied as strings into a map at
 * construction. They are re-read lazily on the next private getColor call after
 * setmReInitMap(true). Each public getter checks whether the app is in wallpaper-theme mode, and
 * on any exception falls back to ThemeManager with the fallback key. In wallpaper mode, drawables
 * come from FallbackTheme and are tinted with a map color where asked.
 */
package com.selrorex.onemms.theme.data;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.common.wallpaper.module.data.WallpaperThemeInfo;
import com.selrorex.onemms.BugleApplication;

import java.util.HashMap;

public class WallpaperTheme {

    /**
     * 单例类对象
     */
    private static WallpaperTheme sInstance = null;

    /**
     * 上下文对象
     */
    private Context mContext;

    /**
     * 存储主题map
     */
    private HashMap<String, String> mWallpaperThemeMap;


    /**
     * 是否重新初始化Map
     */
    private boolean mReInitMap = false;

    /**
     * Only marks the map stale; it is rebuilt on the next private getColor(String) call, not here.
     */
    public void setmReInitMap(boolean mReInitMap) {
        this.mReInitMap = mReInitMap;
    }

    /**
     * 获取单例对象
     */
    public static WallpaperTheme get() {
        // Always passes the application context to getInstance.
        return getInstance(BugleApplication.getAppContext());
    }

    /**
     * 根据上下文获取单例对象
     */
    public static WallpaperTheme getInstance(Context ctx) {
        // Only the context of the first call is kept; later contexts are ignored.
        if (sInstance == null) {
            synchronized (WallpaperTheme.class) {
                if (sInstance == null) {
                    sInstance = new WallpaperTheme(ctx);
                }
            }
        }

        return sInstance;
    }

    /**
     * 构造方法
     */
    public WallpaperTheme(Context context) {
        mContext = context;
        setWallpaperThemeMapValue();
    }

    /**
     * 设置初始化map的值
     */
    private void setWallpaperThemeMapValue() {
        // Wallpaper info is read from the application, not from mContext.
        WallpaperThemeInfo wallpaperThemeInfo = BugleApplication.getAppContext().getWallpaperThemeInfo();

        if (mWallpaperThemeMap == null) {
            mWallpaperThemeMap = new HashMap<String, String>();
        } else {
            // The map is cleared so that, if the info is now null, stale colors don't survive and
            // lookups find no keys.
            mWallpaperThemeMap.clear();
        }

        // Values are color strings handed to Color.parseColor as they stand, and any entry may be
        // null.
        if (wallpaperThemeInfo != null) {
            mWallpaperThemeMap.put("action_bar_icon_color", wallpaperThemeInfo.getmActionBarIconColor());
            mWallpaperThemeMap.put("action_bar_text_color", wallpaperThemeInfo.getmActionBarTextColor());
            mWallpaperThemeMap.put("list_drvider", wallpaperThemeInfo.getmListDrvider());
            mWallpaperThemeMap.put("pressed_bk", wallpaperThemeInfo.getmPressedBk());
            mWallpaperThemeMap.put("sub_text_color", wallpaperThemeInfo.getmSubTextColor());
            mWallpaperThemeMap.put("text_color", wallpaperThemeInfo.getmTextColor());
            mWallpaperThemeMap.put("title_text_color", wallpaperThemeInfo.getmTitleTextColor());
            mWallpaperThemeMap.put("type", wallpaperThemeInfo.getmType());
        }
    }

    /**
     * In wallpaper mode, the FallbackTheme shape is tinted by bitmap rendering, since orgWithL is
     * true, on every OS version. Otherwise the ThemeManager drawable is returned untinted.
     */
    public Drawable getDrawable(String wallpaperThemeKey, String fallbackThemeKey) {
        Drawable drawable = null;

        try {
            // 判断使用显示壁纸主题
            if (BugleApplication.getAppContext().isWallpaperTheme()) {

                // 从Fallback主题包中获取整体形状
                drawable = FallbackTheme.get().getDrawable(fallbackThemeKey);

                // 用壁纸主题颜色填充整体形状
                drawable = ThemeUtils.composeTintedDrawable(drawable, getColor(wallpaperThemeKey), true);
            } else {
                // 从当前主题获取整体形状
                drawable = ThemeManager.get().getDrawable(fallbackThemeKey);
            }
        } catch (Exception e) {
            // Any failure, including an unparsable or missing wallpaper color, switches to the
            // current theme's drawable.
            e.printStackTrace();
            // 捕获异常，从当前主题获取样式
            drawable = ThemeManager.get().getDrawable(fallbackThemeKey);
        }

        return drawable;
    }

    /**
     * In wallpaper mode this is a plain ColorDrawable of the map color, not a shaped drawable.
     */
    public Drawable getColorDrawable(String wallpaperThemeKey, String fallbackThemeKey) {
        Drawable colorDrawable = null;

        try {
            // 判断使用显示壁纸主题
            if (BugleApplication.getAppContext().isWallpaperTheme()) {
                colorDrawable = new ColorDrawable(getColor(wallpaperThemeKey));
            } else {
                // 从当前主题获取彩色的Drawable
                colorDrawable = ThemeManager.get().getDrawable(fallbackThemeKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 捕获异常，从当前主题获取样式
            colorDrawable = ThemeManager.get().getDrawable(fallbackThemeKey);
        }

        return colorDrawable;
    }

    /**
     * FallbackTheme is used only when wallpaper mode is on and the small view is not empty. No
     * wallpaper color is applied.
     */
    public Drawable getFallbackDrawable(String key) {
        Drawable drawable = null;

        try {
            // 判断使用显示壁纸主题
            if (BugleApplication.getAppContext().isWallpaperTheme() && !BugleApplication.getAppContext().isWallpaperSmallViewEmpty()) {
                // 从Fallback主题包中获取整体形状
                drawable = FallbackTheme.get().getDrawable(key);
            } else {
                // 从当前主题获取整体形状
                drawable = ThemeManager.get().getDrawable(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 捕获异常，从当前主题获取样式
            drawable = ThemeManager.get().getDrawable(key);
        }

        return drawable;
    }

    /**
     * Same selection as getFallbackDrawable, returning a color instead.
     */
    public int getFallbackColor(String key) {
        int color = 0;

        try {
            // 判断使用显示壁纸主题
            if (BugleApplication.getAppContext().isWallpaperTheme() && !BugleApplication.getAppContext().isWallpaperSmallViewEmpty()) {
                // 从Fallback主题包中获取颜色
                color = FallbackTheme.get().getColor(key);
            } else {
                // 从当前主题获取颜色
                color = ThemeManager.get().getColor(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 捕获异常，从当前主题获取颜色
            color = ThemeManager.get().getColor(key);
        }

        return color;
    }

    private int getColor(String key) {
        if (mReInitMap) {
            setWallpaperThemeMapValue();
            mReInitMap = false;
        }
        // A missing key passes null, which Color.parseColor does not accept, so it throws. The
        // public getters catch this and fall back.
        return Color.parseColor(mWallpaperThemeMap.get(key));
    }

    /**
     * In wallpaper mode, only wallpaperThemeKey is read; otherwise only fallbackThemeKey is.
     */
    public int getColor(String wallpaperThemeKey, String fallbackThemeKey) {
        int color = 0;

        try {
            if (BugleApplication.getAppContext().isWallpaperTheme()) {
                color = getColor(wallpaperThemeKey);
            } else {
                // 从当前主题获取颜色
                color = ThemeManager.get().getColor(fallbackThemeKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 捕获异常，从当前主题获取颜色
            color = ThemeManager.get().getColor(fallbackThemeKey);
        }

        return color;
    }

    public int getColorWithPressState(String key, int beforeColor) {
        int color = 0;

        try {
            // 判断使用显示壁纸主题
            if (BugleApplication.getAppContext().isWallpaperTheme()) {

                // 设置按压效果后的颜色
                color = ThemeUtils.blendColorByShadow(beforeColor, 0xE6, 0x78);
            } else {
                color = ThemeManager.get().getColor(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 捕获异常，从当前主题获取颜色
            color = ThemeManager.get().getColor(key);
        }

        return color;
    }

    /**
     * Unlike the other getters, this one checks only that wallpaper info exists, not wallpaper
     * mode. It returns white on failure rather than a theme color.
     */
    public int getDefaultWhiteColor(String key) {
        int result = Color.WHITE;

        try {
            if (BugleApplication.getAppContext().getWallpaperThemeInfo() != null) {
                result = getColor(key);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        return result;
    }

}
