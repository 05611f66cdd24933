package com.lantavel.common.hev.utils;

/**
 * Cell sizes of the horizontal emoji grid: its height is split into lineCount rows of square
 * cells.
 */
public class EmojiUtils {
    public static int getItemHeight(int recycleViewHeight, int lineCount) {
        return recycleViewHeight / lineCount;
    }

    public static int getItemWidth(int recycleViewHeight, int lineCount) {
        return getItemHeight(recycleViewHeight, lineCount);
    }
}
