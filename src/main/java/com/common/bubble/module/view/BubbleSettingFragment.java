/*
 * Shows three tabs of bubble choices in one grid: packaged background images, packaged shapes, and
 * a colour tab built from fixed colours. A tapped cell goes through onItemPicked to the host's
 * click callback. The host then calls the matching apply method, which writes theme elements
 * through the custom bubble callback and asks the host to clear its caches. mTab decides both what
 * the grid shows and how a tapped position is read. addExternalBubbleApk must run before any
 * drawable lookup, because it sets the context those lookups use.
 */
package com.common.bubble.module.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.bubble.module.data.CustomBubble;
import com.common.bubble.module.data.CustomBubbleShapeInfo;
import com.selrorex.onemms.code.R;

import java.util.ArrayList;

/**
 * The bubble settings: a tab of bubble backgrounds, a tab of shapes and a tab of colours (for the
 * bubble and its text). A pick goes to the host, which applies it through the apply methods; they
 * write the custom bubble elements of the current theme.
 */
public class BubbleSettingFragment extends Fragment {
    /**
     * Element keys written through the custom bubble callback; the in and out bubble drawables are
     * always saved together.
     */
    static final String IN_BUBBLE = "onemmstheme_conv_in_bubble";
    static final String OUT_BUBBLE = "onemmstheme_conv_out_bubble";
    static final String IN_BUBBLE_COLOR = "onemmstheme_conv_in_bubble_color";
    static final String IN_TEXT_COLOR = "onemmstheme_conv_in_text_color";
    private static final int TAB_BG = 0;
    private static final int TAB_SHAPE = 1;
    private static final int TAB_COLOR = 2;
    /**
     * Each colour appears twice in the colour tab: once as a bubble colour and once as a text
     * colour.
     */
    private static final int[] COLORS = {
            0xFF2196F3, 0xFF4CAF50, 0xFFF44336, 0xFFFF9800, 0xFF9C27B0, 0xFF795548, 0xFF607D8B, 0xFF212121, 0xFFFFFFFF,
    };

    /**
     * Told which tab was just shown each time showTab runs, including the first tab when the view
     * is created.
     */
    public interface BubbleShowListener {
        void onBubbleBgShow();

        void onBubbleShapeShow();

        void onBubbleColorShow();
    }

    /**
     * Implemented by the host; the pick methods receive the tapped item, and the host follows with
     * the matching apply call on this fragment.
     */
    public interface ClickBubbleItemCallBack extends ColorListViewAdapter.ColorListItemClickListener {
        void onBgItemClick(CustomBubbleShapeInfo info);

        void onShapeItemClick(CustomBubbleShapeInfo info);

        void onBubbleBgColorChanged();

        void onBubbleTextColorChanged();

        void clearDrawableAndColorCache();

        void resetCustomElement();
    }

    private final ArrayList<CustomBubbleShapeInfo> mBackgrounds = new ArrayList<CustomBubbleShapeInfo>();
    private final ArrayList<CustomBubbleShapeInfo> mShapes = new ArrayList<CustomBubbleShapeInfo>();
    private Context mContext;
    private CustomBubble.CustomBubbleCallback mCallback;
    private ClickBubbleItemCallBack mClickCallBack;
    private BubbleShowListener mShowListener;
    private int mTabTitleTextColor;
    private boolean mIsSelectedBgItem;
    /**
     * Text colour picked in the colour tab, held until applyBubbleTextColor writes it; if that
     * runs before any text pick, it writes "0".
     */
    private int mPendingTextColor;
    private int mTab = TAB_SHAPE;
    private GridView mGrid;
    private LinearLayout mTabs;

    /**
     * Offers the bubbles that a package brings: its drawables "bubble_bg_N_in/_out" and
     * "bubble_shape_N_in/_out", N from 1.
     */
    public void addExternalBubbleApk(Context context, String pkgName, int[] types) {
        // Kept as the application context; getPackageResources and the grid adapter use it for
        // every later lookup.
        mContext = context.getApplicationContext();
        // Both lists are rebuilt from scratch, so a second call replaces the first package's
        // bubbles, and a package whose resources cannot be loaded leaves both empty.
        mBackgrounds.clear();
        mShapes.clear();
        Resources res = getPackageResources(pkgName);
        if (res == null) {
            return;
        }
        // Numbers are tried from 1 upward and the scan stops at the first missing _in drawable, so
        // bubble_bg_1_in and bubble_bg_2_in without bubble_bg_3_in list two backgrounds; the _out
        // name is built alongside without a check.
        for (int n = 1; ; n++) {
            String in = "bubble_bg_" + n + "_in";
            if (res.getIdentifier(in, "drawable", pkgName) == 0) {
                break;
            }
            mBackgrounds.add(new CustomBubbleShapeInfo(pkgName, in, "bubble_bg_" + n + "_out"));
        }
        for (int n = 1; ; n++) {
            String in = "bubble_shape_" + n + "_in";
            if (res.getIdentifier(in, "drawable", pkgName) == 0) {
                break;
            }
            mShapes.add(new CustomBubbleShapeInfo(pkgName, in, "bubble_shape_" + n + "_out"));
        }
    }

    /**
     * Any failure to load the package's resources comes back as null for callers to test.
     */
    private Resources getPackageResources(String pkgName) {
        try {
            return mContext.getPackageManager().getResourcesForApplication(pkgName);
        } catch (Exception e) {
            return null;
        }
    }

    public void setCustomBubbleCallback(CustomBubble.CustomBubbleCallback callback) {
        mCallback = callback;
    }

    public void setmTabTitleTextColor(int color) {
        mTabTitleTextColor = color;
    }

    public void setmClickBubbleItemCallBack(ClickBubbleItemCallBack callBack) {
        mClickCallBack = callBack;
    }

    public void setBubbleShowListener(BubbleShowListener listener) {
        mShowListener = listener;
    }

    public void setSourceId(String sourceId) {
    }

    /** Opens on the backgrounds tab (for themes that draw their own bubbles). */
    public void setmIsSelectedBgItem(boolean selected) {
        mIsSelectedBgItem = selected;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bubble_setting_fragment, container, false);
        mTabs = (LinearLayout) view.findViewById(R.id.bubble_tabs);
        mGrid = (GridView) view.findViewById(R.id.bubble_grid);
        // Each child of the tab row is tied to the tab of its index, so the layout's child order
        // must match TAB_BG, TAB_SHAPE and TAB_COLOR.
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            final int tab = i;
            mTabs.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(tab);
                }
            });
        }
        mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                onItemPicked(position);
            }
        });
        // The start tab is chosen here, so setmIsSelectedBgItem only takes effect if called before
        // the view is created.
        showTab(mIsSelectedBgItem ? TAB_BG : TAB_SHAPE);
        return view;
    }

    private void showTab(int tab) {
        mTab = tab;
        // Tab children are cast to TextView; the selected one gets the colour from
        // setmTabTitleTextColor and the rest a fixed colour.
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            ((TextView) mTabs.getChildAt(i)).setTextColor(i == tab ? mTabTitleTextColor : 0xFF9E9E9E);
        }
        // A fresh adapter is attached on every switch because its count and cells depend on mTab.
        mGrid.setAdapter(new ItemAdapter());
        if (mShowListener != null) {
            if (tab == TAB_BG) {
                mShowListener.onBubbleBgShow();
            } else if (tab == TAB_SHAPE) {
                mShowListener.onBubbleShapeShow();
            } else {
                mShowListener.onBubbleColorShow();
            }
        }
    }

    /** The colour tab lists the bubble colours, "theme colour", then the text colours. */
    private void onItemPicked(int position) {
        // Without a click callback a tap does nothing, not even storing a pending text colour.
        if (mClickCallBack == null) {
            return;
        }
        if (mTab == TAB_BG) {
            mClickCallBack.onBgItemClick(mBackgrounds.get(position));
        } else if (mTab == TAB_SHAPE) {
            mClickCallBack.onShapeItemClick(mShapes.get(position));
        } else if (position < COLORS.length) {
            mClickCallBack.onColorItemClick(new int[] {COLORS[position]});
        } else if (position == COLORS.length) {
            mClickCallBack.onBubbleBgColorChanged();
        } else {
            mPendingTextColor = COLORS[position - COLORS.length - 1];
            mClickCallBack.onBubbleTextColorChanged();
        }
    }

    /**
     * Every write is followed by a cache clear so the host redraws with the new elements; the
     * clear still happens when no settings callback is set.
     */
    private void save(String[] elements, String[] values) {
        if (mCallback != null) {
            mCallback.saveElement(elements, values);
        }
        if (mClickCallBack != null) {
            mClickCallBack.clearDrawableAndColorCache();
        }
    }

    /**
     * Joins package and resource name with a plus, for example "pkg+bubble_shape_2_out".
     */
    private static String ref(String pkg, String name) {
        return pkg + "+" + name;
    }

    /** Image bubbles keep their own colours, so a colour theme's bubble colour is dropped. */
    public void applyBgBubble(CustomBubbleShapeInfo info, boolean isColorTheme, int primaryColor) {
        if (mCallback != null) {
            mCallback.cleanElement(new String[] {IN_BUBBLE_COLOR});
        }
        save(new String[] {IN_BUBBLE, OUT_BUBBLE}, new String[] {ref(info.mPkgName, info.mInBubbleRes), ref(info.mPkgName, info.mOutBubbleRes)});
    }

    /**
     * Unlike applyBgBubble, this leaves any stored bubble colour in place.
     */
    public void applyShapeBubble(CustomBubbleShapeInfo info) {
        save(new String[] {IN_BUBBLE, OUT_BUBBLE}, new String[] {ref(info.mPkgName, info.mInBubbleRes), ref(info.mPkgName, info.mOutBubbleRes)});
    }

    public void applyColorBubble(int[] rgb, boolean isColorTheme, int primaryColor, boolean isRichTheme) {
        // Only rgb[0] is used, written as lowercase hex including alpha, so 0xFF2196F3 is stored
        // as "ff2196f3".
        save(new String[] {IN_BUBBLE_COLOR}, new String[] {Integer.toHexString(rgb[0])});
    }

    /** Back to the theme's own bubble colour. */
    public void applyBubbleBgColor(boolean isColorTheme, int primaryColor, boolean isRichTheme) {
        // Nothing is saved; the element is only removed, and the cache clear is called directly
        // because save is not used.
        if (mCallback != null) {
            mCallback.cleanElement(new String[] {IN_BUBBLE_COLOR});
        }
        if (mClickCallBack != null) {
            mClickCallBack.clearDrawableAndColorCache();
        }
    }

    public void applyBubbleTextColor() {
        save(new String[] {IN_TEXT_COLOR}, new String[] {Integer.toHexString(mPendingTextColor)});
    }

    /**
     * Drops all three host references, so later picks do nothing and apply calls skip their
     * writes; onDestroy calls it, and the host may call it earlier.
     */
    public void destroy() {
        mCallback = null;
        mClickCallBack = null;
        mShowListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroy();
    }

    /**
     * One cell per item of the current tab; getItem returns just the position, and onItemPicked
     * resolves it against the lists.
     */
    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (mTab == TAB_BG) {
                return mBackgrounds.size();
            }
            return mTab == TAB_SHAPE ? mShapes.size() : 2 * COLORS.length + 1;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.bubble_setting_item, parent, false);
            ImageView image = (ImageView) view.findViewById(R.id.bubble_item_image);
            TextView label = (TextView) view.findViewById(R.id.bubble_item_label);
            // Recycled cells keep their last text, background and image, so all three are reset
            // before the cell is filled.
            label.setText("");
            image.setBackgroundDrawable(null);
            image.setImageDrawable(null);
            if (mTab != TAB_COLOR) {
                CustomBubbleShapeInfo info = (mTab == TAB_BG ? mBackgrounds : mShapes).get(position);
                image.setImageDrawable(drawable(info));
            } else if (position == COLORS.length) {
                label.setText(R.string.bubble_theme_color);
            } else {
                // Cells after the theme-colour cell map back into COLORS by subtracting
                // COLORS.length plus one, the same mapping onItemPicked uses.
                int color = COLORS[position < COLORS.length ? position : position - COLORS.length - 1];
                image.setBackgroundColor(color);
                if (position > COLORS.length) {
                    label.setText(R.string.bubble_text_color);
                }
            }
            return view;
        }

        /**
         * Looks up the received-bubble drawable in the item's package; a missing package or
         * resource gives a cell with no image.
         */
        private Drawable drawable(CustomBubbleShapeInfo info) {
            Resources res = getPackageResources(info.mPkgName);
            int id = res == null ? 0 : res.getIdentifier(info.mInBubbleRes, "drawable", info.mPkgName);
            return id == 0 ? null : res.getDrawable(id);
        }
    }
}
