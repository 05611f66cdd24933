/*
 * Loads a wallpaper list page by page for a LoadDataListener, showing the cached copy of a page
 * first and then the network copy. Each request's reply comes back through the RemoteInteractor
 * callbacks and is acted on only if its URL matches the current page. The cache reply is buffered
 * and triggers the network request; the network reply replaces the list on page 1 and appends on
 * later pages.
 */
package com.common.wallpaper.module.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.common.wallpaper.module.R;
import com.common.wallpaper.module.data.WallDataDecoder;
import com.common.wallpaper.module.data.WallpaperInfo;
import com.lantavel.common.remotemodule.core.network.RemoteInteractor;
import com.lantavel.common.remotemodule.core.network.RemoteUrlFactory;

import java.util.ArrayList;

import org.json.JSONObject;

public class WallPresenter implements RemoteInteractor.RemoteResponseListener {

	private Context mContext;
	private String mWallId;
	private int mPageItemNum;
	private int mCurrentPage;
	private LoadDataListener mLoadDataListener;
	private String mWallpaperListUrl,mOldWallpaperListUrl;
	private ArrayList<WallpaperInfo> mCacheWallpaperBuffer;
	private ArrayList<WallpaperInfo> mWallpaperBuffer;
	
	public WallPresenter(Context context) {
		
		
		mContext = context;
		mCacheWallpaperBuffer = new ArrayList<WallpaperInfo>();
		mWallpaperBuffer = new ArrayList<WallpaperInfo>();
	}
	
	public void setmLoadDataListener(LoadDataListener loadDataListener) {
		this.mLoadDataListener = loadDataListener;
	}
	
	
	/**
	 * Values of zero or less are ignored, so the page size stays 0 and startLoadData does nothing
	 * until a positive value is given.
	 */
	public void setmPageItemNum(int pageItemNum) {
		if(pageItemNum > 0){
			mPageItemNum                     = pageItemNum;
		}
	}

	public void setmWallId(String mWallId) {
		this.mWallId = mWallId;
	}

	/**
	 * The listener is checked for null only here; the response callbacks call it unconditionally,
	 * so it must be set before starting.
	 */
	public void startLoadData(){
		if(TextUtils.isEmpty(mWallId)
				|| 0 == mPageItemNum){
			return;
		}
		
		RemoteInteractor.getInstance(mContext).addListener(this);
		// Starting from 0 makes nextPage target page 1, with the page 0 URL kept as the previous
		// one.
		mCurrentPage = 0;
		nextPage();
		
		if(null != mLoadDataListener) {
			mLoadDataListener.loadingData();
		}
		
		postGetWallpaperDataCache();
	}
	
	public void nextLoadData(){
		nextPage();
		
		postGetWallpaperDataCache();
	}
	
	/**
	 * Keeps the URL from before the increment so the network request can cancel it; with
	 * mCurrentPage 1 the old URL is for page 1 and the new one for page 2.
	 */
	private void nextPage(){
		mOldWallpaperListUrl                = RemoteUrlFactory.assembleGetThemeListUrl(mWallId, mCurrentPage, mPageItemNum);
		mCurrentPage                     ++;
		mWallpaperListUrl                = RemoteUrlFactory.assembleGetThemeListUrl(mWallId, mCurrentPage, mPageItemNum);
	}
	
	/**
	 * Called only after the cache reply for the same URL has arrived, so a page's network result
	 * follows its cache result.
	 */
	private void postFetchSmsThemeData(){
		RemoteInteractor.getInstance(mContext).cancelRequest(mOldWallpaperListUrl);
		RemoteInteractor.getInstance(mContext).postGetJsonObjectRequest(
				mWallpaperListUrl, true, true);
	}
	
	private void postGetWallpaperDataCache(){
		RemoteInteractor.getInstance(mContext).cancelRequest(mWallpaperListUrl);
		RemoteInteractor.getInstance(mContext).postGetCacheJson(mWallpaperListUrl);
	}
	
	@Override
	public void onResponse(String url, Object data) {
		if (null == url) {
			mLoadDataListener.loadDataError();
		} else if (mWallpaperListUrl.equals(url)) {
			JSONObject json = null;
			try {
				json = (JSONObject) data;
			} catch (Exception e) {
				e.printStackTrace();
				mLoadDataListener.loadDataError();
			}

			onGetWallpaperResponse(json,false);
		}

	}

	@Override
	public void onCacheResponse(String url, Object data) {
		if (null == url) {
			mLoadDataListener.loadDataError();
		} else if (url.equals(mWallpaperListUrl)) {
			JSONObject json = null;
			try {
				json = (JSONObject) data;
			} catch (Exception e) {
				e.printStackTrace();
				mLoadDataListener.loadDataError();
			}

			onGetWallpaperResponse(json,true);
		}

	}

	@Override
	public void onErrorResponse(String url, VolleyError error) {
		if(null == url){
			mLoadDataListener.loadDataError();
		} else if(mWallpaperListUrl.equals(url)){
			String errorMsg = "get more wallpaper error:";
			if(null == error){
				errorMsg += " unkown";
			}
			else{
				errorMsg += error.getClass().getSimpleName();
				if(null != error.networkResponse){
					errorMsg += " error code: " + error.networkResponse.statusCode;
				}
			}
			// With nothing buffered from the cache, mCurrentPage is rolled back so the next
			// nextLoadData asks for this page again; otherwise the cached entries stand in for the
			// network ones.
			if(mWallpaperBuffer.isEmpty()){
				mLoadDataListener.loadDataError();
				mCurrentPage--;
			}else{
				if(1 == mCurrentPage){
					mLoadDataListener.setData(mWallpaperBuffer);
					mWallpaperBuffer.clear();
				}else{
					mLoadDataListener.addData(mWallpaperBuffer);
				}
				mLoadDataListener.loadDataSuccess(true);
			}
			Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
		}

	}

	private void onGetWallpaperResponse(JSONObject data,boolean isFromCache){
		mCacheWallpaperBuffer.clear();
		WallDataDecoder.decodeSmsThemeRaw(mCacheWallpaperBuffer, data);
		if(isFromCache){
			// The buffer holds this page's cache, so an empty cache leaves it empty.
			mWallpaperBuffer.clear();
			mWallpaperBuffer.addAll(mCacheWallpaperBuffer);
			postFetchSmsThemeData();
		}else{
			if (mCacheWallpaperBuffer.isEmpty())
			{
				// An empty page after the first steps the counter back, so the next call retries
				// the same page.
				if(mCurrentPage > 1){
					mCurrentPage--;
				}
				mLoadDataListener.loadDataError();
				Toast.makeText(mContext, R.string.wallpaper_no_more_wallpaper,
						Toast.LENGTH_SHORT).show();
			}else{
				if(1 == mCurrentPage){
					// Only page 1 is written back to the cache and replaces the list; later pages
					// are appended.
					RemoteInteractor.getInstance(mContext).postCacheJson(mWallpaperListUrl, data);
					mWallpaperBuffer.clear();
					mWallpaperBuffer.addAll(mCacheWallpaperBuffer);
					mLoadDataListener.setData(mWallpaperBuffer);
				}else{
					mLoadDataListener.addData(mCacheWallpaperBuffer);
				}
				
				mLoadDataListener.loadDataSuccess(isFromCache);
			}
		}
	}
	
	/**
	 * The buffers are null afterwards, so no further loading or response handling may happen on
	 * this instance.
	 */
	public void destroy(){
		RemoteInteractor.getInstance(mContext).removeListener(this);
		mCacheWallpaperBuffer = null;
		mWallpaperBuffer       = null;
	}
	
	public interface LoadDataListener{
		public void loadingData();
		public void loadDataError();
		public void loadDataSuccess(boolean isCache);
		public void setData(ArrayList<WallpaperInfo> wallpaperInfos);
		public void addData(ArrayList<WallpaperInfo> wallpaperInfos);
		
	}
}
