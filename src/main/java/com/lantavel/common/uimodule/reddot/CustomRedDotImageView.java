/*
 * Shows or hides a red dot through the inherited setRedDotEnable, using a flag stored in the
 * default SharedPreferences under the caller's key plus the app version code. updateRedDotShow
 * must run first, because it builds that key and reads the stored flag; only after that can
 * setIsShowRedDot save a value under the same key.
 */
package com.lantavel.common.uimodule.reddot;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * 可显示红点的ImageView，红点状态按key和版本号保存在SharedPreferences中
 */
public class CustomRedDotImageView extends RedDotView
{

  /**
   * Holds the full preference key, such as "home-12", and stays null until updateRedDotShow runs.
   */
  private String mKeyShowRedDot;

  public CustomRedDotImageView( Context context )
  {
    super( context, null );
  }

  public CustomRedDotImageView( Context context, AttributeSet attrs )
  {
    super( context, attrs );
  }

  /**
   * 更新红点
   * @param keyShowRedDot 需要更新的具体红点的key
   */
  public void updateRedDotShow( String keyShowRedDot )
  {

    setShowRedDotKey(keyShowRedDot);
    setRedDotEnable( getIsShowRedDot() );

  }

  /**
   * 设置红点距离左边位置
   * @param leftPading 左边位置
   */
  public void setPaddingLeft( int leftPading )
  {
    // Top, right and bottom padding are reset to 0.
    this.setPadding( leftPading, 0, 0, 0 );
  }

  /**
   * 设置是否显示红点的唯一key，key后面拼接当前版本号
   */
  private void setShowRedDotKey( final String keyShowRedDot )
  {
    // With key "home" and version code 12 this gives "home-12", so a new version code starts a
    // fresh key and the dot shows again. A null key becomes "null-12", and a failed version lookup
    // gives "home--1".
    this.mKeyShowRedDot = keyShowRedDot + "-" + getVersionCode(getContext());
  }

  public void setIsShowRedDot( boolean isShowRedDot )
  {
    if( !TextUtils.isEmpty( mKeyShowRedDot ) )
    {
      SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences( getContext() );
      SharedPreferences.Editor edit = sharedPreferences.edit();
      edit.putBoolean( mKeyShowRedDot, isShowRedDot );
      edit.commit();
    }
  }

  /**
   * 获取是否显示红点
   */
  private boolean getIsShowRedDot()
  {
    boolean isShowRedDot;
    if( TextUtils.isEmpty( mKeyShowRedDot ) )
    {
      isShowRedDot = false;
    }
    else
    {
      SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences( getContext() );
      // A key that was never written reads as true, so the dot shows until setIsShowRedDot(false)
      // has been saved.
      isShowRedDot = sharedPreferences.getBoolean( mKeyShowRedDot, true );
    }
    return isShowRedDot;
  }

  private int getVersionCode( final Context context )
  {
    int versionCode = -1;
    try
    {
      //获取软件版本号，对应AndroidManifest.xml下android:versionCode
      versionCode = context.getPackageManager().getPackageInfo( context.getPackageName(), 0 ).versionCode;
    }
    catch ( Exception e )
    {
      e.printStackTrace();
    }
    return versionCode;
  }
}
