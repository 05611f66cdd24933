package com.lantavel.common.hev.coloremoji;

import com.lantavel.common.hev.data.Ios9EmojiArrayData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Pattern;

/**
 * The emoji the parser looks for: every emoji of the bundled table, longest first so that a
 * sequence wins over its start, each quoted for the regular expression. Text that contains one of
 * the excluded symbols (which fonts draw as plain text) does not count as emoji.
 */
class EmojiPatternData {
    static final String[] sData;
    static final String[] sDataExclude = {
            Pattern.quote("\u00a9"), Pattern.quote("\u00ae"), Pattern.quote("\u2122"),
    };

    static {
        ArrayList<String> codes = new ArrayList<String>();
        for (String category : new Ios9EmojiArrayData().getsEmojiDatas()) {
            try {
                JSONArray list = new JSONObject(category).getJSONArray("list");
                for (int i = 0; i < list.length(); i++) {
                    codes.add(list.getJSONObject(i).getString("code"));
                }
            } catch (JSONException e) {
                // A bad category adds nothing.
            }
        }
        Collections.sort(codes, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return b.length() - a.length();
            }
        });
        sData = new String[codes.size()];
        for (int i = 0; i < sData.length; i++) {
            sData[i] = Pattern.quote(codes.get(i));
        }
    }
}
