/*
 * Embeds the wallpaper picker fragment in the media picker and stores the wallpaper the user
 * picks. After inflation it gets the activity's fragment manager and reuses a fragment tagged
 * WallpaperFragment when the host is a ConversationActivity, or creates a new one. It configures
 * that fragment and places it in the wallpaper container. A picked item is logged to two stats
 * services. It then either turns off saved wallpaper colors or decodes and persists the
 * wallpaper's theme description, and finally asks ThemeManager to update the theme host.
 */
package com.selrorex.onemms.ui.mediapicker;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.common.wallpaper.module.data.AppJsonFileUtil;
import com.common.wallpaper.module.data.WallDataDecoder;
import com.common.wallpaper.module.data.WallpaperInfo;
import com.common.wallpaper.module.view.WallpaperFragment;
import com.selrorex.onemms.BugleApplication;
import com.selrorex.onemms.code.R;
import com.selrorex.onemms.theme.data.ThemeManager;
import com.selrorex.onemms.theme.data.WallpaperTheme;
import com.selrorex.onemms.ui.conversation.ConversationActivity;
import com.selrorex.onemms.util.FirebaseEventUtils;
import com.selrorex.onemms.util.StatsUtils;

public class WallView extends LinearLayout implements WallpaperFragment.WallpaperPickerListener {

    private FragmentManager mFragmentManager;
    private WallpaperFragment mWallpaperFragment;
    /**
     * Read once per instance from the application and written on every click.
     */
    private SharedPreferences mPre = BugleApplication.getAppContext().getmWallPre();

    public WallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();


        if (getContext() instanceof AppCompatActivity) {
            mFragmentManager = ((AppCompatActivity) getContext()).getSupportFragmentManager();
        } else if (getContext() instanceof FragmentActivity) {
            mFragmentManager = ((FragmentActivity) getContext()).getSupportFragmentManager();
        }

        // Without an activity that offers a support fragment manager, no fragment is added.
        if (mFragmentManager != null) {
            FragmentTransaction ft = mFragmentManager.beginTransaction();

            // An existing fragment is reused only when the host is a ConversationActivity; any
            // other host gets a fresh instance.
            mWallpaperFragment = getWallpaperFragment();
            if (mWallpaperFragment == null) {
                mWallpaperFragment = new WallpaperFragment();
            }

            mWallpaperFragment.setWallId(BugleApplication.getAppContext().getsWallpaperAppId());
            mWallpaperFragment.setPageItemNum(getResources().getInteger(R.integer.wallpaper_gridview_default_item_num));

            mWallpaperFragment.setmListener(this);
            // This tag must match the one getWallpaperFragment searches for, or later inflations
            // will not find this instance.
            ft.replace(R.id.wallpaper_choose_content, mWallpaperFragment, "WallpaperFragment");

            // commit() schedules the transaction; it is not applied synchronously.
            ft.commit();
        }
    }

    private WallpaperFragment getWallpaperFragment() {
        WallpaperFragment wallpaperFragment = null;
        if (getContext() instanceof ConversationActivity) {
            Fragment fragment = ((ConversationActivity) getContext()).getSupportFragmentManager().findFragmentByTag("WallpaperFragment");
            if (fragment != null) {
                wallpaperFragment = (WallpaperFragment) fragment;
            }
        }
        return wallpaperFragment;
    }

    @Override
    public void clickItem(WallpaperInfo wallpaperInfo) {
        FirebaseEventUtils.postWallpaperListClickEvent(wallpaperInfo.getmPackage());
        StatsUtils.postWallpaperListClickEvent(wallpaperInfo.getmPackage());

        // A package name containing "default", or an empty description, disables saved colors; for
        // example, package "wall.default" with a non-empty description still stores false.
        if (wallpaperInfo.getmPackage().contains("default") || TextUtils.isEmpty(wallpaperInfo.getmDesc())) {
            mPre.edit().putBoolean("save_wall_color", false).commit();
        } else {
            // commit() writes the flag synchronously before the theme info is decoded and the
            // description is saved to wallpaper_theme_list.json.
            mPre.edit().putBoolean("save_wall_color", true).commit();
            BugleApplication.getAppContext().setmWallpaperThemeInfo(WallDataDecoder.getWallpaperThemeInfo(wallpaperInfo.getmDesc()));
            WallpaperTheme.get().setmReInitMap(true);
            AppJsonFileUtil.writeJson(getContext(), "wallpaper_theme_list.json", wallpaperInfo.getmDesc());
        }

        System.gc();
        // Runs in both branches, after the preference has been written.
        ThemeManager.get().updateThemeHost();
    }
}
