/*
 * Lists seven colour settings of a wallpaper theme, each row showing its title, its summary and
 * the current colour read from the theme info. Tapping a row opens a dialog grid of fixed palette
 * colours. A pick writes the colour into the theme info as a string, refreshes the list and closes
 * the dialog. getColor and setColor map a row index to the same field, so TITLES, SUMMARIES and
 * both switches share one order. The theme info must be set before the list is drawn, since every
 * row reads from it.
 */
package com.common.wallpaper.module.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.wallpaper.module.R;
import com.common.wallpaper.module.data.WallpaperThemeInfo;

/**
 * The seven colours of a wallpaper colour theme; a tap on one opens a palette to change it.
 */
public class WallColorSettingsFragment extends Fragment {
    /**
     * Index i of TITLES and SUMMARIES describes row i, and the number of rows comes from
     * TITLES.length.
     */
    private static final int[] TITLES = {
            R.string.title_bar_icon, R.string.title_bar_text_color, R.string.message_list_drvider,
            R.string.message_pressed_bk, R.string.message_time_color, R.string.message_details_color,
            R.string.message_contacts_color,
    };
    private static final int[] SUMMARIES = {
            R.string.title_bar_icon_summary, R.string.title_bar_text_color_summary, R.string.message_list_drvider_summary,
            R.string.message_pressed_bk_summary, R.string.message_time_color_summary, R.string.message_details_color_summary,
            R.string.message_contacts_color_summary,
    };
    private static final int[] PALETTE = {
            0xFFFFFFFF, 0xFF000000, 0xFF9E9E9E, 0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF3F51B5, 0xFF2196F3,
            0xFF00BCD4, 0xFF009688, 0xFF4CAF50, 0xFFCDDC39, 0xFFFFEB3B, 0xFFFF9800, 0xFF795548,
    };

    /**
     * Edited in place by setColor; the host reads the changes back with getmWallpaperThemeInfo.
     */
    private WallpaperThemeInfo mWallpaperThemeInfo;
    /**
     * A single adapter instance is kept so that both a pick and onApplyTheme refresh the same
     * list.
     */
    private final ColorAdapter mAdapter = new ColorAdapter();

    public void setmWallpaperThemeInfo(WallpaperThemeInfo info) {
        // A null argument is replaced by a new info object, so there is still an object to edit.
        mWallpaperThemeInfo = info != null ? info : new WallpaperThemeInfo();
    }

    public WallpaperThemeInfo getmWallpaperThemeInfo() {
        return mWallpaperThemeInfo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wall_color_setting, container, false);
        ListView list = (ListView) view.findViewById(R.id.wall_color_setting_listview);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                pickColor(position);
            }
        });
        return view;
    }

    /**
     * Redraws every row from the current theme info, for example after the host changed its
     * colours.
     */
    public void onApplyTheme() {
        mAdapter.notifyDataSetChanged();
    }

    private void pickColor(final int index) {
        GridView palette = new GridView(getActivity());
        // Five columns over the fifteen palette colours give three rows.
        palette.setNumColumns(5);
        palette.setAdapter(new BaseAdapter() {
            public int getCount() {
                return PALETTE.length;
            }

            public Object getItem(int position) {
                return PALETTE[position];
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                View swatch = convertView != null ? convertView : new View(parent.getContext());
                // Minimum height is 48 scaled by screen density, for example 96 pixels at density
                // 2.
                swatch.setMinimumHeight((int) (48 * parent.getResources().getDisplayMetrics().density));
                swatch.setBackgroundColor(PALETTE[position]);
                return swatch;
            }
        });
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(TITLES[index]).setView(palette)
                .setNegativeButton(android.R.string.cancel, null).create();
        palette.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Colours are stored as lowercase "#aarrggbb", so 0xFF3F51B5 becomes "#ff3f51b5",
                // a form Color.parseColor reads back when the row is drawn.
                setColor(index, String.format("#%08x", PALETTE[position]));
                mAdapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private String getColor(int index) {
        WallpaperThemeInfo info = mWallpaperThemeInfo;
        switch (index) {
            case 0: return info.getmActionBarIconColor();
            case 1: return info.getmActionBarTextColor();
            case 2: return info.getmListDrvider();
            case 3: return info.getmPressedBk();
            case 4: return info.getmSubTextColor();
            case 5: return info.getmTextColor();
            // Indices 0 to 5 have their own case and any other index falls to the title text
            // colour, which is row 6; setColor keeps the same mapping.
            default: return info.getmTitleTextColor();
        }
    }

    private void setColor(int index, String color) {
        WallpaperThemeInfo info = mWallpaperThemeInfo;
        switch (index) {
            case 0: info.setmActionBarIconColor(color); break;
            case 1: info.setmActionBarTextColor(color); break;
            case 2: info.setmListDrvider(color); break;
            case 3: info.setmPressedBk(color); break;
            case 4: info.setmSubTextColor(color); break;
            case 5: info.setmTextColor(color); break;
            default: info.setmTitleTextColor(color); break;
        }
    }

    private class ColorAdapter extends BaseAdapter {
        public int getCount() {
            return TITLES.length;
        }

        public Object getItem(int position) {
            return getColor(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.wall_color_setting_item, parent, false);
            ((TextView) view.findViewById(R.id.title)).setText(TITLES[position]);
            ((TextView) view.findViewById(R.id.summary)).setText(SUMMARIES[position]);
            String color = getColor(position);
            // Any string that parseColor rejects leaves the swatch transparent instead of failing
            // the row.
            int value = Color.TRANSPARENT;
            try {
                value = Color.parseColor(color);
            } catch (RuntimeException e) {
                // No colour set yet.
            }
            view.findViewById(R.id.bg_color).setBackgroundColor(value);
            return view;
        }
    }
}
