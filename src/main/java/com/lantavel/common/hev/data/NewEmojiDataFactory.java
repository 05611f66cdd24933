/*
 * Turns emoji tables, one JSON text per category, into EmojiViewData lists. readItems parses one
 * category's list, including optional skin variants, and the public methods use it to build either
 * panel pages or an emoji-to-image map. The panel list puts the recent-emoji page, read from the
 * HEVRecentlyEmoji file, ahead of the table's categories. Tables come from Ios9EmojiArrayData or
 * from a JSON file in the app's files directory, and a category that fails to parse is logged and
 * skipped while the rest still load.
 */
package com.lantavel.common.hev.data;

import android.content.Context;
import android.util.Log;

import com.lantavel.common.hev.R;
import com.selrorex.onemms.util.guavautils.Files;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Builds the emoji panel's pages and the emoji-to-image map from an emoji table. Every plugin
 * shares the app's table: a plugin brings its own font or images, not its own list.
 */
public class NewEmojiDataFactory {
    private static final String TAG = NewEmojiDataFactory.class.getSimpleName();

    /**
     * The recent page (from the recent file) followed by the table's categories.
     */
    public static ArrayList<EmojiPagerData> getEmojiThemeDataListFromJsonArray(Context context, String pkgName,
                                                                               String fileName, LocalEmojiData localData) {
        ArrayList<EmojiPagerData> pages = new ArrayList<EmojiPagerData>();
        EmojiPagerData recent = readRecentPage(context);
        // No file, an unreadable one or an empty list all leave the recent page out, so the first
        // page is then the table's first category.
        if (recent != null) {
            pages.add(recent);
        }
        for (String category : localData.getsEmojiDatas()) {
            try {
                JSONObject json = new JSONObject(category);
                EmojiPagerData page = new EmojiPagerData();
                page.mTitle = json.optString("title");
                page.mViewDatas.addAll(readItems(json.optJSONArray("list")));
                // Added only after its whole list parsed, so one bad item drops its entire
                // category.
                pages.add(page);
            } catch (JSONException e) {
                Log.w(TAG, "bad emoji category", e);
            }
        }
        return pages;
    }

    public static ArrayList<EmojiPagerData> getEmojiThemeDataList(Context context, String pkgName) {
        return getEmojiThemeDataListFromJsonArray(context, pkgName, null, new Ios9EmojiArrayData());
    }

    /**
     * Emoji text to image name, over every category of the table.
     */
    public static HashMap<String, String> getEmojiThemeDataMapFromJsonArray(String[] emojiDatas) {
        HashMap<String, String> map = new HashMap<String, String>();
        for (String category : emojiDatas) {
            try {
                for (EmojiViewData item : readItems(new JSONObject(category).optJSONArray("list"))) {
                    // Keyed by the emoji text; when two items share a code, the one read later
                    // replaces the earlier image.
                    map.put(item.mCoding, item.mImgUri);
                }
            } catch (JSONException e) {
                Log.w(TAG, "bad emoji category", e);
            }
        }
        return map;
    }

    public static HashMap<String, String> getEmojiThemeDataMap(Context context, String pkgName) {
        return getEmojiThemeDataMapFromJsonArray(new Ios9EmojiArrayData().getsEmojiDatas());
    }

    /**
     * The map of a table in a file of the app (the same JSON as the bundled table), or null when
     * the file can't be read.
     */
    public static HashMap<String, String> getEmojiThemeDataMapFromLocalFile(Context context, String fileName) {
        try {
            // Each category is written back to its own text so the same per-category parsing as
            // for the bundled table applies.
            JSONArray categories = new JSONArray(readFile(new File(context.getFilesDir(), fileName)));
            String[] datas = new String[categories.length()];
            for (int i = 0; i < datas.length; i++) {
                datas[i] = categories.getJSONObject(i).toString();
            }
            return getEmojiThemeDataMapFromJsonArray(datas);
        } catch (IOException | JSONException e) {
            Log.w(TAG, "no emoji table in " + fileName, e);
            return null;
        }
    }

    private static ArrayList<EmojiViewData> readItems(JSONArray list) throws JSONException {
        ArrayList<EmojiViewData> items = new ArrayList<EmojiViewData>();
        // A missing list, which optJSONArray gives as null, yields an empty result rather than an
        // error.
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            // Both uri and code are required; a missing one throws and ends the whole category.
            EmojiViewData data = new EmojiViewData(item.getString("uri"), item.getString("code"));
            JSONObject skins = item.optJSONObject("skins");
            if (skins != null) {
                ArrayList<EmojiViewData> skinList = new ArrayList<EmojiViewData>();
                // Each key of skins is a variant's image name, and its value is that variant's
                // emoji text.
                Iterator<String> uris = skins.keys();
                while (uris.hasNext()) {
                    String uri = uris.next();
                    skinList.add(new EmojiViewData(uri, skins.getString(uri)));
                }
                data.setSkin(skinList.toArray(new EmojiViewData[skinList.size()]));
            }
            items.add(data);
        }
        return items;
    }

    /** The recently used emoji that EmojiDataFactory saved, or null when there are none. */
    private static EmojiPagerData readRecentPage(Context context) {
        File file = new File(context.getFilesDir(), "HEVRecentlyEmoji");
        if (!file.isFile()) {
            return null;
        }
        try {
            EmojiPagerData recent = new EmojiPagerData();
            recent.mTitle = context.getString(R.string.hev_recent);
            recent.mViewDatas.addAll(readItems(new JSONObject(readFile(file)).optJSONArray("list")));
            // An empty list returns null so the panel gets no empty recent page.
            return recent.mViewDatas.isEmpty() ? null : recent;
        } catch (IOException | JSONException e) {
            Log.w(TAG, "bad recent emoji file", e);
            return null;
        }
    }

    private static String readFile(File file) throws IOException {
        return new String(Files.toByteArray(file), "UTF-8");
    }
}
