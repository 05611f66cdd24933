/*
 * Reads the bundled ios9_emoji.json array once per instance and keeps each category as its own
 * JSON text, which callers parse one by one. A bad category then affects only itself.
 */
package com.lantavel.common.hev.data;

import android.util.Log;

import com.selrorex.onemms.util.guavautils.ByteStreams;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.io.InputStream;

/**
 * The iOS 9 emoji set, read from the table ios9_emoji.json that ships beside this class.
 */
public class Ios9EmojiArrayData extends LocalEmojiData {
    private final String[] mEmojiDatas;

    public Ios9EmojiArrayData() {
        mEmojiDatas = readTable();
    }

    private static String[] readTable() {
        try (InputStream in = Ios9EmojiArrayData.class.getResourceAsStream("ios9_emoji.json")) {
            JSONArray categories = new JSONArray(new String(ByteStreams.toByteArray(in), "UTF-8"));
            String[] result = new String[categories.length()];
            for (int i = 0; i < result.length; i++) {
                result[i] = categories.getJSONObject(i).toString();
            }
            return result;
        } catch (IOException | JSONException | NullPointerException e) {
            Log.e("Ios9EmojiArrayData", "no emoji table", e);
            return new String[0];
        }
    }

    @Override
    public String[] getsEmojiDatas() {
        return mEmojiDatas;
    }
}
