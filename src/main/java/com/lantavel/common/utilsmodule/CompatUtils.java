/*
 * Reads a GridView's horizontal spacing on any API level, returning 0 for a null view.
 */
package com.lantavel.common.utilsmodule;

import android.os.Build;
import android.widget.GridView;

/**
 *
 * <br>类型功能描述：兼容性工具类
 */
public final class CompatUtils
{
	@SuppressWarnings ( "unused" )
	private static final String TAG = CompatUtils.class.getSimpleName();
	
	/**
	 * 
	 * <br>功能简述：获取控件之间的水平距离
	 */
	public static int gridview_getHorizontalSpacing( GridView gridView )
	{
		int ret = 0;
		if ( null != gridView )
		{
			// GridView.getHorizontalSpacing exists from API 16 (Jelly Bean). Older devices read
			// the private mHorizontalSpacing field by reflection instead, which gives null, and so
			// 0, when the field cannot be read.
			if ( Build.VERSION_CODES.JELLY_BEAN <= Build.VERSION.SDK_INT )
			{
				ret = gridView.getHorizontalSpacing();
			}
			else
			{
				//16之前的通过反射获取
				Integer horizontalSpacingObj = ( Integer )ReflectUtils.getFieldObject( GridView.class, gridView, "mHorizontalSpacing" );
				if ( null != horizontalSpacingObj )
				{
					ret = horizontalSpacingObj.intValue();
				}
			}
		}
		return ret;
	}
}
