/*
 * Fills each row with one swatch per colour item of its line. It marks the swatch whose first
 * colour equals the selected colour and passes a tapped item's whole colour array to the listener.
 * Each list row is one line, so the count is the number of lines.
 */
package com.common.bubble.module.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.common.bubble.module.data.ColorListLineInfo;
import com.selrorex.onemms.code.R;

import java.util.ArrayList;

/**
 * Lines of colour swatches; the selected colour's swatch is marked.
 */
public class ColorListViewAdapter extends BaseAdapter {
    public interface ColorListItemClickListener {
        void onColorItemClick(int[] rgb);
    }

    private final ArrayList<ColorListLineInfo> mLines;
    private final int mSelectedColor;
    private final ColorListItemClickListener mListener;

    ColorListViewAdapter(ArrayList<ColorListLineInfo> lines, int selectedColor, ColorListItemClickListener listener) {
        mLines = lines;
        mSelectedColor = selectedColor;
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mLines.size();
    }

    @Override
    public Object getItem(int position) {
        return mLines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout line = (LinearLayout) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.color_list_line, parent, false));
        // A recycled row still holds its previous swatches, so they are removed and this line's
        // swatches are inflated again.
        line.removeAllViews();
        for (final int[] item : mLines.get(position).mItems) {
            View swatch = LayoutInflater.from(parent.getContext()).inflate(R.layout.color_list_item, line, false);
            swatch.setBackgroundColor(item[0]);
            // Only the first value of an item is compared and shown, so several swatches are
            // marked if lines repeat a colour.
            swatch.findViewById(R.id.color_item_selected).setVisibility(item[0] == mSelectedColor ? View.VISIBLE : View.GONE);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // The listener gets the whole item with all its values, not just the
                        // colour shown.
                        mListener.onColorItemClick(item);
                    }
                }
            });
            line.addView(swatch);
        }
        return line;
    }
}
