/*
 * Looks up resource IDs and strings inside another installed package by loading that package's
 * Resources through PackageManager. Failures are logged at debug level and returned as 0 or null
 * instead of being thrown.
 */
package com.lantavel.common.utilsmodule;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.Log;

/**
 *
 * <br>类型功能描述：通过apk包名直接获取apk中的资源id
 */
public class AccessResUtils
{
	private static final String TAG = AccessResUtils.class.getSimpleName();

	/**
	 *
	 * <br>功能简述：获取其他apk包中的资源id
	 * @param context 上下文
	 * @param resName 资源名称
	 * @param resType 资源类型
	 * @param pkgName 包名
	 * @return 方法所对应的资源id 若异常返回0
	 */
	public static int getResId( Context context, String resName, String resType,
			String pkgName )
	{
		int resId = 0;
		
		PackageManager manager = context.getPackageManager();
		if ( null != manager )
		{
			try
			{
				// This throws when pkgName is not installed, and the catch turns that into a 0
				// result; getIdentifier itself returns 0 for an unknown name or type.
				Resources res = manager.getResourcesForApplication( pkgName );
				resId = res.getIdentifier( resName, resType, pkgName );
			}
			catch ( Exception e )
			{
				Log.d( TAG, "getResId failed: " + pkgName + ": " + resName);
			}
		}
		
		return resId;
	}
	
	
	/**
	 *
	 * <br>功能简述：获取其他apk包中的字符串
	 * @return 对应的字符串 若不存在或异常返回null
	 */
	public static String getString( Context context, String resName,
			String pkgName )
	{
		String ret = null;
		
		int id = getResId( context, resName, "string", pkgName );
		// Only a positive ID is resolved, since 0 means the lookup failed; the package's Resources
		// are then fetched a second time here.
		if ( 0 < id )
		{
			try
			{
				PackageManager manager = context.getPackageManager();
				Resources res = manager.getResourcesForApplication( pkgName );
				ret = res.getString( id );
			}
			catch( Exception e )
			{
				Log.d( TAG, "getString failed: " + pkgName + ": " + resName );
			}
		}
		
		return ret;
	}
}
