/*
 * Holds static lists for emoji drawables and pager data and a background worker. release raises a
 * stop flag and, while the worker thread is alive, sends it message 2.
 */
package com.lantavel.common.hev.data;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;

/**
 * 用于缓存Emoji图片
 */
public class EmojiCacheList {
    private static final String TAG = EmojiCacheList.class.getSimpleName();

    private static ArrayList<Drawable> sEmojiDrawableCacheList = new ArrayList<Drawable>();
    private static ArrayList<EmojiPagerData> sEmojiPagerDataBuffer = new ArrayList<EmojiPagerData>();

    private static Handler sWorkHandler;
    private static HandlerThread sWorkThread;

    private static boolean sStopLoadEmoji = false;

    public static void release() {
        sStopLoadEmoji = true;
        // The stop flag is set first in every case; the message goes out only when a handler
        // exists and its thread is still alive.
        if (sWorkHandler != null && sWorkThread.isAlive()) {
            sWorkHandler.sendEmptyMessage(2);
        }
    }
}
