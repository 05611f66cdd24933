/*
 * A grid of MoreAppInfo entries drawn by an inner BaseAdapter. setMoreAppInfo swaps in a list and
 * redraws, and updateView redraws after entries change in place. A tapped cell passes its entry to
 * the ItemClickListener, and destroy drops the listener and detaches the adapter.
 */
package com.selrorex.onemms.ui.mediapicker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantavel.common.imageloader.module.ImageLoaderWrapper;
import com.lantavel.common.moreappmodule.MoreAppInfo;
import com.lantavel.common.moreappmodule.R;
import com.selrorex.onemms.theme.data.ThemeUtils;

import java.util.ArrayList;

/**
 * The emoji plugins: each with its picture, title, a chosen mark and, when not installed, a "get"
 * label.
 */
public class EmojiPluginGridView extends GridView {
    public interface ItemClickListener {
        void onItemClick(MoreAppInfo data);
    }

    /**
     * Holds the caller's own list, not a copy, so changes to its entries show after updateView.
     */
    private ArrayList<MoreAppInfo> mInfos = new ArrayList<MoreAppInfo>();
    private Drawable mItemBk;
    private ItemClickListener mListener;
    private final PluginAdapter mAdapter = new PluginAdapter();

    public EmojiPluginGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(mAdapter);
        // The position indexes mInfos directly because the adapter's cells follow the same list
        // order.
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    mListener.onItemClick(mInfos.get(position));
                }
            }
        });
    }

    public void setItemBk(Drawable itemBk) {
        mItemBk = itemBk;
    }

    /** The pictures are loaded with the image loader's own loading and error images. */
    public void setLoadingRes(Drawable loading, Drawable error) {
    }

    public void setItemClickListener(ItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Replaces the list wholesale and redraws at once.
     */
    public void setMoreAppInfo(ArrayList<MoreAppInfo> infos) {
        mInfos = infos;
        updateView();
    }

    public void updateView() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * After this no clicks are reported and the grid shows no cells.
     */
    public void destroy() {
        mListener = null;
        setAdapter(null);
    }

    private class PluginAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return mInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids hold only while the list is unchanged.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is refilled in full below, except the background when mItemBk is
            // null.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.more_app_item, parent, false);
            MoreAppInfo info = mInfos.get(position);
            if (mItemBk != null) {
                // Each cell gets its own drawable built from mItemBk, as one Drawable shared by
                // several views would share bounds and state.
                view.setBackgroundDrawable(ThemeUtils.cloneDrawableWithState(getContext(), mItemBk));
            }
            ((TextView) view.findViewById(R.id.more_app_title)).setText(info.mSuggestInfo.mTitle);
            // The chosen mark shows only for mSelected entries, and the get label only for entries
            // not installed.
            view.findViewById(R.id.more_app_selected).setVisibility(info.mSelected ? VISIBLE : GONE);
            view.findViewById(R.id.more_app_get).setVisibility(info.mInstalled ? GONE : VISIBLE);
            // The picture is fetched from the entry's image URL by the image loader into the
            // cell's image view.
            ImageLoaderWrapper.postDisplayTask(info.mSuggestInfo.mImgUrl,
                    (ImageView) view.findViewById(R.id.more_app_img_background), null, null);
            return view;
        }
    }
}
