/*
 * Keeps the user's own avatar picture and display name. loadAvatar must run first: it sets static
 * fields that the other methods read. Those fields hold the avatar file under the data cache path,
 * its file uri, the temp-file uri and the pixel size. On a first run it also writes the theme's
 * default avatar into that file. saveAvatar copies a chosen image over the file and clears a
 * preferences flag, so later theme updates leave it alone. updateAvatarCache then drops the old
 * picture from the media cache and the image loader. The name is kept as a plain preference
 * string.
 */
package com.selrorex.onemms.datamodel;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.selrorex.onemms.BugleApplication;
import com.lantavel.common.imageloader.module.ImageLoaderWrapper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.selrorex.onemms.code.R;
import com.selrorex.onemms.datamodel.media.MediaCache;
import com.selrorex.onemms.datamodel.media.MediaCacheManager;
import com.selrorex.onemms.theme.data.ThemeManager;
import com.selrorex.onemms.util.FileUtil;
import com.selrorex.onemms.util.UriUtil;
import com.lantavel.common.utilsmodule.BitmapUtils;

import java.io.File;

/**
 * All members are static; the fields stay null or zero until loadAvatar runs.
 */
public abstract class CustomUserProvider {
	// Avatar路径
	private static File sAvatarPath = null;
	// Avatar uri
	private static Uri sAvatarUri = null;
	// Avatar tmp file path
	private static File sAvatarTmpFilePath = null;
	// Avatar tmp file uri
	private static Uri sAvatarTmpFileUri = null;
	// Avatar大小
	private static int sAvatarSize = 0;

	/**
	 * 加载自定义Avatar
	 */
	public static void loadAvatar(Context context) {
		// This guard makes setup run once per process; later calls do nothing, even with another
		// Context.
		if (sAvatarPath == null) {
			String fullPath = BugleApplication.DATA_CACHE_PATH + File.separator + ".custom_avatar.png";
			sAvatarPath = new File(fullPath);
			sAvatarUri = Uri.fromFile(sAvatarPath);
			// Built from the same external path as getAvatarTmpFile, but through UriUtil rather
			// than Uri.fromFile. It is filled eagerly here, while the matching File is filled
			// lazily there.
			sAvatarTmpFileUri = UriUtil.getUriForResourceFile(Environment.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator + "avatar_tmp.png");
			Resources res = context.getResources();
			// The size is read once from the large contact icon dimension; getAvatarSize returns 0
			// before this runs.
			sAvatarSize = res.getDimensionPixelSize(R.dimen.contact_icon_view_large_size);
			
			// 首次设置为默认主题提供的头像
			if (isNoSetCustomAvatar(context)) {
				// The flag defaults to true, so on a fresh install the theme picture is written
				// into the avatar file.
				setDefaultCustomAvatar(context);
			}
		}
	}

	/**
	 * 更新默认主题提供的自定义Avatar
	 */
	public static void updateDefaultCustomAvatar(Context context) {
		// Once saveAvatar has succeeded the flag is false and the user's picture is left as it is;
		// otherwise the file is rewritten from the current theme. sAvatarPath must already be set
		// by loadAvatar.
		if (isNoSetCustomAvatar(context)) {
			setDefaultCustomAvatar(context);
		}
	}

	/**
	 * @return Avatar Uri
	 */
	public static Uri getAvatarUri() {
		return sAvatarUri;
	}

	/**
	 * @return Avatar Tmp File Uri
	 */
	public static Uri getAvatarTmpFileUri() {
		return sAvatarTmpFileUri;
	}
	
	/**
	 * @return Avatar Tmp File
	 */
	public static String getAvatarTmpFile() {
		// Created on first call and independent of loadAvatar.
		if (sAvatarTmpFilePath == null) {
			String fullPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "avatar_tmp.png";
			sAvatarTmpFilePath = new File(fullPath);
		}
		return sAvatarTmpFilePath.getAbsolutePath();
	}

	/**
	 * @return Avatar大小
	 */
	public static int getAvatarSize() {
		return sAvatarSize;
	}

	public static boolean saveAvatar(Context context, String path) {
		boolean result = false;
		// A null or empty path returns false without touching the file or the flag.
		if (!TextUtils.isEmpty(path)) {
			File srcFile = new File(path);
			// The target is sAvatarPath, so loadAvatar must have run. The flag is cleared only
			// when the copy reports success.
			if (FileUtil.copyFile(srcFile, sAvatarPath)) {
				markCustomAvatarSet(context);
				result = true;
			}
		}
		return result;
	}

	public static String getUserName(Context context) {
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// The fallback literal is returned whenever no name has been saved.
		return pref.getString("custom_user_name", "\ud83d\ude04\ud83d\ude24\ud83d\ude02\ud83d\ude0e");
	}

	public static void saveUserName(Context context, String userName) {
		// Empty names are ignored, so the stored name cannot be reset to the default through this
		// method.
		if (!TextUtils.isEmpty(userName)) {
			final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			// commit writes synchronously, so a following getUserName sees the new value.
			pref.edit().putString("custom_user_name", userName).commit();
		}
	}

	public static void updateAvatarCache() {
		// Destroys the media cache with id 2, the one used here for the avatar, so the picture is
		// read again from the file.
		MediaCache<?> avatarCache = MediaCacheManager.get().getOrCreateMediaCacheById(2);
		avatarCache.destroy();
		// The image loader keeps the old picture under the same file uri, in memory and on disk.
		String avatarUri = getAvatarUri().toString();
		MemoryCacheUtils.removeFromCache(avatarUri, ImageLoaderWrapper.getMemoryCache());
		DiskCacheUtils.removeFromCache(avatarUri, ImageLoader.getInstance().getDiskCache());
	}

	private static void setDefaultCustomAvatar(Context context) {
		Drawable avatarDrawable = ThemeManager.get().getDrawable("onemmstheme_default_custom_avatar");
		// A missing or non-bitmap drawable leaves the avatar file as it was.
		if (avatarDrawable != null && avatarDrawable instanceof BitmapDrawable) {
			Bitmap bmpAvatar = ((BitmapDrawable) avatarDrawable).getBitmap();
			BitmapUtils.saveBitmapToFile(bmpAvatar, Bitmap.CompressFormat.PNG, sAvatarPath.toString());
		}
	}
	
	private static boolean isNoSetCustomAvatar(Context context) {
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// A missing key counts as not set, which is what makes the first loadAvatar write the
		// default.
		if (pref.getBoolean("no_set_custom_avatar", true)) {
			return true;
		} else {
			return false;
		}
	}
	
	private static void markCustomAvatarSet(Context context) {
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		pref.edit().putBoolean("no_set_custom_avatar", false).commit();
	}
}
