package com.sms.common.thememodule.data;

/**
 * One theme of the picker: built-in, installed, online or no-install. The flags are "yes" or
 * "no" and are never null.
 */
public class SmsThemeInfo {
    public String mName;
    public String mSmallPreview;
    public String mPkg;
    public String mDownloads;
    public String mRating;
    /** Where a no-install theme's file is downloaded from. */
    public String mUrl = "";
    public String mConfirmDownload = "no";
    public String mVipTheme = "no";

    public SmsThemeInfo(String name, String previewUrl, String pkg, String downloads, String rating) {
        mName = name;
        mSmallPreview = previewUrl;
        mPkg = pkg;
        mDownloads = downloads;
        mRating = rating;
    }
}
