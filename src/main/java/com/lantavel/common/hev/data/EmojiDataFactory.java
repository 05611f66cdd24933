/*
 * Writes the recently used emoji list as one JSON object to a fixed file in the app's internal
 * files directory and deletes that file on request. The shape is
 * {"list":[{"uri","code","skins":{uri: code}}]}, with "skins" present only for items that have a
 * skin array. Write failures are printed, not thrown, so callers cannot tell whether the file was
 * saved.
 */
package com.lantavel.common.hev.data;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Saves and clears the file of recently used emoji.
 */
public class EmojiDataFactory {

    public static final ArrayList<String[]> EMOJI_PAGER_ITEM_ICON_NAME = new ArrayList<String[]>();

    public static void saveRecentJsonFile(Context context, ArrayList<EmojiViewData> emojiViewDatas) {
        String path = getRecentFilePath(context);
        if (path == null) return;
        if (emojiViewDatas == null) return;
        JSONObject result = new JSONObject();
        JSONArray array = new JSONArray();

        File file = new File(path);
        FileOutputStream fileOutputStream = null;
        try {
            for (int i = 0; i < emojiViewDatas.size(); i++) {
                JSONObject itemObject = new JSONObject();
                itemObject.put("uri", emojiViewDatas.get(i).mImgUri);
                itemObject.put("code", emojiViewDatas.get(i).mCoding);

                // Skins are keyed by their resource name, so two skins with the same mImgUri keep
                // only the last code.
                if (emojiViewDatas.get(i).getSkinArray() != null) {
                    JSONObject secondItem = new JSONObject();
                    EmojiViewData[] skins = emojiViewDatas.get(i).getSkinArray();
                    for (EmojiViewData skin : skins) {
                        secondItem.put(skin.mImgUri, skin.mCoding);
                    }
                    itemObject.put("skins", secondItem);
                }
                array.put(itemObject);
            }

            result.put("list", array);
            // Opening without append truncates the file, so each save replaces the whole previous
            // list.
            fileOutputStream = new FileOutputStream(file);
            // getBytes uses the platform default charset.
            byte[] buff = result.toString().getBytes();
            fileOutputStream.write(buff);
            fileOutputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the stream when an exception skipped the close call inside the try block.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception ex) {

                }
            }
        }
    }

    public static void clearRecentJsonFile(Context context) {
        String path = getRecentFilePath(context);
        try {
            File file = new File(path);
            // The result of delete is ignored, so clearing when no file exists has no effect.
            file.delete();
        } catch (Exception ex) {

        }
    }

    private static String getRecentFilePath(Context context) {
        return context.getFilesDir() + File.separator + "HEVRecentlyEmoji";
    }
}
