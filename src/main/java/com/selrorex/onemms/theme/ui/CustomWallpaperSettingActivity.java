/*
 * Hosts a WallpaperFragment that lists wallpapers and applies the one the user picks to the app
 * theme. onCreate configures the fragment with the wallpaper app id, a page size taken from
 * resources, and this activity as the picker listener. clickItem posts stats events and, for a
 * non-default wallpaper with a description, decodes the description into wallpaper theme info,
 * marks WallpaperTheme for re-initialization and saves the description as JSON. It ends by calling
 * ThemeManager.updateThemeHost. The options menu can restore defaults by clearing the stored
 * wallpaper preferences, or open WallpaperColorMatchActivity.
 */
package com.selrorex.onemms.theme.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.common.wallpaper.module.data.AppJsonFileUtil;
import com.common.wallpaper.module.data.WallDataDecoder;
import com.common.wallpaper.module.data.WallpaperInfo;
import com.common.wallpaper.module.view.WallpaperFragment;
import com.selrorex.onemms.BugleApplication;
import com.selrorex.onemms.code.R;
import com.selrorex.onemms.theme.data.ThemeManager;
import com.selrorex.onemms.theme.data.WallpaperTheme;
import com.selrorex.onemms.ui.BugleActionBarActivity;
import com.selrorex.onemms.util.FirebaseEventUtils;
import com.selrorex.onemms.util.StatsUtils;
import com.lantavel.common.remotemodule.core.network.RemoteInteractor;

public class CustomWallpaperSettingActivity extends BugleActionBarActivity
        implements WallpaperFragment.WallpaperPickerListener {
    private WallpaperFragment mWallpaperFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_wallpaper);
        setTranslucent(this);
        // onApplyTheme runs before the fragment is added, so at this point its menu refresh is
        // skipped.
        onApplyTheme();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // An existing fragment with the "WallpaperFragment" tag is reused; either way, its id,
        // page size and listener are set again.
        mWallpaperFragment = getWallpaperFragment();
        if (mWallpaperFragment == null) {
            mWallpaperFragment = new WallpaperFragment();
        }
        mWallpaperFragment.setWallId(BugleApplication.getsWallpaperAppId());
        mWallpaperFragment.setPageItemNum(getResources().getInteger(R.integer.wallpaper_gridview_default_item_num));
        mWallpaperFragment.setmListener(this);
        ft.replace(R.id.wallpaper_content, mWallpaperFragment, "WallpaperFragment");
        ft.commit();
    }

    private WallpaperFragment getWallpaperFragment() {
        return (WallpaperFragment) getSupportFragmentManager()
                .findFragmentByTag("WallpaperFragment");
    }

    @Override
    public void onApplyTheme() {
        super.onApplyTheme();
        // The menu is invalidated only once the fragment exists and has a view.
        if (getWallpaperFragment() != null && getWallpaperFragment().getView() != null) {
            supportInvalidateOptionsMenu();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.wallpaper_setting_menu, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!super.onOptionsItemSelected(item)) {
            if (item.getItemId() == android.R.id.home) {
                finish();
                return true;
            } else if (item.getItemId() == R.id.restore_default) {
                supportInvalidateOptionsMenu();
                // The "package" and "smallview" keys are emptied and save_wall_color is set false,
                // each written synchronously by commit. This happens before the fragment resets
                // and the theme host updates.
                mWallPre.edit().putString("package", "").commit();
                mWallPre.edit().putString("smallview", "").commit();
                mWallPre.edit().putBoolean("save_wall_color",false).commit();
                // mWallpaperFragment is assigned in onCreate, so the menu item relies on onCreate
                // having run.
                mWallpaperFragment.setDefaultSetting();
                ThemeManager.get().updateThemeHost();
                return true;
            } else if (item.getItemId() == R.id.custom_color_matching) {
                Intent i = new Intent(CustomWallpaperSettingActivity.this, WallpaperColorMatchActivity.class);
                startActivity(i);
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(R.anim.color_activity_anim_tow1, R.anim.color_activity_anim_tow2);
    }

    @SuppressLint("LongLogTag")
    @Override
    public void clickItem(WallpaperInfo info) {
        Log.e("CustomWallpaperSettingActivity","clickItem");
        FirebaseEventUtils.postWallpaperListClickEvent(info.getmPackage());
        StatsUtils.postWallpaperListClickEvent(info.getmPackage());
        // A package containing "default", or an empty description, turns save_wall_color off. For
        // example, "xyz.default" or a blank description skips decoding and JSON saving.
        if (!info.getmPackage().contains("default") && !TextUtils.isEmpty(info.getmDesc())){
            mWallPre.edit().putBoolean("save_wall_color",true).commit();
            // The description is decoded into the application's wallpaper theme info, and
            // setmReInitMap(true) marks WallpaperTheme to re-initialize.
            BugleApplication.getAppContext().setmWallpaperThemeInfo(WallDataDecoder.getWallpaperThemeInfo(info.getmDesc()));
            WallpaperTheme.get().setmReInitMap(true);
            // The same description text is written to "wallpaper_theme_list.json".
            AppJsonFileUtil.writeJson(this, "wallpaper_theme_list.json", info.getmDesc());
        }else{
            mWallPre.edit().putBoolean("save_wall_color",false).commit();
        }
        System.gc();
        // The theme host is updated on both branches, after the preference write.
        ThemeManager.get().updateThemeHost();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mWallpaperFragment != null){
            // The listener is cleared so the fragment no longer calls clickItem on this activity.
            mWallpaperFragment.setmListener(null);
        }
        // The RemoteInteractor obtained for this context is released when the screen is destroyed.
        RemoteInteractor.getInstance(this).release();
    }
}
