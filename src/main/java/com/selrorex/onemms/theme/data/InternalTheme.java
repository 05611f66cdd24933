/*
 * Supplies drawables and colors for the built-in pink, purple and green styles, chosen by the
 * prefix given to loadTheme. A lazily created shared instance holds one InternalResMap per style.
 * getDrawable sends tinted elements to getTintedDrawable, which colors a FallbackTheme shape with
 * the cached theme colors and keeps the result. Other elements are looked up in the map for the
 * style. FallbackTheme answers for an unknown prefix, a missing entry or a failed load. The five
 * theme colors stay 0 until loadTheme runs, so tinted drawables built before then get color 0.
 */
package com.selrorex.onemms.theme.data;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.selrorex.onemms.BugleApplication;

import java.util.HashMap;

/**
 * 提供自内置的一套样式
 */
public class InternalTheme {
    /**
     * Double-checked locking: volatile makes the fully built instance visible to other threads
     * once assigned, and the second null check inside the lock stops two racing callers from each
     * creating one.
     */
    private static volatile InternalTheme sInstance;

    private Context mContext;
    private Resources mResources;
    private HashMap<String, Drawable> mTintedCache;
    private InternalResMap mPinkMap;
    private InternalResMap mPurpleMap;
    private InternalResMap mGreenMap;
    private String mResPrefix;
    /**
     * These five colors are filled by loadTheme and read by getTintedElementColor; each is 0 until
     * the first loadTheme call.
     */
    private int mPrimaryColor;
    private int mAccentColor;
    private int mErrorHintColor;
    private int mOutBubbleColor;
    private int mInBubbleTextColor;

    public static InternalTheme get() {
        return getInstance(BugleApplication.getAppContext());
    }

    public static InternalTheme getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ThemeManager.class) {
                if (sInstance == null) {
                    sInstance = new InternalTheme(context);
                }
            }
        }
        return sInstance;
    }

    public InternalTheme(Context context) {
        // The application context is kept, so the long-lived instance holds no Activity.
        mContext = context.getApplicationContext();
        mResources = mContext.getResources();
        mTintedCache = new HashMap<String, Drawable>();
        setResMap();
    }

    /**
     * Colors are re-read, and tinted drawables built with the old colors dropped, only when the
     * prefix changes, so calling again with the same prefix does nothing. mResPrefix is assigned first because getColor goes through getDrawable, which picks
     * the resource map by that prefix.
     */
    public InternalTheme loadTheme(String resPrefix) {
        if (!TextUtils.equals(mResPrefix, resPrefix)) {
            mResPrefix = resPrefix;
            mTintedCache.clear();
            mPrimaryColor = getColor("onemmstheme_primary_color");
            mAccentColor = getColor("onemmstheme_accent_color");
            mErrorHintColor = getColor("onemmstheme_error_hint_color");
            mOutBubbleColor = getColor("onemmstheme_conv_out_bubble_color");
            mInBubbleTextColor = getColor("onemmstheme_conv_in_text_color");
        }
        return this;
    }

    private void setResMap() {
        mPinkMap = new InternalResMap("pink");
        mPurpleMap = new InternalResMap("purple");
        mGreenMap = new InternalResMap("green");
    }

    /**
     * Tinted elements are checked before the prefix, so they are composed even for a null or
     * unknown prefix, for example before loadTheme has run.
     */
    public Drawable getDrawable(String element) {
        if (FallbackTheme.isPrimaryTintedElement(element) || FallbackTheme.isAccentTintedElement(element)
                || FallbackTheme.isOtherTintedElement(element)) {
            return getTintedDrawable(element);
        }
        if (TextUtils.equals("pink", mResPrefix)) {
            return getInternalDrawable(mPinkMap, element);
        }
        if (TextUtils.equals("purple", mResPrefix)) {
            return getInternalDrawable(mPurpleMap, element);
        }
        if (TextUtils.equals("green", mResPrefix)) {
            return getInternalDrawable(mGreenMap, element);
        }
        // A null or unrecognized prefix means no built-in style applies, so every non-tinted
        // element comes from FallbackTheme.
        return FallbackTheme.get().getDrawable(element);
    }

    private Drawable getInternalDrawable(InternalResMap internalResMap, String element) {
        // Every failure path ends at FallbackTheme: no map, no entry, an id of 0 or less, or an
        // exception while loading the resource.
        if (isResMapEmpty(internalResMap) || !internalResMap.containsKey(element)) {
            return FallbackTheme.get().getDrawable(element);
        }

        try {
            int drawableId = internalResMap.get(element);
            if(drawableId > 0) {
                return mResources.getDrawable(drawableId);
            }

            return FallbackTheme.get().getDrawable(element);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return FallbackTheme.get().getDrawable(element);
    }

    /**
     * A null map is treated like an empty one, so both lead to the fallback.
     */
    private boolean isResMapEmpty(InternalResMap internalResMap) {
        return internalResMap == null || internalResMap.isEmpty();
    }

    private int getColor(String element) {
        Drawable drawable = getDrawable(element);
        return ThemeUtils.getColorFromDrawable(drawable);
    }

    /**
     * Returns 0 when the element is in none of the three groups, or is an other-tinted element not
     * named below, so such a drawable is composed with color 0.
     */
    public int getTintedElementColor(String element) {
        int color = 0;
        if (FallbackTheme.get().isPrimaryTintedElement(element)) {
            color = mPrimaryColor;
        } else if (FallbackTheme.get().isAccentTintedElement(element)) {
            color = mAccentColor;
        } else if (FallbackTheme.get().isOtherTintedElement(element)) {
            if ("onemmstheme_conv_list_ic_error".equals(element)) {
                color = mErrorHintColor;
            } else if ("onemmstheme_conv_out_bubble".equals(element)
                    || "onemmstheme_conv_out_bubble_no_arrow".equals(element)
                    || "onemmstheme_conv_input_bubble".equals(element)) {
                color = mOutBubbleColor;
            } else if ("onemmstheme_conv_ic_in_media_play".equals(element)
                    || "onemmstheme_conv_ic_in_media_pause".equals(element)) {
                color = mInBubbleTextColor;
            }
        }

        return color;
    }

    /**
     * Only non-null compositions are cached, so a failed one is tried again on the next call. The
     * cache key is the element name alone; loadTheme empties the cache when the prefix changes.
     */
    private Drawable getTintedDrawable(String element) {
        Drawable drawable = mTintedCache.get(element);

        if (drawable == null) {
            String shapeRes = FallbackTheme.get().getTintedElementShape(element);
            String maskRes = FallbackTheme.get().getTintedElementBk(element);
            int color = getTintedElementColor(element);
            drawable = FallbackTheme.get().composeTintedDrawable(
                    shapeRes, maskRes, color);
            if (drawable != null) {
                mTintedCache.put(element, drawable);
            }
        }

        return drawable;
    }
}
