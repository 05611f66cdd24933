/*
 * Shows theme previews in swipeable tabs: an online tab always, then optional local, no-install
 * and hot tabs, each a ContentData holding a grid and its own ThemeAdapter. Callers set ids,
 * resource names and flags, then call startLoadingThemeData after onCreateView, which needs
 * mViewPager and mTabs. The local tab is filled at once from the built-in list and installed theme
 * packages; each tab with a URL is fetched through RemoteInteractor, and onResponse matches the
 * URL back to its tab and decodes the JSON. Taps go to SmsThemePickerListener, shown tabs to
 * SmsThemeContainerShowListener, and mCurrentTheme marks the matching preview.
 */
package com.sms.common.thememodule.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lantavel.common.imageloader.module.ImageLoaderWrapper;
import com.lantavel.common.remotemodule.core.network.RemoteInteractor;
import com.lantavel.common.remotemodule.core.network.RemoteUrlFactory;
import com.lantavel.common.remotemodule.core.utils.LocalResUtils;
import com.selrorex.onemms.code.R;
import com.selrorex.onemms.theme.data.ThemeUtils;
import com.sms.common.thememodule.data.SmsThemeInfo;
import com.sms.common.thememodule.data.SmsThemeUtils;
import com.theme.common.thememodule.network.NoInstallThemeApkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The theme picker: tabs of online themes (from the content server), local themes (built-in and
 * installed theme packages), no-install themes and hot themes, each a grid of previews. The
 * current theme is marked; a tap goes to the listener.
 */
public class SmsThemePickerFragment extends Fragment implements RemoteInteractor.RemoteResponseListener {
    /**
     * Each tab requests page 1 with this many items.
     */
    private static final int PAGE_ITEM_NUM = 30;

    public interface SmsThemePickerListener {
        void clickItem(SmsThemeInfo smsThemeInfo);
    }

    public interface SmsThemeContainerShowListener {
        void onOnlineContainerShow();

        void onLocalContainerShow();
    }

    /** One tab: its title, its grid and its themes. */
    public class ContentData {
        /**
         * Tabs are told apart by this title resource, both in onResponse for the no-install tab
         * and in onContainerShow.
         */
        final int mTitleRes;
        /**
         * Request URL and key for matching responses; null for the local tab, which is never
         * fetched.
         */
        final String mUrl;
        final View mContainer;
        final ThemeAdapter mAdapter = new ThemeAdapter();

        ContentData(LayoutInflater inflater, ViewGroup parent, int titleRes, int gridId, String url) {
            mTitleRes = titleRes;
            mUrl = url;
            mContainer = inflater.inflate(R.layout.sms_theme_container, parent, false);
            GridView grid = (GridView) mContainer.findViewById(R.id.sms_theme_gridview);
            // All grids come from the same layout, so each gets its own id here; otherwise every
            // grid in the pager would carry the same id.
            grid.setId(gridId);
            grid.setAdapter(mAdapter);
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (mPickerListener != null) {
                        // The position indexes the adapter's current list, so a tap reports the
                        // theme shown in that cell.
                        mPickerListener.clickItem(mAdapter.mThemes.get(position));
                    }
                }
            });
        }

        public View getContainer() {
            return mContainer;
        }
    }

    private SmsThemePickerListener mPickerListener;
    private SmsThemeContainerShowListener mShowListener;
    private String mThemeAppId;
    private String mHotThemeAppId;
    private String mNoInstallThemeAppId;
    private ArrayList<SmsThemeInfo> mBuildInThemes = new ArrayList<SmsThemeInfo>();
    private String[] mNameList;
    private String[] mPkgPrefixList;
    private String[] mPreviewList;
    private boolean mNeedLocal = true;
    private boolean mNeedHot = true;
    private boolean mNeedNoInstall = true;
    private String mCurrentTheme;
    private int mTabSelectColor;
    private int mTabUnselectColor;

    private ViewPager mViewPager;
    private LinearLayout mTabs;
    private final ArrayList<ContentData> mContentList = new ArrayList<ContentData>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sms_theme_picker_fragment, container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.sms_theme_view_pager);
        mTabs = (LinearLayout) view.findViewById(R.id.sms_theme_tabs);
        return view;
    }

    public void setSmsThemePickerListener(SmsThemePickerListener listener) {
        mPickerListener = listener;
    }

    public void setSmsThemeContainerShowListener(SmsThemeContainerShowListener listener) {
        mShowListener = listener;
    }

    /**
     * A null id leaves that tab without a URL, so the tab is built but never fetched.
     */
    public void setThemeAppId(String themeAppId, String hotThemeAppId, String sourceId, String noInstallThemeAppId) {
        mThemeAppId = themeAppId;
        mHotThemeAppId = hotThemeAppId;
        mNoInstallThemeAppId = noInstallThemeAppId;
    }

    public void setLocalBuildInThemeList(ArrayList<SmsThemeInfo> buildInThemes) {
        mBuildInThemes = buildInThemes;
    }

    /**
     * Only the first name and first preview entry are used, as resource names looked up in each
     * installed theme package.
     */
    public void setResData(String[] nameList, String[] pkgPrefixList, String[] previewList) {
        mNameList = nameList;
        mPkgPrefixList = pkgPrefixList;
        mPreviewList = previewList;
    }

    /**
     * The need flags are read only by startLoadingThemeData, so they must be set before it is
     * called.
     */
    public void needLocalContainer(boolean need) {
        mNeedLocal = need;
    }

    public void needHotContainer(boolean need) {
        mNeedHot = need;
    }

    public void needNoInstallContainer(boolean need) {
        mNeedNoInstall = need;
    }

    public ArrayList<ContentData> getContentList() {
        return mContentList;
    }

    /**
     * Builds the tabs and starts loading their themes: the online one first, then the local one.
     */
    public void startLoadingThemeData() {
        // Needs the fragment attached and onCreateView done, since it uses getActivity, mViewPager
        // and mTabs.
        Context context = getActivity();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Clearing lets a second call rebuild the tab list rather than add to it.
        mContentList.clear();
        // The online tab is always index 0, which is what the closing onContainerShow(0) reports;
        // the order after it is local, no-install, hot.
        mContentList.add(new ContentData(inflater, mViewPager, R.string.sms_theme_tab_online,
                R.id.sms_online_theme_gridview, listUrl(mThemeAppId)));
        if (mNeedLocal) {
            ContentData local = new ContentData(inflater, mViewPager, R.string.sms_theme_tab_local,
                    R.id.sms_local_theme_gridview, null);
            // Local themes are known at once, so this tab is filled here without a request.
            local.mAdapter.setThemes(loadLocalThemes(context));
            mContentList.add(local);
        }
        if (mNeedNoInstall) {
            mContentList.add(new ContentData(inflater, mViewPager, R.string.sms_theme_tab_no_install,
                    R.id.sms_noinstall_theme_gridview, listUrl(mNoInstallThemeAppId)));
        }
        if (mNeedHot) {
            mContentList.add(new ContentData(inflater, mViewPager, R.string.sms_theme_tab_hot,
                    R.id.sms_hot_theme_gridview, listUrl(mHotThemeAppId)));
        }
        mViewPager.setAdapter(new ContentPagerAdapter());
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Each page change recolours the tabs and notifies the show listener.
                onContainerShow(position);
            }
        });
        buildTabs();
        RemoteInteractor remote = RemoteInteractor.getInstance(context);
        // Registered before any request is posted; responses reach onResponse through this
        // listener.
        remote.addListener(this);
        for (ContentData content : mContentList) {
            // The local tab and any tab whose app id was null have no URL and are skipped.
            if (content.mUrl != null) {
                remote.postGetJsonObjectRequest(content.mUrl, true, true);
            }
        }
        // The first page shows without a page-change event, so it is reported here.
        onContainerShow(0);
    }

    private static String listUrl(String appId) {
        // A given appId yields the URL for page 1 of PAGE_ITEM_NUM themes; a null one stays null.
        return appId == null ? null : RemoteUrlFactory.assembleGetThemeListUrl(appId, 1, PAGE_ITEM_NUM);
    }

    private ArrayList<SmsThemeInfo> loadLocalThemes(Context context) {
        ArrayList<SmsThemeInfo> themes = new ArrayList<SmsThemeInfo>();
        // Built-in themes come first, then installed theme packages in package-manager order.
        if (mBuildInThemes != null) {
            themes.addAll(mBuildInThemes);
        }
        for (String pkg : SmsThemeUtils.getThemePluginPkgList(context)) {
            Resources res = ThemeUtils.getPkgResources(context, pkg);
            // A package whose resources can't be read is skipped, and so is every package when the
            // resource names were never set.
            if (res == null || mNameList == null || mPreviewList == null) {
                continue;
            }
            String name = ThemeUtils.getStringFromRes(res, mNameList[0], pkg, pkg);
            String preview = LocalResUtils.assembleInstalledResUrl(context, mPreviewList[0], "drawable", pkg);
            // Installed themes have no download count or rating, so empty strings fill both.
            themes.add(new SmsThemeInfo(name, preview, pkg, "", ""));
        }
        return themes;
    }

    private void buildTabs() {
        mTabs.removeAllViews();
        // Tabs follow mContentList's order, so a tab's index is its pager page.
        for (int i = 0; i < mContentList.size(); i++) {
            TextView tab = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.sms_theme_tab, mTabs, false);
            tab.setText(mContentList.get(i).mTitleRes);
            final int position = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabs.addView(tab);
        }
        updateTabColors();
    }

    private void onContainerShow(int position) {
        updateTabColors();
        // Only the online and local tabs are reported; other tabs and an out-of-range position get
        // just the recolouring.
        if (mShowListener == null || position >= mContentList.size()) {
            return;
        }
        int titleRes = mContentList.get(position).mTitleRes;
        if (titleRes == R.string.sms_theme_tab_online) {
            mShowListener.onOnlineContainerShow();
        } else if (titleRes == R.string.sms_theme_tab_local) {
            mShowListener.onLocalContainerShow();
        }
    }

    public void setTabTextColor(int selectColor, int unselectColor) {
        mTabSelectColor = selectColor;
        mTabUnselectColor = unselectColor;
        // May be called before the view exists; updateTabColors then does nothing, and the colours
        // apply when tabs are built or the page changes.
        updateTabColors();
    }

    private void updateTabColors() {
        // Guards calls made before onCreateView has set the views.
        if (mTabs == null || mViewPager == null) {
            return;
        }
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            ((TextView) mTabs.getChildAt(i)).setTextColor(i == mViewPager.getCurrentItem() ? mTabSelectColor : mTabUnselectColor);
        }
    }

    /**
     * Compared with each theme's mPkg; every adapter is refreshed so the mark moves in all tabs.
     */
    public void setCurrentTheme(String formatPkg) {
        mCurrentTheme = formatPkg;
        for (ContentData content : mContentList) {
            content.mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResponse(String url, Object data) {
        // A URL is checked against every tab, so two tabs with the same app id both receive the
        // same list.
        for (ContentData content : mContentList) {
            if (url != null && url.equals(content.mUrl)) {
                ArrayList<SmsThemeInfo> themes = decodeThemeList((JSONObject) data);
                // The no-install tab's packages are registered with NoInstallThemeApkUtils as the
                // list arrives.
                if (content.mTitleRes == R.string.sms_theme_tab_no_install) {
                    HashSet<String> pkgs = new HashSet<String>();
                    for (SmsThemeInfo theme : themes) {
                        pkgs.add(theme.mPkg);
                    }
                    NoInstallThemeApkUtils.get().addNoInstallThemePkgs(pkgs);
                }
                content.mAdapter.setThemes(themes);
            }
        }
    }

    /**
     * The server's list: {"data":[{"title","package","smallpreview","downloads","url",
     * "confirm_download","vip"}, ...]}; an entry without title, package or preview is left out.
     */
    static ArrayList<SmsThemeInfo> decodeThemeList(JSONObject raw) {
        ArrayList<SmsThemeInfo> themes = new ArrayList<SmsThemeInfo>();
        JSONArray list = raw == null ? null : raw.optJSONArray("data");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            // An entry needs all three keys: {"title":"A","package":"p"} without smallpreview is
            // dropped.
            if (item == null || !item.has("title") || !item.has("package") || !item.has("smallpreview")) {
                continue;
            }
            SmsThemeInfo theme = new SmsThemeInfo(item.optString("title"), item.optString("smallpreview"),
                    item.optString("package"), item.optString("downloads"), item.optString("rating"));
            // Missing keys give "" for the url and "no" for both flags.
            theme.mUrl = item.optString("url");
            theme.mConfirmDownload = item.optString("confirm_download", "no");
            theme.mVipTheme = item.optString("vip", "no");
            themes.add(theme);
        }
        return themes;
    }

    /**
     * Cached and failed responses change nothing, so a tab stays empty until onResponse fills it.
     */
    @Override
    public void onCacheResponse(String url, Object data) {
    }

    @Override
    public void onErrorResponse(String url, VolleyError error) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Image loading follows the fragment's visible lifetime: resumed here, paused in onPause.
        ImageLoaderWrapper.resumeImageLoader();
    }

    @Override
    public void onPause() {
        super.onPause();
        ImageLoaderWrapper.pauseImageLoader();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches from RemoteInteractor only while an activity is still available to get the
        // instance.
        if (getActivity() != null) {
            RemoteInteractor.getInstance(getActivity()).removeListener(this);
        }
    }

    private class ContentPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mContentList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The pages are the tab containers themselves, as instantiateItem returns the view.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Containers are built once per startLoadingThemeData and reused; destroyItem only
            // detaches them, so a grid keeps its state across paging.
            View view = mContentList.get(position).mContainer;
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(mContentList.get(position).mTitleRes);
        }
    }

    private class ThemeAdapter extends BaseAdapter {
        private final ArrayList<SmsThemeInfo> mThemes = new ArrayList<SmsThemeInfo>();

        /**
         * Copies into the adapter's own list, so later changes to the caller's list show only
         * after setThemes is called again.
         */
        void setThemes(ArrayList<SmsThemeInfo> themes) {
            mThemes.clear();
            mThemes.addAll(themes);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mThemes.size();
        }

        @Override
        public Object getItem(int position) {
            return mThemes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.sms_theme_item, parent, false);
            SmsThemeInfo theme = mThemes.get(position);
            ((TextView) view.findViewById(R.id.sms_theme_name)).setText(theme.mName);
            // The selected mark shows only for the theme whose package equals mCurrentTheme; while
            // mCurrentTheme is null none is marked.
            view.findViewById(R.id.sms_theme_selected).setVisibility(
                    theme.mPkg != null && theme.mPkg.equals(mCurrentTheme) ? View.VISIBLE : View.GONE);
            // The preview URL goes to the image loader, which fills the ImageView later; a
            // recycled cell gets a new task for its new theme.
            ImageLoaderWrapper.postDisplayTask(theme.mSmallPreview,
                    (ImageView) view.findViewById(R.id.sms_theme_preview), null, null);
            return view;
        }
    }
}
