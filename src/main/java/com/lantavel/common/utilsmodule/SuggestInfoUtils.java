/*
 * Opens an app's store page, preferring the Play Store app and falling back to a web URL, and
 * checks whether a package is installed. Its strings use an install-source form: a package name,
 * optionally followed by '&' and referrer parameters. getPkgNameFromInstallSource strips
 * everything from the first '&', and assembleInstallSource adds a referrer. goToInstallApk and
 * goToRateApk both hand off to installApk, which picks the Play Store or the browser route through
 * checkGooglePlay.
 */
package com.lantavel.common.utilsmodule;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

/**
 * 
 * <br>类型功能描述：建议信息工具类
 * <br>功能详细描述：用于跳下载和浏览器等
 * 
 *
 */
public class SuggestInfoUtils
{
  private static final String TAG = SuggestInfoUtils.class.getSimpleName();
  
  /**
   * 
   * <br>功能简述：判断apk是否存在
   * <br>功能详细描述：出现异常会返回false
   */
  public static boolean isApkInstalled( Context context, String pkgName )
  {
    boolean ret = false;
    
    // An install source such as "com.x.y&referrer=abc" is cut to "com.x.y" before the lookup; a
    // null name returns false.
    pkgName = getPkgNameFromInstallSource( pkgName );
    
    if ( null != pkgName )
    {
      PackageManager pm = context.getPackageManager();
      try
      {
        // getPackageInfo throws when the package is absent, and the empty catch turns that into
        // false.
        PackageInfo pi = pm.getPackageInfo( pkgName, 0 );
        if ( null != pi )
        {
          ret = true;
        }
      }
      catch ( Exception e )
      {
        // 未安装，返回false
      }
    }
    return ret;
  }
  
  /**
   * 
   * <br>功能简述：跳转到google play 的apk 安装界面
   * <br>功能详细描述：如果没有google play 则跳转到浏览器
   * @param context 上下文
   * @param installPkgSource 安装包途径
   * @param fromPkgSource 来源包途径
   * @param suggestId 建议id
   */
  public static void goToInstallApk( Context context, String installPkgSource, String fromPkgSource, String suggestId )
  {
    
    if ( null != installPkgSource )
    {
      String installSource = installPkgSource;
      // 从安装源中取得安装包名称
      String pkgName = getPkgNameFromInstallSource( installPkgSource );
      // If the source contains no '&', the method returned it unchanged, which means no referrer
      // is present yet.
      if ( installPkgSource.equals( pkgName ) )
      {//一样说明还没有referrer,这个时候需要拼接referrer
        installSource = assembleInstallSource( pkgName, fromPkgSource, suggestId );
      }
      Log.i( TAG, "assembleInstallSource: "+ installSource );
      installApk( context, installSource );
    }
  }
  
  /**
   * 
   * <br>功能简述：给Google play评分
   */
  public static void goToRateApk( Context context, String installSource )
  {
    // The referrer is dropped, so the store opens the plain package page.
    String pkgName = getPkgNameFromInstallSource( installSource );
    //直接跳转,由google play 识别
    installApk( context, pkgName );
  }
  
  
  /**
   * 
   * <br>功能简述：从安装源中截取包名
   * <br>功能详细描述：取第一个'&'之前的部分
   */
  public static String getPkgNameFromInstallSource( String installSource )
  {
    
    String ret = installSource;
    if ( null != installSource )
    {
      // Cuts at the first '&' only, so "a&b&c" gives "a"; a string without '&', or null, comes
      // back as is.
      int refIndex = installSource.indexOf( '&' );
      if ( refIndex > -1 )
      {
        ret = installSource.substring( 0, refIndex );
      }
    }
    return ret;
  }
  
  /**
   * 
   * <br>功能简述：拼接安装源
   */
  public static String assembleInstallSource( String installPkg, String fromPkg, String suggestId )
  {
    
    String lastPkgName;
    if ( null == fromPkg )
    {
      // For installPkg "com.x.y", a null fromPkg and suggestId "7", the result is
      // "com.x.y&referrer=utm_source%3Dunknow_7", where %3D is the URL-encoded '='.
      lastPkgName = "unknow";
    }
    else
    {
      lastPkgName = AppUtils.getLastPkgName( fromPkg );
    }
    return installPkg + "&referrer=utm_source%3D" + lastPkgName + "_" + suggestId;
  }
  
  /**
   * 
   * <br>功能简述：跳转到安装apk界面
   * @param context 上下文
   * @param referrerInfo 安装referrer信息
   */
  public static void installApk( Context context, String referrerInfo )
  {
    
    // Any exception from either route is printed and swallowed, so callers get no failure signal.
    try
    {
      //这里需要判断是否有google play ,有就直接跳转,没有就跳到浏览器
      if ( checkGooglePlay( context ) )
      {
        installWithGoogle( context, referrerInfo );
      }
      else
      {
        installWithBrowser( context, referrerInfo );
      }
      
    }
    catch ( Exception e )
    {
      e.printStackTrace();
    }
  }
  
  /**
   * 
   * <br>功能简述：检查是否有google play
   */
  public static boolean checkGooglePlay( Context context )
  {
    Context pkgContext = null;
    
    try
    {
      // Creating a context for the Play Store package succeeds only when that package is
      // installed; the exception otherwise leaves pkgContext null and the result false.
      pkgContext = context.createPackageContext( "com.android.vending", Context.CONTEXT_IGNORE_SECURITY );
    }
    catch ( Exception e )
    {
      // 未安装google play
    }
    
    return pkgContext != null;
  }
  
  private static void installWithBrowser( Context context, String packageAndReferrer )
  {
    
    final String url = "http://market.android.com/details?id=" + packageAndReferrer;
    Uri uri = Uri.parse( url );
    final Intent intent = new Intent( Intent.ACTION_VIEW );
    intent.setData( uri );
    // NEW_TASK lets the activity start from a non-Activity context, such as the application
    // context.
    intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
    AppUtils.startActivitySafely( context, intent );
  }
  
  private static void installWithGoogle( Context context, String packageAndReferrer )
  {
    final Uri uri = Uri.parse( "market://details?id=" + packageAndReferrer + "&feature=top-free" );
    final Intent intent = new Intent();
    intent.setData( uri );
    intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
    intent.setPackage( "com.android.vending" );
    AppUtils.startActivitySafely( context, intent );
  }
  
  /**
   * 
   * <br>功能简述：通过浏览器打开链接
   */
  public static void openWithBrowser( Context context, String packageAndReferrer )
  {
    // The argument is parsed as a complete URI, unlike the store methods, which prepend a URL to a
    // package name.
    Uri uri = Uri.parse( packageAndReferrer );
    final Intent intent = new Intent( Intent.ACTION_VIEW );
    intent.setData( uri );
    intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
    AppUtils.startActivitySafely( context, intent );
  }
  
}
