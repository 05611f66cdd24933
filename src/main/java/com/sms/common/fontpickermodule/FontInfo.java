/*
 * Holds a font's package name and path, matches the path against fixed marker values, and derives
 * a display name from it.
 */
package com.sms.common.fontpickermodule;

import android.text.TextUtils;

public class FontInfo {
    String mPkgName;
    String mPath;

    public FontInfo(String pkgName, String path) {
        mPkgName = pkgName;
        mPath = path;
    }

    public String getPkgName() {
        return mPkgName;
    }

    /**
     * FontUtils combines the package name and path.
     */
    public String getFormatPath() {
        return FontUtils.assembleFontPath(mPkgName, mPath);
    }

    public boolean isDefaultFont() {
        return TextUtils
                .equals("default", mPath);
    }

    public boolean isExternalFont() {
        return TextUtils
                .equals("more fonts", mPath);
    }

    public boolean isFlipFont() {
        return TextUtils
                .equals("more filp fonts", mPath);
    }

    /**
     * Returns the path unchanged when it is null or when no name lies between a slash past index 0
     * and a later dot.
     */
    public String getFontName() {
        String fontName = mPath;
        if (mPath == null) {
            return fontName;
        }
        int nameStartIndex = mPath.lastIndexOf("/");
        int nameEndIndex = mPath.lastIndexOf(".");
        nameStartIndex = nameStartIndex > 0 ? nameStartIndex + 1 : nameStartIndex;
        if(nameStartIndex > 0 && nameEndIndex<mPath.length() && nameStartIndex < nameEndIndex){
            // For "/system/fonts/Roboto.ttf", start 14 and end 20 give "Roboto".
            fontName = mPath.substring(nameStartIndex,nameEndIndex);
        }
        return fontName;
    }
}
