/*
 * Loads typefaces from the app's assets and caches them in one process-wide instance. Of the font
 * paths listed here, only the item font has a loader in this class.
 */
package com.lantavel.common.utilsmodule;

import android.content.Context;
import android.graphics.Typeface;

public class TypefaceUtil
{

  /**
   * Created on the first getInstance call and kept afterwards, so the context passed by any later
   * call is ignored.
   */
  private static TypefaceUtil mTypefaceUtil;
  private Context mContext;

  public TypefaceUtil( Context context )
  {
    this.mContext = context;
  }

  private Typeface mTitleTypeface = null;
  private Typeface mItemTypeface = null;
  private Typeface mDialogTypeface = null;
  private Typeface mMyriaTypeface = null;

  private Typeface mCalibriTypeface = null;
  private Typeface mAngsanaTypeface = null;
  private Typeface mBrowalliaUPCTypeface = null;

  private Typeface mMyriadproRegularTypeface = null;
  private String mTitleTypefaceName = "fonts/Dokchamp.ttf";
  private String mItemTypefaceName = "fonts/Browau.ttf";
  private String mDialogTypefaceName = "fonts/Times.ttf";
  private String mMyriadproBold = "fonts/MyriadPro_bold.otf";

  private String mCalibriTypefaceName = "fonts/Calibri.TTF";
  private String mAngsanaTypefaceName = "fonts/AngsanaNew.ttf";
  private String mBrowalliaUPCTypefaceName = "fonts/browalliaUPC.ttf";
  private String mMyriadproRegular = "fonts/MyriadPro-Regular.otf";

  public Typeface getItemTypeface()
  {
    if( mItemTypeface == null )
    {
      try
      {
        // Loaded on first use and reused after that. A failed load leaves the field null, so the
        // next call tries again and callers must handle a null result.
        mItemTypeface = Typeface.createFromAsset( mContext.getAssets(), mItemTypefaceName );
      }
      catch ( Exception e )
      {
        mItemTypeface = null;
      }
    }

    return mItemTypeface;
  }


  public static TypefaceUtil getInstance( Context context )
  {
    if( null == mTypefaceUtil )
    {
      // The application context is stored so the shared instance does not keep an Activity alive.
      mTypefaceUtil = new TypefaceUtil( context.getApplicationContext() );
    }
    return mTypefaceUtil;
  }

}
