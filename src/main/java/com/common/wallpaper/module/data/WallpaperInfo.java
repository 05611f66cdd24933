/*
 * Holds one wallpaper list entry as decoded by WallDataDecoder, plus a selection flag that the
 * decoder leaves false and callers set separately.
 */
package com.common.wallpaper.module.data;

public class WallpaperInfo {
	private String  mTitle;
	private String  mPackage;
	private String  mDesc;
	private String  mRank;
	private String  mSmallpreview;
	private boolean mSelected;
	public WallpaperInfo(){
		
	}
	
	public String getmTitle() {
		return mTitle;
	}

	public String getmPackage() {
		return mPackage;
	}

	public String getmDesc() {
		return mDesc;
	}

	public String getmRank() {
		return mRank;
	}

	public String getmSmallpreview() {
		return mSmallpreview;
	}

	public boolean getmSelect() {
		return mSelected;
	}
	
	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}
	public void setmPackage(String mPackage) {
		this.mPackage = mPackage;
	}
	public void setmDesc(String mDesc) {
		this.mDesc = mDesc;
	}
	public void setmRank(String mRank) {
		this.mRank = mRank;
	}
	public void setmSmallpreview(String mSmallpreview) {
		this.mSmallpreview = mSmallpreview;
	}
	
	public void setmSelected(boolean mSelected) {
		this.mSelected = mSelected;
	}

	/**
	 * Overwrites all six fields of this instance with the other's values, sharing the same String
	 * references, and returns this so the call can be chained, as in new
	 * WallpaperInfo().copyFrom(item).
	 */
	public WallpaperInfo copyFrom(WallpaperInfo wallpaperInfo){
		mTitle = wallpaperInfo.getmTitle();
		mSmallpreview = wallpaperInfo.getmSmallpreview();
		mPackage = wallpaperInfo.getmPackage();
		mDesc = wallpaperInfo.getmDesc();
		mRank = wallpaperInfo.getmRank();
		mSmallpreview = wallpaperInfo.getmSmallpreview();
		mSelected = wallpaperInfo.getmSelect();
		return this;
	}
	
	
}
