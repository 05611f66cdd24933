/*
 * Shows the list of emoji plugins and lets the user pick the active one. Built-in entries come
 * from a resource array read as triples of title, install-source data and drawable name. Each
 * entry is marked installed or not and handed to EmojiPluginFragment, with the current emoji theme
 * preselected. If the saved theme's package is no longer installed at start, the theme reverts to
 * the app's own package and the emoji state is reset. Clicking an item selects it when it is
 * installed and otherwise opens the install flow; both paths post click events.
 */
package com.selrorex.onemms.theme.ui;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.app.FragmentManager;
import android.text.TextUtils;
import android.view.MenuItem;

import com.selrorex.onemms.BugleApplication;
import com.selrorex.onemms.code.R;
import com.selrorex.onemms.ui.BugleActionBarActivity;
import com.selrorex.onemms.util.ColorEmojiHelper;
import com.selrorex.onemms.util.FirebaseEventUtils;
import com.selrorex.onemms.util.ResUtils;
import com.selrorex.onemms.util.StatsUtils;
import com.lantavel.common.hev.data.EmojiDataFactory;
import com.lantavel.common.hev.data.EmojiThemeManager;
import com.lantavel.common.moreappmodule.MoreAppInfo;
import com.selrorex.onemms.ui.mediapicker.EmojiPluginFragment;
import com.lantavel.common.remotemodule.core.data.RemotePkgInfo;
import com.lantavel.common.remotemodule.core.network.RemoteInteractor;
import com.lantavel.common.remotemodule.core.utils.LocalResUtils;
import com.lantavel.common.utilsmodule.SuggestInfoUtils;

import java.util.ArrayList;

/**
 * Lists the built-in emoji plugins plus those supplied by EmojiPluginFragment. Clicking an installed
 * plugin makes it the current emoji theme.
 */
public class EmojiPluginActivity extends BugleActionBarActivity implements EmojiPluginFragment.MoreAppListener {
    private static final String TAG = EmojiPluginActivity.class.getSimpleName();
    private ArrayList<MoreAppInfo> mLocalInfo;
    private EmojiPluginFragment mFragment;

    private String mPkgName;

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emoji_plugin_activity);
        setTranslucent(this);
        String curTheme = EmojiThemeManager.getCurrentTheme(this);
        // The saved theme may point to a package that has since been removed. Falling back to the
        // app package, reloading color emoji and clearing the recent-emoji file keep the keyboard
        // from using missing resources.
        if (!ResUtils.isPkgInstalled(this, curTheme)) {
            EmojiThemeManager.saveCurrentTheme(this, getPackageName());
            ColorEmojiHelper.get().reloadColorEmoji();
            EmojiDataFactory.clearRecentJsonFile(this);
        }
        initData();
        initView();
        onApplyTheme();
    }

    private void initData() {
        mPkgName = getPackageName();
        mLocalInfo = new ArrayList<>();
        // add inside emoji plugin
        Resources res = getResources();
        // The array is looked up by name at runtime. Its length must be a multiple of three, or no
        // built-in entries are added; for example, 6 items yield 2 plugins, while 7 yield none.
        int localArrayId = res.getIdentifier("internal_emoji_plugin_list", "array", mPkgName);
        TypedArray pkgArray = res.obtainTypedArray(localArrayId);
        int localLen = pkgArray.length();
        if (localLen % 3 == 0) {
            for (int i = 0; i < localLen; i = i + 3) {
                MoreAppInfo appInfo = new MoreAppInfo();
                RemotePkgInfo suggestInfo = new RemotePkgInfo();
                suggestInfo.mTitle = pkgArray.getString(i);
                suggestInfo.mData = pkgArray.getString(i + 1);
                int resId = res.getIdentifier(pkgArray.getString(i + 2), "drawable", mPkgName);
                // Builds an image URL that points at a drawable in this package, so the fragment
                // can load local icons the same way as remote ones.
                suggestInfo.mImgUrl = LocalResUtils.assembleInstalledResUrl(resId, "drawable", mPkgName);
                appInfo.mSuggestInfo = suggestInfo;
                mLocalInfo.add(appInfo);
            }
        }
        // Releases the TypedArray after all strings have been read, whether or not any entries
        // were added.
        pkgArray.recycle();
    }

    private void initView() {
        FragmentManager fm = getFragmentManager();
        mFragment = (EmojiPluginFragment) fm.findFragmentById(R.id.emoji_fragment);
        // Install flags must be set before the list is handed to the fragment so it can render
        // them.
        checkApkExist(mLocalInfo);
        mFragment.setLocalMoreAppInfo(mLocalInfo);
        String select = EmojiThemeManager.getCurrentTheme(this);
        mFragment.setSelectPkg(select);
        mFragment.setMoreAppListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean handled = super.onOptionsItemSelected(menuItem);
        if (!handled) {
            final int id = menuItem.getItemId();
            if (id == android.R.id.home) {
                finish();
                handled = true;
            }
        }
        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared built-in list and releases the RemoteInteractor instance tied to this
        // context.
        mLocalInfo.clear();
        RemoteInteractor.getInstance(this).release();
    }

    @Override
    public String getAppId() {
        return BugleApplication.getAppContext().getEmojiPluginAppId();
    }

    @Override
    public void beforeFetchData(ArrayList<MoreAppInfo> info) {

    }

    @Override
    public void afterFetchData(ArrayList<MoreAppInfo> info) {

    }

    /**
     * A null package from the install source does nothing and posts no event. When installed,
     * events carry (pkg, null, pkg); otherwise the install flow starts and events carry (pkg, pkg,
     * null). Only the first entry in info with matching data is flagged installed.
     */
    @Override
    public void clickItem(MoreAppInfo itemInfo, ArrayList<MoreAppInfo> info) {
        String showId = null;
        String newPkg = SuggestInfoUtils.getPkgNameFromInstallSource(itemInfo.mSuggestInfo.mData);
        String jumpId = newPkg;
        if (null != newPkg) {
            if (SuggestInfoUtils.isApkInstalled(this, newPkg)) {
                showId = newPkg;
                for (MoreAppInfo appInfo : info) {
                    if (TextUtils.equals(appInfo.mSuggestInfo.mData, itemInfo.mSuggestInfo.mData)) {
                        appInfo.mInstalled = true;
                        break;
                    }
                }
                EmojiThemeManager.saveCurrentTheme(this, newPkg);
                ColorEmojiHelper.get().reloadColorEmoji();
                EmojiDataFactory.clearRecentJsonFile(this);
                jumpId = null;
                mFragment.setSelectPkg(newPkg);
            } else {
                SuggestInfoUtils.goToInstallApk(this, newPkg, mPkgName, "onemmsemojiplugin");
            }
            FirebaseEventUtils.postEmojiPluginClickEvent(newPkg, jumpId, showId);
            StatsUtils.postEmojiPluginClickEvent(newPkg, jumpId, showId);
        }
    }

    /**
     * Sets the flag both ways so entries whose package was removed lose a stale true. Null entries
     * are skipped.
     */
    private void checkApkExist(ArrayList<MoreAppInfo> info) {
        if (info == null)
            return;
        for (int i = 0; i < info.size(); i++) {
            MoreAppInfo data = info.get(i);
            if (data == null) {
                continue;
            }
            String checkPkg = SuggestInfoUtils.getPkgNameFromInstallSource(data.mSuggestInfo.mData);
            if (SuggestInfoUtils.isApkInstalled(this, checkPkg)) {
                data.mInstalled = true;
            } else {
                data.mInstalled = false;
            }
        }
    }
}
