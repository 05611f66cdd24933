/*
 * Keeps the process-wide emoji theme state that EmojiParser reads. The chosen theme package name
 * is stored in SharedPreferences and defaults to the app's own package. Loading reads either a
 * color emoji typeface from that package's assets or a map from emoji code to resource name,
 * together with the Context and Resources used to resolve those names into drawables. An optional
 * LocalEmojiData subclass, instantiated on a background thread, supplies bundled data that is
 * preferred when the theme is the app's own package. Callers set the class before starting that
 * thread and load a font or map before parsing; release drops what loading set.
 */
package com.lantavel.common.hev.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.lantavel.common.hev.utils.ResUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class EmojiThemeManager{

    private static String DEFAULT_EMOJIPLUGIN_PKG = "";
    public static int LOAD_EMOJI_FONT_MODE = 0;
    public static int LOAD_EMOJI_IMAGE_MODE = 1;

    private static int RECENT_COUNT = 30;

    private static Class<? extends LocalEmojiData> sClassEmojiArrayData;
    private static LocalEmojiData sLocalEmojiData;

    /**
     * Only stores the class; time_s is a start timestamp used for the elapsed-millisecond log
     * lines.
     */
    public static void setmClassEmojiArrayData(Class<? extends LocalEmojiData> data, final long time_s ) {
        Log.e("onemms_time:setEmoji_s", String.valueOf(System.currentTimeMillis()-time_s));
        sClassEmojiArrayData = data;
        Log.e("onemms_time:setEmoji_e", String.valueOf(System.currentTimeMillis()-time_s));
    }

    /**
     * Does nothing if no class was set. The instance comes from the no-arg constructor, and until
     * the thread finishes sLocalEmojiData stays null, so loaders fall back to NewEmojiDataFactory.
     */
    public static void newThreadToSetEmojiArrayData(final long time_s ) {
        if (sClassEmojiArrayData != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.e("onemms_time:newTh_s", String.valueOf(System.currentTimeMillis()-time_s));
                        sLocalEmojiData = sClassEmojiArrayData.newInstance();
                        Log.e("onemms_time:newTh_e", String.valueOf(System.currentTimeMillis()-time_s));
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    Log.e("onemms_time:","newThreadToSetEmojiArrayData success");
                }
            }).start();
        }
    }

    public static String getCurrentTheme(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("hev_theme_config",
                Context.MODE_PRIVATE);
        // With no saved value, the app's own package name is the theme.
        String pkgName = preferences.getString("current_theme", context.getPackageName());
        return pkgName;
    }
    
    public static Typeface getCurrentEmojiFont() {
        return sCurrentEmojiFont;
    }

    public static void saveCurrentTheme(Context context, String pkgName) {
        if (!TextUtils.isEmpty(pkgName)) {
            SharedPreferences preferences = context.getSharedPreferences("hev_theme_config",
                    Context.MODE_PRIVATE);
            // Null or empty names are ignored; commit writes synchronously and its result is
            // ignored.
            preferences.edit().putString("current_theme", pkgName).commit();
        }
    }

    public static ArrayList<EmojiPagerData> loadCurrentEmojiData(Context context){
        ArrayList<EmojiPagerData> data;
        String pkgName = getCurrentTheme(context);
        // If the saved theme equals DEFAULT_EMOJIPLUGIN_PKG or its package is not installed, the
        // preference is reset to the app's own package, so later getCurrentTheme calls return that
        // package.
        if(TextUtils.equals(DEFAULT_EMOJIPLUGIN_PKG, pkgName) ||
                !ResUtils.isPkgInstalled(context, pkgName)){
            saveCurrentTheme(context, context.getPackageName());
            if(sLocalEmojiData != null) {
                data = NewEmojiDataFactory.getEmojiThemeDataListFromJsonArray(context, context.getPackageName(), null, sLocalEmojiData);
            }else{
                data = NewEmojiDataFactory.getEmojiThemeDataList(context, context.getPackageName());
            }
        }
        else{
            // The bundled data is used only when the installed theme is the app's own package; any
            // other package is read through NewEmojiDataFactory.
            if(TextUtils.equals(getCurrentTheme(context) , context.getPackageName())&& sLocalEmojiData != null) {
                data = NewEmojiDataFactory.getEmojiThemeDataListFromJsonArray(context, pkgName, null, sLocalEmojiData);
            }else {
                data = NewEmojiDataFactory.getEmojiThemeDataList(context, pkgName);
            }
        }

        return data;
    }

    private static Typeface sCurrentEmojiFont = null;

    private static HashMap<String, String> sCurrentEmojiHashMap = null;
    private static Context sImgResContext = null;
    private static Resources sImgRes = null;

    public static void loadCurrentEmojiFont(Context context, int type){
        // Passes a null file name, so image mode builds its map from package resources or bundled
        // data.
        loadCurrentEmojiFont(context.getApplicationContext(), type, null);
    }

    /**
     * Font mode reads "ColorEmojiFont.ttf" from the theme package's assets when that package is
     * installed and resolvable, and from the app's own assets otherwise; a load failure leaves the
     * font null, so font-mode parsing returns text unchanged. Type values other than the two modes
     * do nothing.
     */
    public static void loadCurrentEmojiFont(Context context, int type,String fileName){
        Context applicationContext = context.getApplicationContext();
        if(type == LOAD_EMOJI_FONT_MODE) {
            if (applicationContext == null) {
                sCurrentEmojiFont = null;
            } else {
                String pkgName = getCurrentTheme(applicationContext);
                Context pkgContext = applicationContext;

                if (!TextUtils.equals(DEFAULT_EMOJIPLUGIN_PKG, pkgName) &&
                        ResUtils.isPkgInstalled(applicationContext, pkgName)) {
                    pkgContext = ResUtils.getPkgContext(applicationContext, pkgName);
                    if (pkgContext == null) {
                        pkgContext = applicationContext;
                    }
                }

                AssetManager assets = pkgContext.getAssets();
                try {
                    sCurrentEmojiFont = Typeface.createFromAsset(assets, "ColorEmojiFont.ttf");
                } catch (Exception e) {
                    e.printStackTrace();
                    sCurrentEmojiFont = null;
                }
            }
        }else if(type == LOAD_EMOJI_IMAGE_MODE){
            loadCurrentEmojiHashMap(applicationContext,fileName);
        }
    }

    /**
     * Picks the map source in order: non-empty bundled data first, then package resources when
     * fileName is empty, then the named local file. Resources come from the app for the default or
     * uninstalled theme, and from the theme package's context otherwise.
     */
    private static void loadCurrentEmojiHashMap(Context context,String fileName){
        Context applicationContext = context.getApplicationContext();
        if (sCurrentEmojiHashMap != null ) {
            // The old map is emptied in place before any reload, so lookups that run during a
            // failed reload find no entries.
            sCurrentEmojiHashMap.clear();
        }
        String pkgName = getCurrentTheme(applicationContext);
        if (TextUtils.equals(DEFAULT_EMOJIPLUGIN_PKG, pkgName) ||
                !ResUtils.isPkgInstalled(applicationContext, pkgName)) {
            sImgResContext = applicationContext.getApplicationContext();
            sImgRes = sImgResContext.getResources();
            if(sLocalEmojiData != null && sLocalEmojiData.getsEmojiDatas()!= null && sLocalEmojiData.getsEmojiDatas().length > 0) {
                sCurrentEmojiHashMap = NewEmojiDataFactory.getEmojiThemeDataMapFromJsonArray(sLocalEmojiData.getsEmojiDatas());
            }else{
                if(TextUtils.isEmpty(fileName)) {
                    sCurrentEmojiHashMap = NewEmojiDataFactory.getEmojiThemeDataMap(applicationContext, context.getPackageName());
                }else{
                    sCurrentEmojiHashMap = NewEmojiDataFactory.getEmojiThemeDataMapFromLocalFile(applicationContext,fileName);
                }
            }
        } else {
            // Any exception here is swallowed, leaving the map in whatever state the steps before
            // the failure produced.
            try {
                sImgResContext = ResUtils.getPkgContext(applicationContext, pkgName);
                sImgRes = sImgResContext.getResources();

                if(TextUtils.equals(getCurrentTheme(applicationContext) , context.getPackageName())&&
                        sLocalEmojiData != null && sLocalEmojiData.getsEmojiDatas()!= null && sLocalEmojiData.getsEmojiDatas().length > 0){
                    sCurrentEmojiHashMap = NewEmojiDataFactory.getEmojiThemeDataMapFromJsonArray(sLocalEmojiData.getsEmojiDatas());
                }else {
                    if(TextUtils.isEmpty(fileName)) {
                        sCurrentEmojiHashMap = NewEmojiDataFactory.getEmojiThemeDataMap(applicationContext, pkgName);
                    }else{
                        sCurrentEmojiHashMap = NewEmojiDataFactory.getEmojiThemeDataMapFromLocalFile(applicationContext,fileName);
                    }
                }


            }catch (Exception e){

            }
        }
    }

    private static final String EMOJI_IMAGES_PREFIX = "emoji_u";
    /**
     * Converts text to lowercase hex code points joined by '_', with no padding. Stepping by
     * charCount treats a surrogate pair as one code point: "AB" gives "41_42", and U+1F600 gives
     * "1f600".
     */
    private static String toCodePointArray(String text) {
        String finalStr = "";
        int i = 0;
        int n = text.length();
        while (i < n) {
            int codePoint = text.codePointAt(i);
            if (finalStr.length() == 0) {
                finalStr += Integer.toHexString(codePoint);
            } else {
                finalStr += ("_" + Integer.toHexString(codePoint));
            }
            i += Character.charCount(codePoint);
        }
        return finalStr;
    }

    /**
     * With a map loaded, the resource name comes only from the map. Otherwise the name is built
     * from the code points, for example "emoji_u1f600". Because release empties the map but keeps
     * it non-null, lookups after release still take the map branch.
     */
    public static Drawable getEmojiDrawableByCode(String codePoint) {
        // from hashmap
        if (sCurrentEmojiHashMap != null) {
            if (codePoint != null) {
                String res = sCurrentEmojiHashMap.get(codePoint);
                return getEmojiDrawableByUrl(res);
            }
            return null;
        }
        // from resource name built from the code points
        String finalImgArr = EMOJI_IMAGES_PREFIX;
        String imgStr = codePoint == null ? null : toCodePointArray(codePoint);
        if (TextUtils.isEmpty(imgStr)) {
            return null;
        }
        finalImgArr += imgStr;
        return getEmojiDrawableByUrl(finalImgArr);
    }

    /**
     * Returns null until loadCurrentEmojiHashMap has set the resource context and Resources, and
     * again after release.
     */
    public static Drawable getEmojiDrawableByUrl(String imgUrl){
        Drawable drawable = null;
        if ( sImgResContext != null && sImgRes != null) {
            drawable = ResUtils.getDrawable(sImgResContext, sImgRes, imgUrl);
        }
        return drawable;
    }

	/**
	 * Bundled LocalEmojiData and its class stay set, so a later load can reuse them.
	 */
	public static void release(){
        if (sCurrentEmojiHashMap != null) {
            sCurrentEmojiHashMap.clear();
        }
        sImgResContext = null;
        sImgRes = null;
        sCurrentEmojiFont = null;
    }

    public static int getRecentCount() {
        return RECENT_COUNT;
    }	
}
