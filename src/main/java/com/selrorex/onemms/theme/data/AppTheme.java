/*
 * Resolves named theme elements to drawables and colors, either from the app's own resources or
 * from an external theme package. The static factory reads an integer type resource to choose a
 * color-based or rich subclass, and it falls back to the default theme when a package is not
 * installed. Lookups check a per-instance cache first, then the subclass's getDrawableImpl, then a
 * fallback theme, and colors are derived from those drawables. User overrides live in a Custom
 * object: loadTheme reads it, applyCustomElement and resetCustomElement update it, and release
 * clears it together with both caches.
 */
package com.selrorex.onemms.theme.data;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.selrorex.onemms.BugleApplication;

import java.util.HashMap;

public abstract class AppTheme {
    /**
     * Computed lazily from the app's package name on first use and reused afterwards.
     */
    private static String sDefaultPkg = null;
    public static String getDefaultThemePkg() {
        if (sDefaultPkg == null) {
            sDefaultPkg = ThemeUtils.assembleInternalThemePkg("default",
                    BugleApplication.getAppContext().getPackageName());
        }
        return sDefaultPkg;
    }

    public abstract int getType();

    protected final Context mContext;

    protected final String mPkgName;
    /**
     * Identifier the theme was created with; the package name and the internal resource prefix
     * below are both derived from it.
     */
    protected final String mFormatPkgName;
    protected final String mResPrefix;

    protected final Resources mResources;
    /**
     * Keyed by element name. Entries may hold null, so lookups test containsKey rather than
     * relying on get returning null.
     */
    private HashMap<String, Drawable> mDrawableCache;
    private HashMap<String, Integer> mColorCache;

    protected final String mThemeName;
    protected final String mPreviewRes;
    private boolean mIsIosStyle;
    private boolean mIsConvAvatarAlignBottom;
    private boolean mIsPopupHideAvatar;
    private boolean mIsNewTheme;
    protected Custom mCustomTheme;
    protected final boolean mIsInstalled;

    /**
     * An exact match on the default package returns a ColorTheme without an install check.
     * Otherwise type 0 builds a ColorTheme and any other type builds a RichTheme. If that theme is
     * not installed, it is released and replaced by the default ColorTheme, so an uninstalled
     * package is not handed back.
     */
    public static AppTheme createTheme(Context context, String formatPkgName) {
        AppTheme theme;
        if(getDefaultThemePkg().equals(formatPkgName)) {
            theme = new ColorTheme(context, getDefaultThemePkg());
        } else {
            int type = getThemeTypeFromPkg(context, formatPkgName, 0);
            if (type == 0) {
                theme = new ColorTheme(context, formatPkgName);
            } else {
                theme = new RichTheme(context, formatPkgName);
            }
            if (!theme.isInstalled()) {
                theme.release();
                theme = new ColorTheme(context, AppTheme.getDefaultThemePkg());
            }
        }
        return theme;
    }

    /**
     * Reads the prefixed "onemmstheme_type" integer from the theme package's resources. If the
     * format name yields no package name, def comes back unchanged.
     */
    private static int getThemeTypeFromPkg(Context context, String formatPkgName, int def) {
        String pkgName = ThemeUtils.getThemePkg(formatPkgName);
        if (!TextUtils.isEmpty(pkgName)) {
            String resPrefix = ThemeUtils.getInternalThemePrefix(formatPkgName);
            Resources resources = ThemeUtils.getPkgResources(context, pkgName);
            def = ThemeUtils.getIntFromRes(resources,
                    ThemeUtils.assembleInternalThemeRes("onemmstheme_type", resPrefix),
                    pkgName, def);
        }
        return def;
    }
    /**
     * mPkgName and mResPrefix must be assigned before isDefaultTheme, getThemeResources and
     * getElementWithPrefix run, because those calls read them. A null Resources marks the theme as
     * uninstalled.
     */
    public AppTheme(Context context, String formatPkg) {
        if (TextUtils.isEmpty(formatPkg)) {
            formatPkg = getDefaultThemePkg();
        }
        mContext = context;
        mFormatPkgName = formatPkg;
        mPkgName = ThemeUtils.getThemePkg(formatPkg);
        mResPrefix = ThemeUtils.getInternalThemePrefix(formatPkg);

        // resource
        if (isDefaultTheme()) {
            mResources = mContext.getResources();
        } else {
            mResources = getThemeResources();
        }

        // Set before the install check, so even an uninstalled theme reports a preview resource
        // name.
        mPreviewRes = getElementWithPrefix(ThemeElement.PREVIEW_LIST[0]);
        if (mResources == null) {
            // theme package is not installed
            mIsInstalled = false;
            mThemeName = "uninstall";
            mIsIosStyle = false;
            mIsConvAvatarAlignBottom = false;
            mIsPopupHideAvatar = false;
            mIsNewTheme = false;
        } else {
            mIsInstalled = true;

            mThemeName = ThemeUtils.getStringFromRes(mResources,
                    getElementWithPrefix(ThemeElement.NAME_LIST[0]), mPkgName, null);

            // Each flag counts as true only when the resource value is exactly 1; a value of 2 or
            // a missing resource (default 0) gives false.
            int theme = ThemeUtils.getIntFromRes(mResources,
                    getElementWithPrefix("onemmstheme_ios_style"), mPkgName, 0);
            mIsIosStyle = (1 == theme);

            theme = ThemeUtils.getIntFromRes(mResources,
                    getElementWithPrefix("onemmstheme_conv_avatar_align_bottom"), mPkgName, 0);
            mIsConvAvatarAlignBottom = (1 == theme);

            theme = ThemeUtils.getIntFromRes(mResources,
                    getElementWithPrefix("onemmstheme_popup_hide_avatar"), mPkgName, 0);
            mIsPopupHideAvatar = (1 == theme);

            theme = ThemeUtils.getIntFromRes(mResources,
                    getElementWithPrefix("onemmstheme_new"), mPkgName, 0);
            mIsNewTheme = (1 == theme);
        }

        // custom theme settings.
        mCustomTheme = new Custom(context);

        mDrawableCache = new HashMap<String, Drawable>();
        mColorCache = new HashMap<String, Integer>();
    }

    public Custom getmCustomTheme(){
        return mCustomTheme;
    }

    public final boolean isIosStyle() {
        return mIsIosStyle;
    }

    public final boolean isConvAvatarAlignBottom() {
        return mIsConvAvatarAlignBottom;
    }

    public final boolean isPopupHideAvatar() {
        return mIsPopupHideAvatar ;
    }

    /**
     * On a miss, this goes through getDrawable, so the drawable cache is filled too. The color
     * cache is kept separately, and clearDrawableAndColorCache empties both.
     */
    public final int getColor(String element) {
        int color;
        Integer colorInt = mColorCache.get(element);
        if (colorInt != null &&
            mColorCache.containsKey(element)) {
            color = colorInt.intValue();
        } else {
            color = ThemeUtils.getColorFromDrawable(getDrawable(element));
            colorInt = new Integer(color);
            mColorCache.put(element, colorInt);
        }
        return color;
    }

    /**
     * An uninstalled theme returns null without touching the cache. The custom drawable is handed
     * to the subclass, which decides whether it takes precedence. A null from the subclass falls
     * back to FallbackTheme, and that result is cached even when it is null.
     */
    public final Drawable getDrawable(String element) {
        Drawable result = null;
        if (!isInstalled()) {
            return null;
        }

        if (mDrawableCache.containsKey(element)) {
            result = mDrawableCache.get(element);
        } else {
            Drawable customDrawable = mCustomTheme.getDrawable(element);
            result = getDrawableImpl(element, customDrawable);
            if (result != null) {
                mDrawableCache.put(element, result);
            } else {
                result = FallbackTheme.get().getDrawable(element);
                mDrawableCache.put(element, result);
            }
        }

        return  result;
    }

    public final Drawable getDrawableWithState(String element) {
        Drawable sourceDrawable = getDrawable(element);
        if(sourceDrawable == null){
            return null;
        }
        // The cached drawable is cloned so that the color filter does not alter the instance that
        // getDrawable shares.
        Drawable result = ThemeUtils.cloneDrawableWithState(mContext,sourceDrawable);
        int nDefaultColor = getTintedElementColor(element);
        // A tint color of 0 means no filter is applied.
        if (nDefaultColor != 0) {
            result.setColorFilter(nDefaultColor, PorterDuff.Mode.SRC_ATOP);
        }
        return result;
    }

    protected abstract Drawable getDrawableImpl(
            String element, Drawable customDrawable);

    /**
     * This shares mDrawableCache with getDrawable, so the color only matters on the first load of
     * an element that has no theme drawable. Later calls with a different color, or calls after
     * getDrawable has cached the element, return the cached drawable. Custom drawables are not
     * consulted here.
     */
    public final Drawable getDrawableWithColor(String element, int color) {
        Drawable result = null;
        if (!isInstalled()) {
            return null;
        }

        if (mDrawableCache.containsKey(element)) {
            result = mDrawableCache.get(element);
        } else {
            result = getDrawableImpl(element, null);
            if (result != null) {
                mDrawableCache.put(element, result);
            } else {
                result = ThemeUtils.composeTintedDrawable(
                        FallbackTheme.get().getDrawable(element), color, true);
                mDrawableCache.put(element, result);
            }
        }

        return  result;
    }

    protected abstract int getTintedElementColor(String element);

    /**
     * All pairs are saved first, then each key is announced; value is indexed alongside key, so it
     * must be at least as long.
     */
    public final void applyCustomElement(String[] key, String[] value) {
        mCustomTheme.saveElement(key, value);

        for (int i = 0; i < key.length; i++) {
            onApplyCustomElement(key[i], value[i]);
        }
    }


    /**
     * Custom settings are cleared first, so the avatar flag can be restored from the theme's own
     * resources before subclasses reset their state.
     */
    public final void resetCustomElement() {
        mCustomTheme.resetElement();

        onCleanCustomElement("onemmstheme_conv_avatar_align_bottom");
        onResetCustomElementImpl();
    }

    /**
     * The flag is re-read from Custom, where saveElement has already stored it, with the current
     * flag as the default. The raw value is only forwarded to the subclass hook.
     */
    private void onApplyCustomElement(String key, String value) {
        if ("onemmstheme_conv_avatar_align_bottom".equals(key)) {
            int theme = mIsConvAvatarAlignBottom ? 1 : 0;
            theme = mCustomTheme.getInt("onemmstheme_conv_avatar_align_bottom", theme);
            mIsConvAvatarAlignBottom = (1 == theme);
        }

        onApplyCustomElementImpl(key, value);
    }

    protected void onApplyCustomElementImpl(String key, String value) {
    }

    /**
     * Restores a flag to the theme's resource value after its custom override has been removed.
     */
    private void onCleanCustomElement(String key) {
        if ("onemmstheme_conv_avatar_align_bottom" == key) {
            int theme = ThemeUtils.getIntFromRes(mResources,
                    getElementWithPrefix("onemmstheme_conv_avatar_align_bottom"), mPkgName, 0);
            mIsConvAvatarAlignBottom = (1 == theme);
        }

        onCleanCustomElementImpl(key);
    }

    protected void onCleanCustomElementImpl(String key) {
    }

    protected void onResetCustomElementImpl() {

    }

    public String getPkgName() {
        return mPkgName;
    }

    public String getFormatPkgName() {
        return mFormatPkgName;
    }

    public String getResPrefix() {
        return mResPrefix;
    }

    public String getThemeName() {
        return mThemeName;
    }

    public String getPreviewRes() {
        return mPreviewRes;
    }

    public boolean isInstalled() {
        return mIsInstalled;
    }

    public final boolean isInternalTheme() {
        return !TextUtils.isEmpty(mResPrefix);
    }

    /**
     * Only installed themes load, and this returns false otherwise. Custom elements must be loaded
     * before the avatar override is read from them, and both happen before the subclass loads its
     * own state.
     */
    final boolean loadTheme() {
        boolean loadResult = false;
        if (isInstalled()) {
            mCustomTheme.loadElement();

            int theme = mIsConvAvatarAlignBottom ? 1 : 0;
            theme = mCustomTheme.getInt("onemmstheme_conv_avatar_align_bottom", theme);
            mIsConvAvatarAlignBottom = (1 == theme);

            loadResult = loadThemeImpl();
        }

        return loadResult;
    }

    protected abstract boolean loadThemeImpl();

    /**
     * Clears custom state and both caches before the subclass frees its own resources.
     */
    final void release() {
        mCustomTheme.release();
        clearDrawableAndColorCache();
        releaseImpl();
    }
    public void clearDrawableAndColorCache() {
        mDrawableCache.clear();
        mColorCache.clear();
    }
    protected abstract void releaseImpl();

    protected boolean isDefaultTheme() {
        return AppTheme.getDefaultThemePkg().equals(mFormatPkgName);
    }

    /**
     * Internal themes (non-empty prefix) live inside the app's own resources and are told apart by
     * prefix. External themes come from the package's resources, which the constructor treats as
     * uninstalled when null.
     */
    protected Resources getThemeResources() {
        if (isInternalTheme()) {
            return mContext.getResources();
        } else {
            return ThemeUtils.getPkgResources(mContext, mPkgName);
        }
    }

    protected Drawable getThemeDrawable(String element) {
        if (!isInstalled()) {
            return null;
        }

        return ThemeUtils.getDrawableFromRes(mResources, getElementWithPrefix(element), mPkgName);
    }

    /**
     * Internal themes prefix element names through ThemeUtils, while external packages use the
     * bare element name.
     */
    protected String getElementWithPrefix(String element) {
        if (isInternalTheme()) {
            return ThemeUtils.assembleInternalThemeRes(element, mResPrefix);
        } else {
            return element;
        }
    }

    /**
     * Unless ignoreCustom is set, a custom drawable wins. Otherwise the default theme reads from
     * FallbackTheme, and internal themes that are neither iOS style nor "black" read from
     * InternalTheme by prefix. Every other case reads from this theme's resources.
     */
    protected Drawable loadDrawable(String key, boolean ignoreCustom) {
        Drawable drawable = null;
        if (!ignoreCustom) {
            drawable = mCustomTheme.getDrawable(key);
            if (drawable != null) {
                return drawable;
            }
        }

        drawable = null;
        if (isDefaultTheme()) {
            drawable = FallbackTheme.get().getDrawable(key);
        } else if ((!isIosStyle()) &&
                   (!TextUtils.equals("black", mResPrefix)) &&
                   isInternalTheme()) {
            drawable = InternalTheme.get().loadTheme(mResPrefix).getDrawable(key);
        } else {
            drawable = getThemeDrawable(key);
        }
        return drawable;
    }

    protected ColorDrawable loadColor(String key) {
        return loadColor(key, false);
    }

    /**
     * If the resolved drawable is not a ColorDrawable, the ClassCastException is caught and null
     * is returned.
     */
    protected ColorDrawable loadColor(String key, boolean ignoreCustom) {
        ColorDrawable drawable= null;
        try {
            drawable = (ColorDrawable) loadDrawable(key, ignoreCustom);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawable;
    }

    protected int loadColorValue(String key) {
        return loadColorValue(key, false);
    }

    /**
     * Returns 0 when no color drawable is found, so a real fully transparent black value is
     * indistinguishable from a missing one.
     */
    protected int loadColorValue(String key, boolean ignoreCustom) {
        ColorDrawable drawable = loadColor(key, ignoreCustom);
        return (drawable != null) ? drawable.getColor() : 0;
    }

    @Override
    public String toString() {
        return mFormatPkgName + ", " + mThemeName;
    }
}
