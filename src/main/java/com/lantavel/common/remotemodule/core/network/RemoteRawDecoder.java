package com.lantavel.common.remotemodule.core.network;

import com.lantavel.common.remotemodule.core.data.RemotePkgInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the server's suggested-app list: {"data":[{"title","package","icon","rank"}, ...]}.
 */
public class RemoteRawDecoder {
    /**
     * Adds one item per complete entry to output; false when raw has no list or an entry is bad.
     */
    public static boolean decodeRemoteListRaw(ArrayList<RemotePkgInfo> output, JSONObject raw) {
        if (output == null || raw == null) {
            return false;
        }
        JSONArray list = raw.optJSONArray("data");
        if (list == null) {
            return false;
        }
        boolean ret = true;
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item == null || !item.has("title") || !item.has("package") || !item.has("icon")) {
                ret = false;
                continue;
            }
            RemotePkgInfo info = new RemotePkgInfo();
            info.mTitle = item.optString("title");
            info.mData = item.optString("package");
            info.mImgUrl = item.optString("icon");
            info.mRank = item.optInt("rank", 0);
            output.add(info);
        }
        return ret;
    }
}
