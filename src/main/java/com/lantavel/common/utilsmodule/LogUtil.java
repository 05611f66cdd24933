package com.lantavel.common.utilsmodule;

import android.util.Log;

public class LogUtil
{

  public static boolean sNeedLog = false;
  public static long START_TIME = 0;

  public static void e( String tag, String msg )
  {
    if( sNeedLog )
    {
      // Only logs when sNeedLog is true. When START_TIME is set, the milliseconds elapsed since it
      // are appended to msg.
      if( START_TIME > 0 )
      {
        Log.e( tag, msg + ( System.currentTimeMillis() - START_TIME ) );
      }
      else
      {
        Log.e( tag, msg );
      }
    }
  }

}
