package com.common.bubble.module.data;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

import java.util.ArrayList;

/**
 * One line of the colour list: a few items, each its values (colours) from a string array.
 */
public class ColorListLineInfo {
    private static final int ITEMS_PER_LINE = 5;

    public final ArrayList<int[]> mItems = new ArrayList<int[]>();

    /**
     * Reads the array of that name in the package, valuesPerItem colours ("#rrggbb") per item,
     * into lines.
     */
    public static ArrayList<ColorListLineInfo> scanItemData(Context context, String arrayName, int valuesPerItem, String pkgName) {
        ArrayList<ColorListLineInfo> lines = new ArrayList<ColorListLineInfo>();
        Resources res;
        try {
            res = context.getPackageManager().getResourcesForApplication(pkgName);
        } catch (Exception e) {
            return lines;
        }
        int id = res.getIdentifier(arrayName, "array", pkgName);
        if (id == 0) {
            return lines;
        }
        String[] values = res.getStringArray(id);
        ColorListLineInfo line = null;
        for (int i = 0; i + valuesPerItem <= values.length; i += valuesPerItem) {
            if (line == null || line.mItems.size() == ITEMS_PER_LINE) {
                line = new ColorListLineInfo();
                lines.add(line);
            }
            int[] item = new int[valuesPerItem];
            for (int j = 0; j < valuesPerItem; j++) {
                item[j] = Color.parseColor(values[i + j]);
            }
            line.mItems.add(item);
        }
        return lines;
    }
}
