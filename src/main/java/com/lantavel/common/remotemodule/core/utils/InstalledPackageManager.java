/*
 * Holds fixed lists of add-on package names grouped by kind (fonts, sound, emoji plugins,
 * stickers, and two empty groups) and offers checks for whether a theme or sticker package is
 * present. The checks are static and ask AccessResUtils for a named drawable inside the target
 * package, so they need no cached state. A single shared instance owns two cached package lists,
 * which release() empties and drops.
 */
package com.lantavel.common.remotemodule.core.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.lantavel.common.utilsmodule.AccessResUtils;

import java.util.List;

public class InstalledPackageManager {

	public static String[] FONT_PKG_LIST = { "com.monotype.android.font", "com.crazygame.keyboard.font" };

    public static String[] SOUND_APP_PKG_LIST = { "com.lantavel.application.sound.sounddownload" };

    /**
     * Empty array, so any loop over this group finds nothing.
     */
    public static String[] ART_EMOJI_PKG_LIST = new String[] { };

    public static String[] YAN_TEXT_PKG_LIST = new String[] { };

    public static String[] EMOJI_PLUGIN_PKG_LIST = { "com.crazygame.emojiplugin.twemoji", "com.crazygame.emojiplugin.samemoji", "com.crazygame.emojiplugin.emojione", "com.crazygame.emojiplugin.os7emoji", "com.crazygame.emojiplugin.newemojione", "com.crazygame.emojiplugin.newtwemoji", "com.monotype.android.font.myemoji", "com.mms.emojiplugin.cuteemoji",

    "com.emojiplugin.coloremoji.emojione", "com.emojiplugin.coloremoji.twemoji", "com.emojiplugin.coloremoji.googleemoji", "com.emojiplugin.coloremoji.samsungemoji", "com.emojiplugin.coloremoji.twitter",

    "com.hevdata.emojione", "com.hevdata.facebookemoji", "com.hevdata.googleemoji", "com.hevdata.htcemoji", "com.hevdata.lgemoji", "com.hevdata.microsoftemoji", "com.hevdata.mozillaemoji", "com.hevdata.samsungemoji", "com.hevdata.twemoji", "com.hevdata.coloremoji10", "com.hevdata.coloremoji9", "com.hevdata.coloremoji6", "com.hevdata.emojidex", "com.hevdata.whatsappemoji", "com.hevdata.androido", "com.hevdata.anineemoji",

    "com.lantavel.emojiplugin.emojione", "com.lantavel.emojiplugin.twemoji", "com.lantavel.emojiplugin.samemoji"

    };

    public static String[] STICKER_PKG_LIST = { "com.sticker.plugin.bunny", "com.sticker.plugin.dango", "com.sticker.plugin.exaggeration", "com.sticker.plugin.flat", "com.sticker.plugin.football", "com.sticker.plugin.neo", "com.sticker.plugin.newyear", "com.sticker.plugin.pandanewyear", "com.sticker.plugin.panda", "com.sticker.plugin.pinkemoji", "com.sticker.plugin.santa", "com.sticker.plugin.twittersticker", "com.sticker.plugin.unclegif", "com.sticker.plugin.uncle", "com.sticker.plugin.valentines" };

	/**
	 * Cached application details; release() resets this to null, so readers must handle null.
	 */
	private List<ApplicationInfo> mApplicationInfoList;
	private List<PackageInfo>     mPackageInfoList;
	
	/**
	 * Created when the class loads, so getInstance() hands back this same object.
	 */
	private static InstalledPackageManager mIPM = new InstalledPackageManager();

	public static InstalledPackageManager getInstance() {
		if (mIPM == null) {
			mIPM = new InstalledPackageManager();
		}
		return mIPM;
	}
	
	/**
	 * Clears each list before dropping it, so any other holder of the same list object also sees
	 * it emptied; calling this again is harmless because both fields are null-checked.
	 */
	public void release() {
        if (mApplicationInfoList != null) {
            mApplicationInfoList.clear();
        }
        
        if (mPackageInfoList != null) {
            mPackageInfoList.clear();
        }
        
        mApplicationInfoList = null;
        mPackageInfoList     = null;
    }

    /**
     * Looks up a drawable named preview_img in packName; an id above zero counts as installed, so
     * a zero id reads as not installed.
     */
    public static boolean isInstalledTheme(Context context, String packName) {
        int resId = AccessResUtils.getResId(context, "preview_img", "drawable", packName);
        return (resId > 0);
    }
    
    /**
     * Same test as isInstalledTheme, but it looks for sticker_app_icon.
     */
    public static boolean isInstalledSticker(Context context, String packName) {
        int resId = AccessResUtils.getResId(context, "sticker_app_icon", "drawable", packName);
        return (resId > 0);
    }

}
