package com.lantavel.common.utilsmodule;

import android.util.Log;

public class LogUtil
{

  public static boolean sNeedLog = false;
  public static long START_TIME = 0;

  public static void e( String msg1, String msg2 )
  {
    if( sNeedLog )
    {
      // Only logs when sNeedLog is true. When START_TIME is set, the milliseconds elapsed since it
      // are appended to msg2.
      if( START_TIME > 0 )
      {
        Log.e( msg1, msg2 + ( System.currentTimeMillis() - START_TIME ) );
      }
      else
      {
        Log.e( msg1, msg2 );
      }
    }
  }

}
