/*
 * Stores custom theme values in a private preferences file named "custom_theme_config" and mirrors
 * them in an in-memory map, answering element lookups for itself and, through the bubble callback,
 * for the bubble module. Each lookup goes through getCacheValue, which fills the map lazily from
 * preferences. resolveDrawable then turns a value into a drawable, either a solid color written in
 * hex or a "package+name" reference to a drawable in another package. saveElement, cleanElement
 * and resetElement keep the map and the preferences in step. Once release has run, the map is
 * null, so no lookup may follow.
 */
package com.selrorex.onemms.theme.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.common.bubble.module.data.CustomBubble;

import java.util.HashMap;

/**
 * The type Custom.
 */
class Custom implements CustomBubble.CustomBubbleCallback {
    private Context mContext;
    /**
     * Resources of the last package resolved, reused by resolveDrawable while the requested
     * package still equals mLastPkgName, so package resources are not fetched again on each call.
     */
    private Resources mLastRes;
    private String mLastPkgName;
    /**
     * Mirror of the preferences; it can hold null values for keys that were looked up but not
     * stored.
     */
    private HashMap<String, String> mResCache;
    private SharedPreferences mPref;

    /**
     * Instantiates a new Custom.
     *
     * @param context the context
     */
    public Custom(Context context) {
        // The application context is kept because this object holds it in a field for its whole
        // life.
        mContext = context.getApplicationContext();
        mPref = mContext.getSharedPreferences("custom_theme_config",
                Context.MODE_PRIVATE);
        mResCache = new HashMap<String, String>();
        mLastPkgName = null;
        mLastRes = null;
    }

    /**
     * Gets custom bubble callback.
     *
     * @return the custom bubble callback
     */
    public CustomBubble.CustomBubbleCallback getCustomBubbleCallback() {
        return this;
    }

    /**
     * Gets drawable.
     *
     * @param element the element
     * @return the drawable
     */
    public Drawable getDrawable(String element) {
        String value = getCacheValue(element);
        // An unset element gives null, not a default drawable.
        return value != null ? resolveDrawable(value) : null;
    }

    /**
     * Gets color.
     *
     * @param element the element
     * @return the color
     */
    public int getColor(String element) {
        return ThemeUtils.getColorFromDrawable(getDrawable(element));
    }

    @Override
    public int getInt(String element, int defVal) {
        String value = getCacheValue(element);
        // Values are parsed as decimal: "12" gives 12, while "abc" or an unset element gives
        // defVal.
        return value != null ? resolveInt(value, defVal) : defVal;
    }

    @Override
    public void saveElement(String[] elements, String[] values) {
        // Entries pair by index, so values must be at least as long as elements; each pair is
        // committed to preferences synchronously on its own.
        for (int i = 0; i < elements.length; i++) {
            mResCache.put(elements[i], values[i]);
            mPref.edit().putString(elements[i], values[i]).commit();

        }
    }

    /**
     * Reset element.
     */
    public void resetElement() {
        mResCache.clear();
        mPref.edit().clear().commit();

    }

    @Override
    public void cleanElement(String[] cleanElement) {
        if (cleanElement != null) {
            for (int i = 0; i < cleanElement.length; i++) {
                if (mResCache.containsKey(cleanElement[i]))
                    mResCache.remove(cleanElement[i]);
                // The key is removed from preferences even when it was never cached; a null array
                // does nothing.
                mPref.edit().remove(cleanElement[i]).commit();
            }
        }
    }

    @Override
    public Drawable _getDrawable(String element) {
        return ThemeManager.get().getDrawableWithState(element);

    }

    @Override
    public int _getColor(String element) {
        return ThemeManager.get().getColor(element);

    }


    /**
     * Load element.
     */
    public void loadElement() {
        // Only these two keys are preloaded; every other key is read lazily by getCacheValue.
        String value = mPref.getString("onemmstheme_primary_color", null);
        if (value != null) mResCache.put("onemmstheme_primary_color", value);

        value = mPref.getString("onemmstheme_accent_color", null);
        if (value != null) mResCache.put("onemmstheme_accent_color", value);

    }

    /**
     * Has element boolean.
     *
     * @param element the element
     * @return the boolean
     */
    public boolean hasElement(String element) {
        // A bubble element also counts as set when only its "_color" key is stored.
        return mPref.contains(element) ? true : isContainBubbleColor(element);

    }

    private boolean isContainBubbleColor(String element) {
        if (TextUtils.equals(element, "onemmstheme_conv_in_bubble"))
            return mPref.contains("onemmstheme_conv_in_bubble_color");
        if (TextUtils.equals(element, "onemmstheme_conv_out_bubble"))
            return mPref.contains("onemmstheme_conv_out_bubble_color");
        return false;
    }

    /**
     * Gets drawable name.
     *
     * @param element the element
     * @return the drawable name
     */
    @Override
    public String getDrawableName(String element) {
        String name = null;
        String elementValue = getCacheValue(element);

        if (elementValue == null)
            elementValue = mPref.getString(element, null);

        if (!TextUtils.isEmpty(elementValue)) {
            try {
                // The name is the text after the first '+': "pkg+bubble_blue" gives "bubble_blue";
                // a value without '+' gives null.
                int i = elementValue.indexOf("+");
                if (i > -1 && i < elementValue.length()) {
                    name = elementValue.substring(i + 1, elementValue.length());
                }
            } catch (Exception e) {

            }
        }
        return name;
    }

    /**
     * Release.
     */
    public void release() {
        mResCache.clear();
        // After this the cache is null, so any lookup, save or clean on this object would fail.
        mResCache = null;
        mLastRes = null;
    }

    private String getCacheValue(String element) {
        String value = mResCache.get(element);
        if (value == null) {
            // A missing key stores null, so the next lookup misses again and reads preferences
            // once more.
            value = mPref.getString(element, null);
            mResCache.put(element, value);
        }
        return value;
    }

    private Drawable resolveDrawable(String value) {
        Drawable element = null;
        if (value != null) {
            try {
                // A pure hex value is a color, e.g. "FFFF0000" parses to 4294901760, which the
                // cast makes 0xFFFF0000, opaque red; any other text falls into the reference
                // branch.
                long color = Long.parseLong(value, 16);
                element = new ColorDrawable((int) color);
            } catch (Exception e) {
                int i = value.indexOf("+");
                if (i > -1 && i < value.length()) {
                    // The part before '+' is passed to ThemeUtils to get the package and an
                    // optional prefix for the resource name.
                    String formatPkg = value.substring(0, i);
                    String pkg = ThemeUtils.getThemePkg(formatPkg);
                    String prefix = ThemeUtils.getInternalThemePrefix(formatPkg);
                    String name = value.substring(i + 1, value.length());
                    if (prefix != null) {
                        name = ThemeUtils.assembleInternalThemeRes(name, prefix);
                    }
                    if (mLastRes == null || !pkg.equals(mLastPkgName)) {
                        mLastRes = ThemeUtils.getPkgResources(mContext, pkg);
                        if (mLastRes == null) {
                            // If the package has no resources, null is returned and mLastPkgName
                            // keeps its earlier value.
                            return element;
                        }
                        mLastPkgName = pkg;
                    }
                    // getIdentifier returns 0 when the name is not found, so no drawable is loaded
                    // in that case.
                    int id = mLastRes.getIdentifier(name, "drawable", pkg);
                    if (id > 0) {
                        try {
                            element = mLastRes.getDrawable(id);
                        } catch (Exception e1) {

                        }
                    }
                }
            }
        }
        return element;
    }

    private int resolveInt(String value, int defVal) {
        int result = defVal;
        if (value != null) {
            try {
                result = Integer.parseInt(value);
            } catch (Exception e) {
            }
        }
        return result;
    }

}
