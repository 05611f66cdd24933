/*
 * Loads the built-in theme from the app's own drawable resources, by name. getDrawable first looks
 * for a resource named after the element. When there is none and the element is in one of the
 * three tinted sets, it composes the element's shape and optional background in its group's
 * colour, itself read through getColor from the colour element's resource. Results, including
 * null, are cached per element for the life of the instance, which get replaces when the
 * application context changes.
 */
package com.selrorex.onemms.theme.data;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.selrorex.onemms.BugleApplication;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The app's built-in theme: every element as an unprefixed "onemmstheme_*" resource of the app.
 * A tinted element is drawn from its "_shape" (and optional "_bk") resource in its group's colour.
 */
public class FallbackTheme {
    /**
     * Membership in these sets picks the colour group in getGroupColor; no element is in more than
     * one set.
     */
    private static final HashSet<String> PRIMARY_TINTED = new HashSet<String>(Arrays.asList(
            "onemmstheme_list_item_select_checked",
            "onemmstheme_list_item_select_uncheck",
            "onemmstheme_conv_list_ic_unread",
            "onemmstheme_conv_ic_remove_attach",
            "onemmstheme_conv_in_bubble",
            "onemmstheme_conv_in_bubble_no_arrow",
            "onemmstheme_popup_ic_call",
            "onemmstheme_popup_ic_close"));
    private static final HashSet<String> ACCENT_TINTED = new HashSet<String>(Arrays.asList(
            "onemmstheme_indicator_selected"));
    private static final HashSet<String> OTHER_TINTED = new HashSet<String>(Arrays.asList(
            "onemmstheme_conv_list_ic_error",
            "onemmstheme_conv_out_bubble",
            "onemmstheme_conv_out_bubble_no_arrow",
            "onemmstheme_conv_input_bubble",
            "onemmstheme_conv_ic_in_media_play",
            "onemmstheme_conv_ic_in_media_pause"));

    private static FallbackTheme sInstance;

    private final Context mContext;
    private final Resources mResources;
    private final HashMap<String, Drawable> mCache = new HashMap<String, Drawable>();

    public static synchronized FallbackTheme get() {
        Context context = BugleApplication.getAppContext();
        // A new application context gets a fresh instance, which also starts with an empty cache.
        if (sInstance == null || sInstance.mContext != context) {
            sInstance = new FallbackTheme(context);
        }
        return sInstance;
    }

    private FallbackTheme(Context context) {
        mContext = context;
        mResources = context.getResources();
    }

    public static boolean isPrimaryTintedElement(String element) {
        return PRIMARY_TINTED.contains(element);
    }

    public static boolean isAccentTintedElement(String element) {
        return ACCENT_TINTED.contains(element);
    }

    public static boolean isOtherTintedElement(String element) {
        return OTHER_TINTED.contains(element);
    }

    public synchronized Drawable getDrawable(String element) {
        // containsKey is checked rather than a null get, so a missing element, cached as null,
        // isn't looked up again.
        if (mCache.containsKey(element)) {
            return mCache.get(element);
        }
        Drawable drawable = getAppDrawable(element);
        if (drawable == null) {
            int color = getGroupColor(element);
            // A group colour of 0 leaves the element null instead of composing it.
            if (color != 0) {
                drawable = composeTintedDrawable(getTintedElementShape(element), getTintedElementBk(element), color);
            }
        }
        mCache.put(element, drawable);
        return drawable;
    }

    public int getColor(String element) {
        return ThemeUtils.getColorFromDrawable(getDrawable(element));
    }

    public String getTintedElementShape(String element) {
        // For example, onemmstheme_conv_in_bubble draws from onemmstheme_conv_in_bubble_shape.
        return element + "_shape";
    }

    /**
     * The background under the tinted shape, or null when the element has none.
     */
    public String getTintedElementBk(String element) {
        String bk = element + "_bk";
        // getIdentifier returns 0 for a name with no resource, so only an existing _bk resource is
        // named.
        return getResId(bk) > 0 ? bk : null;
    }

    /**
     * The shape tinted with the colour over its background; null without a shape.
     */
    public Drawable composeTintedDrawable(String shapeRes, String bkRes, int color) {
        Drawable shape = shapeRes == null ? null : getAppDrawable(shapeRes);
        if (shape == null) {
            return null;
        }
        if (bkRes != null) {
            return ThemeUtils.composePartTintedDrawable(shape, getAppDrawable(bkRes), color);
        }
        return ThemeUtils.composeTintedDrawable(shape, color, true);
    }

    private int getGroupColor(String element) {
        if (isPrimaryTintedElement(element)) {
            // The colour elements are in no tinted set, so this lookup ends at their resource or a
            // cached null and never recurses further.
            return getColor("onemmstheme_primary_color");
        } else if (isAccentTintedElement(element)) {
            return getColor("onemmstheme_accent_color");
        } else if ("onemmstheme_conv_list_ic_error".equals(element)) {
            return getColor("onemmstheme_error_hint_color");
        } else if ("onemmstheme_conv_ic_in_media_play".equals(element)
                || "onemmstheme_conv_ic_in_media_pause".equals(element)) {
            return getColor("onemmstheme_conv_in_text_color");
        } else if (isOtherTintedElement(element)) {
            return getColor("onemmstheme_conv_out_bubble_color");
        }
        return 0;
    }

    private int getResId(String name) {
        // Resources are looked up in the app's own package under the drawable type.
        return mResources.getIdentifier(name, "drawable", mContext.getPackageName());
    }

    private Drawable getAppDrawable(String name) {
        int id = getResId(name);
        return id > 0 ? mResources.getDrawable(id) : null;
    }
}
