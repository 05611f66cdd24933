/*
 * Resolves a colour theme's drawables and colours on top of AppTheme. Five colours are read from
 * the theme's source, each falling back to the built-in theme's colour when it reads as 0. Tinted
 * elements are composed by FallbackTheme from its shapes in those colours and cached per element.
 * A custom element change or reset reloads the colours at once. clearDrawableAndColorCache only
 * marks them stale, so ensureColors reloads them on the next tinted lookup.
 */
package com.selrorex.onemms.theme.data;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.HashMap;

/**
 * A theme made of colours: its tinted elements are the fallback shapes drawn in the theme's
 * primary, accent and bubble colours; everything else comes from the theme's source.
 */
public class ColorTheme extends AppTheme {
    /**
     * 0 means no fixed colour, so a fully transparent colour can't be used as the fixed one.
     */
    private final int mFixedColor;
    private final HashMap<String, Drawable> mTintedCache = new HashMap<String, Drawable>();
    private int mPrimaryColor;
    private int mAccentColor;
    private int mErrorHintColor;
    private int mOutBubbleColor;
    private int mInTextColor;
    /**
     * Set by clearDrawableAndColorCache and cleared by loadColors.
     */
    private boolean mColorsStale;

    public ColorTheme(Context context, String formatPkg) {
        super(context, formatPkg);
        mFixedColor = 0;
    }

    /**
     * The default theme with every tinted element in one colour, ready to use without loading.
     */
    public ColorTheme(Context context, int color) {
        super(context, AppTheme.getDefaultThemePkg());
        mFixedColor = color;
        loadColors();
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    protected boolean loadThemeImpl() {
        loadColors();
        return true;
    }

    private void loadColors() {
        FallbackTheme fallback = FallbackTheme.get();
        mPrimaryColor = orFallback(loadColorValue("onemmstheme_primary_color"), fallback, "onemmstheme_primary_color");
        mAccentColor = orFallback(loadColorValue("onemmstheme_accent_color"), fallback, "onemmstheme_accent_color");
        mErrorHintColor = orFallback(loadColorValue("onemmstheme_error_hint_color"), fallback, "onemmstheme_error_hint_color");
        mOutBubbleColor = orFallback(loadColorValue("onemmstheme_conv_out_bubble_color"), fallback, "onemmstheme_conv_out_bubble_color");
        mInTextColor = orFallback(loadColorValue("onemmstheme_conv_in_text_color"), fallback, "onemmstheme_conv_in_text_color");
        // Tinted drawables were composed in the old colours, so they are dropped on each reload.
        mTintedCache.clear();
        mColorsStale = false;
    }

    private void ensureColors() {
        if (mColorsStale) {
            loadColors();
        }
    }

    private static int orFallback(int color, FallbackTheme fallback, String element) {
        // A colour of 0 counts as missing; for example, an accent that reads as 0 takes the
        // built-in theme's accent.
        return color != 0 ? color : fallback.getColor(element);
    }

    private static boolean isTinted(String element) {
        return FallbackTheme.isPrimaryTintedElement(element) || FallbackTheme.isAccentTintedElement(element)
                || FallbackTheme.isOtherTintedElement(element);
    }

    @Override
    protected Drawable getDrawableImpl(String element, Drawable customDrawable) {
        // A custom drawable always wins over tinting or loading.
        if (customDrawable != null) {
            return customDrawable;
        }
        if (isTinted(element)) {
            ensureColors();
            Drawable drawable = mTintedCache.get(element);
            if (drawable == null) {
                FallbackTheme fallback = FallbackTheme.get();
                drawable = fallback.composeTintedDrawable(fallback.getTintedElementShape(element),
                        fallback.getTintedElementBk(element), getTintedElementColor(element));
                // A null result, from a missing shape, isn't cached, so the next call tries again.
                if (drawable != null) {
                    mTintedCache.put(element, drawable);
                }
            }
            return drawable;
        }
        return loadDrawable(element, true);
    }

    @Override
    protected int getTintedElementColor(String element) {
        // With a fixed colour every tinted element gets it and any other element gets 0, whatever
        // its group.
        if (mFixedColor != 0) {
            return isTinted(element) ? mFixedColor : 0;
        }
        ensureColors();
        if (FallbackTheme.isPrimaryTintedElement(element)) {
            // Both in-bubble elements, with and without the arrow, match this prefix and take the
            // custom in-bubble colour when it is non-zero.
            if (element.startsWith("onemmstheme_conv_in_bubble")) {
                int custom = mCustomTheme.getColor("onemmstheme_conv_in_bubble_color");
                return custom != 0 ? custom : mPrimaryColor;
            }
            return mPrimaryColor;
        } else if (FallbackTheme.isAccentTintedElement(element)) {
            return mAccentColor;
        } else if ("onemmstheme_conv_list_ic_error".equals(element)) {
            return mErrorHintColor;
        } else if ("onemmstheme_conv_ic_in_media_play".equals(element)
                || "onemmstheme_conv_ic_in_media_pause".equals(element)) {
            return mInTextColor;
        } else if (FallbackTheme.isOtherTintedElement(element)) {
            return mOutBubbleColor;
        }
        return 0;
    }

    @Override
    protected void onApplyCustomElementImpl(String key, String value) {
        // Any custom key reloads all colours and drops the tinted drawables.
        loadColors();
    }

    @Override
    protected void onResetCustomElementImpl() {
        loadColors();
    }

    /**
     * Custom bubble values may be written straight into the store, so the colours are read again
     * on their next use.
     */
    @Override
    public void clearDrawableAndColorCache() {
        super.clearDrawableAndColorCache();
        mTintedCache.clear();
        mColorsStale = true;
    }

    @Override
    protected void releaseImpl() {
        mTintedCache.clear();
    }
}
