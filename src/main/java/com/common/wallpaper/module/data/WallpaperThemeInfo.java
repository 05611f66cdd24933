/*
 * Carries theme color strings such as "#ff0000" that WallDataDecoder parses from and writes to
 * JSON, plus a type field that only the writing side uses.
 */
package com.common.wallpaper.module.data;

public class WallpaperThemeInfo {
	/**
	 * Every field starts as an empty string, so getters return "" rather than null until a setter
	 * runs; getWallpaperThemeInfo sets all but mType, which then stays empty.
	 */
	private String mActionBarIconColor = "";
	private String mActionBarTextColor = "";
	private String mListDrvider = "";
	private String mPressedBk = "";
	private String mSubTextColor = "";
	private String mTextColor = "";
	private String mTitleTextColor = "";
	private String mType = "";
	
	public String getmActionBarIconColor() {
		return mActionBarIconColor;
	}
	public void setmActionBarIconColor(String mActionBarIconColor) {
		this.mActionBarIconColor = mActionBarIconColor;
	}
	public String getmActionBarTextColor() {
		return mActionBarTextColor;
	}
	public void setmActionBarTextColor(String mActionBarTextColor) {
		this.mActionBarTextColor = mActionBarTextColor;
	}
	public String getmListDrvider() {
		return mListDrvider;
	}
	public void setmListDrvider(String mListDrvider) {
		this.mListDrvider = mListDrvider;
	}
	public String getmPressedBk() {
		return mPressedBk;
	}
	public void setmPressedBk(String mPressedBk) {
		this.mPressedBk = mPressedBk;
	}
	public String getmSubTextColor() {
		return mSubTextColor;
	}
	public void setmSubTextColor(String mSubTextColor) {
		this.mSubTextColor = mSubTextColor;
	}
	public String getmTextColor() {
		return mTextColor;
	}
	public void setmTextColor(String mTextColor) {
		this.mTextColor = mTextColor;
	}
	public String getmTitleTextColor() {
		return mTitleTextColor;
	}
	public void setmTitleTextColor(String mTitleTextColor) {
		this.mTitleTextColor = mTitleTextColor;
	}
	public String getmType() {
		return mType;
	}
	public void setmType(String mType) {
		this.mType = mType;
	}
	
}
