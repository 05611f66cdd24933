/*
 * Hosts the wallpaper color settings fragment and saves the colors chosen there. onCreate seeds
 * the fragment with the application's current wallpaper theme info and places it under a fixed
 * tag, which getWallColorSettingsFragment later uses to find it. Saving copies the fragment's info
 * back into the application, writes it to a JSON file and asks ThemeManager to update. The
 * action-bar save icon is tinted according to whether a wallpaper theme is active.
 */
package com.selrorex.onemms.theme.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.common.wallpaper.module.data.AppJsonFileUtil;
import com.common.wallpaper.module.data.WallDataDecoder;
import com.common.wallpaper.module.view.WallColorSettingsFragment;
import com.selrorex.onemms.BugleApplication;
import com.selrorex.onemms.code.R;
import com.selrorex.onemms.theme.data.ThemeManager;
import com.selrorex.onemms.theme.data.ThemeUtils;
import com.selrorex.onemms.theme.data.WallpaperTheme;
import com.selrorex.onemms.ui.BugleActionBarActivity;

/**
 *@ClassName WallpaperColorMatchActivity
 *@Description Wallpaper color matching page
 **/
public class WallpaperColorMatchActivity extends BugleActionBarActivity {
	
	private WallColorSettingsFragment mWallColorSettingsFragment;
	
	@Override
	protected String getTag() {
		return WallpaperColorMatchActivity.class.getSimpleName();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the fragment is added, so the guard in onApplyTheme skips the fragment and
		// only the base class applies the theme.
		onApplyTheme();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Reuses a fragment already registered under the tag, such as one restored by the fragment
		// manager, and creates one only when none is found.
		mWallColorSettingsFragment = getWallColorSettingsFragment();
		if(null == mWallColorSettingsFragment){
			mWallColorSettingsFragment = new WallColorSettingsFragment();
		}
		mWallColorSettingsFragment.setmWallpaperThemeInfo(BugleApplication.getAppContext().getWallpaperThemeInfo());
	    // The tag must match the one in getWallColorSettingsFragment, or later lookups return
	    // null.
	    ft.replace(android.R.id.content,mWallColorSettingsFragment,  
	    		      "WallColorSettingsFragment");
	    ft.commit();
	}
	
	/**
	 * Get the WallColorSettingsFragment
	 */
	private WallColorSettingsFragment getWallColorSettingsFragment() {
		Fragment wallColorSettingsFragment = getSupportFragmentManager().
				findFragmentByTag("WallColorSettingsFragment");
		return (WallColorSettingsFragment) wallColorSettingsFragment;
	}
	
	@Override
	public void onApplyTheme() {
		super.onApplyTheme();
		// Acts only once the fragment is attached with a view: the menu is rebuilt so the save
		// icon is retinted, then the fragment applies the theme itself.
		if(null != getWallColorSettingsFragment() && getWallColorSettingsFragment().getView()!=null) {
			supportInvalidateOptionsMenu();
			mWallColorSettingsFragment.onApplyTheme();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the reference so this field does not keep the destroyed fragment.
		mWallColorSettingsFragment = null;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.wallpaper_color_match_menu, menu);
		MenuItem saveColorBt = menu.findItem(R.id.save_color_bt);
		// With a wallpaper theme the icon takes that theme's action_bar_icon_color; otherwise it
		// is tinted plain white.
		if(BugleApplication.getAppContext().isWallpaperTheme()) {
			saveColorBt.setIcon(ThemeUtils.composeTintedDrawable(getResources().getDrawable(R.drawable.ic_checkbox_outline_light),
					WallpaperTheme.get().getDefaultWhiteColor("action_bar_icon_color"), true));
		}else {
			saveColorBt.setIcon(ThemeUtils.composeTintedDrawable(getResources().
					getDrawable(R.drawable.ic_checkbox_outline_light), Color.WHITE, true));
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (!super.onOptionsItemSelected(item)) {
            switch (item.getItemId()) {
                case android.R.id.home:
                	finish();
                    break;
                case R.id.save_color_bt:
                	// Saving runs in this order: set the saved flag, store the fragment's info in
                	// the application, mark the wallpaper theme map for reinitialization, write
                	// the info as JSON, then update ThemeManager and show a confirmation toast.
                	mWallPre.edit().putBoolean("save_wall_color", true).commit();
                	BugleApplication.getAppContext().setmWallpaperThemeInfo(mWallColorSettingsFragment.getmWallpaperThemeInfo());
                	WallpaperTheme.get().setmReInitMap(true);
                	AppJsonFileUtil.writeJson(this, "wallpaper_theme_list.json",WallDataDecoder
                			.dataToJsonStr(mWallColorSettingsFragment.getmWallpaperThemeInfo()));
                	System.gc();
                	ThemeManager.get().updateThemeHost();
                	Toast.makeText(this, R.string.save_setting, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    handled = false;
                    break;
            }
        }
        return handled;
	}
}
