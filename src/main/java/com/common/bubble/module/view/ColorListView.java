package com.common.bubble.module.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.common.bubble.module.data.ColorListLineInfo;

import java.util.ArrayList;

/**
 * A list of colour lines to choose one colour from.
 */
public class ColorListView extends ListView {
    public ColorListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the colours with the selected one marked; withCustom would add a custom colour
     * entry, which this list does not offer.
     */
    public void setColorData(ArrayList<ColorListLineInfo> lines, int selectedColor,
                             ColorListViewAdapter.ColorListItemClickListener listener, boolean withCustom) {
        setAdapter(new ColorListViewAdapter(lines, selectedColor, listener));
    }
}
