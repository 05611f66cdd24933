package com.uk.co.chrisjenx.calligraphy;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;

import com.selrorex.onemms.BugleApplication;
import com.sms.common.fontpickermodule.FontUtils;

import java.util.HashMap;

/**
 * The fonts the user chose, by key (the bubbles' font is "bubble_font"), and the font size
 * scale, which the app's screens apply as they are created. A font is kept as its FontUtils path; "default" or none means the system font.
 */
public class FontSet {
    private static final String TAG = FontSet.class.getSimpleName();
    private static final String PREFS = "font_set";
    private static final String KEY_FONT_SIZE = "font_size_scale";
    private static FontSet sInstance;

    private final HashMap<String, Typeface> mTypefaces = new HashMap<String, Typeface>();

    public static synchronized FontSet get() {
        if (sInstance == null) {
            sInstance = new FontSet();
        }
        return sInstance;
    }

    private SharedPreferences getPrefs() {
        return BugleApplication.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getFontPath(String key) {
        return getPrefs().getString(key, "");
    }

    /**
     * The chosen font, or null for the system font or a font that can't be loaded.
     */
    public synchronized Typeface getFont(String key) {
        if (mTypefaces.containsKey(key)) {
            return mTypefaces.get(key);
        }
        Typeface typeface = null;
        String fontPath = getFontPath(key);
        int separator = fontPath.indexOf(FontUtils.SEPARATOR);
        if (separator > 0) {
            String pkgName = fontPath.substring(0, separator);
            String assetPath = fontPath.substring(separator + 1);
            try {
                Context context = BugleApplication.getAppContext();
                if (!pkgName.equals(context.getPackageName())) {
                    context = context.createPackageContext(pkgName, 0);
                }
                typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            } catch (Exception e) {
                Log.w(TAG, "can't load font " + fontPath, e);
            }
        }
        mTypefaces.put(key, typeface);
        return typeface;
    }

    public synchronized void applyFont(String key, String path) {
        getPrefs().edit().putString(key, TextUtils.isEmpty(path) ? "default" : path).apply();
        mTypefaces.remove(key);
    }

    public void applyFontSize(float scale) {
        getPrefs().edit().putFloat(KEY_FONT_SIZE, scale).apply();
        applyFontScale(BugleApplication.getAppContext());
    }

    /**
     * Scales the text of the context's resources (the app's, an activity's) by the chosen size.
     */
    public void applyFontScale(Context context) {
        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.fontScale = getPrefs().getFloat(KEY_FONT_SIZE, 1f);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
