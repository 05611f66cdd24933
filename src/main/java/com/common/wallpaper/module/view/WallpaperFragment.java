/*
 * Shows wallpapers loaded by a presenter in a grid. It asks for the next page when the grid is
 * scrolled to its end and reloads on pull to refresh. The presenter reports through the load
 * listener methods: setData replaces the list, addData appends a page, and the success and error
 * calls end the loading state. A tap saves the package and preview to the wallpaper preferences,
 * redraws so the mark moves, and tells the picker listener. The wall id and page size must be set
 * before the view is created, when the presenter is built and the first load starts.
 */
package com.common.wallpaper.module.view;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.wallpaper.module.R;
import com.common.wallpaper.module.data.WallpaperInfo;
import com.common.wallpaper.module.presenter.WallPresenter;
import com.lantavel.common.imageloader.module.ImageLoaderWrapper;
import com.selrorex.onemms.BugleApplication;

import java.util.ArrayList;

/**
 * The wallpapers of the content server, page by page as the grid is scrolled. The chosen one is
 * marked and kept in the wallpaper preferences ("package" and its preview, "smallview").
 */
public class WallpaperFragment extends Fragment implements WallPresenter.LoadDataListener {

    public interface WallpaperPickerListener {
        void clickItem(WallpaperInfo info);
    }

    /**
     * Handed to the presenter in onCreateView; later changes do not reach a presenter already
     * built.
     */
    private String mWallId;
    private int mPageItemNum;
    private WallpaperPickerListener mListener;
    private WallPresenter mPresenter;
    private SwipeRefreshLayout mRefreshLayout;
    private WallGridView mGridView;
    private TextView mEmptyView;
    private final ArrayList<WallpaperInfo> mWallpapers = new ArrayList<WallpaperInfo>();
    private final WallAdapter mAdapter = new WallAdapter();
    /**
     * True while a load is in flight, so scroll events cannot ask for the same next page twice;
     * loadDataSuccess and loadDataError clear it.
     */
    private boolean mLoading;

    public void setWallId(String wallId) {
        mWallId = wallId;
    }

    public void setPageItemNum(int pageItemNum) {
        mPageItemNum = pageItemNum;
    }

    public void setmListener(WallpaperPickerListener listener) {
        mListener = listener;
    }

    private SharedPreferences getWallPrefs() {
        return BugleApplication.getAppContext().getmWallPre();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallpaper, container, false);
        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        mGridView = (WallGridView) view.findViewById(R.id.wall_gridview);
        mEmptyView = (TextView) view.findViewById(R.id.wall_view);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                onWallpaperClick(mWallpapers.get(position));
            }
        });
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Fires once the last item is on screen, for example first 12 plus 8 visible
                // reaching a total of 20; an empty grid never triggers paging.
                if (!mLoading && total > 0 && first + visible >= total && mPresenter != null) {
                    mLoading = true;
                    mPresenter.nextLoadData();
                }
            }
        });
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPresenter.startLoadData();
            }
        });
        mPresenter = new WallPresenter(getActivity());
        mPresenter.setmWallId(mWallId);
        mPresenter.setmPageItemNum(mPageItemNum);
        mPresenter.setmLoadDataListener(this);
        // Set before the first load so that scrolling during it cannot start a second request.
        mLoading = true;
        mPresenter.startLoadData();
        return view;
    }

    private void onWallpaperClick(WallpaperInfo info) {
        // Packages whose name contains "default" store an empty preview and others store their
        // small preview; commit writes synchronously.
        getWallPrefs().edit().putString("package", info.getmPackage())
                .putString("smallview", info.getmPackage().contains("default") ? "" : info.getmSmallpreview()).commit();
        // Redrawn because each cell reads the chosen package from preferences while it is drawn.
        mAdapter.notifyDataSetChanged();
        if (mListener != null) {
            mListener.clickItem(info);
        }
    }

    /**
     * Shows the default as chosen again, once the wallpaper preferences were cleared.
     */
    public void setDefaultSetting() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void loadingData() {
        mRefreshLayout.setRefreshing(true);
    }

    @Override
    public void loadDataError() {
        mLoading = false;
        mRefreshLayout.setRefreshing(false);
        // The empty message shows only when nothing is listed yet, so a failed next page keeps the
        // loaded wallpapers visible.
        mEmptyView.setVisibility(mWallpapers.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void loadDataSuccess(boolean isCache) {
        mLoading = false;
        mRefreshLayout.setRefreshing(false);
        mEmptyView.setVisibility(View.GONE);
    }

    @Override
    public void setData(ArrayList<WallpaperInfo> wallpaperInfos) {
        mWallpapers.clear();
        mWallpapers.addAll(wallpaperInfos);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void addData(ArrayList<WallpaperInfo> wallpaperInfos) {
        mWallpapers.addAll(wallpaperInfos);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        ImageLoaderWrapper.resumeImageLoader();
    }

    @Override
    public void onPause() {
        super.onPause();
        ImageLoaderWrapper.pauseImageLoader();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is destroyed with the view and rebuilt by the next onCreateView; the null
        // also stops the scroll listener from paging.
        mPresenter.destroy();
        mPresenter = null;
    }

    private class WallAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mWallpapers.size();
        }

        @Override
        public Object getItem(int position) {
            return mWallpapers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.wall_gride_item, parent, false);
            WallpaperInfo info = mWallpapers.get(position);
            ((TextView) view.findViewById(R.id.wallpaper_title)).setText(info.getmTitle());
            String chosen = getWallPrefs().getString("package", "");
            // With no package saved, every entry whose package contains "default" is marked;
            // otherwise only the exact package match is.
            boolean selected = TextUtils.isEmpty(chosen) ? info.getmPackage().contains("default") : chosen.equals(info.getmPackage());
            view.findViewById(R.id.wallpaper_selected_img).setVisibility(selected ? View.VISIBLE : View.GONE);
            // The preview goes through the image loader, which onPause and onResume pause and
            // resume with the fragment.
            ImageLoaderWrapper.postDisplayTask(info.getmSmallpreview(), (ImageView) view.findViewById(R.id.wallpaper_poster), null, null);
            return view;
        }
    }
}
