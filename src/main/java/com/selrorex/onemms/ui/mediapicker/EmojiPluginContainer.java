/*
 * Shows a grid of app entries fetched from a remote list and forwards data and clicks to a
 * ContainerDataListener. onCreate sets up the child grid and registers this view with the shared
 * RemoteInteractor. onPostMoreData then builds the list URL from the listener's app id and asks
 * for a cached copy first. A cached response fills mMoreAppInfo and starts a network fetch, and a
 * network response refills it and writes the JSON back to the cache. Responses for other URLs are
 * ignored, and onDestroy unregisters the view, cancels image loads and evicts cached images.
 */
package com.selrorex.onemms.ui.mediapicker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lantavel.common.imageloader.module.ImageLoaderWrapper;
import com.lantavel.common.moreappmodule.MoreAppInfo;
import com.lantavel.common.moreappmodule.MoreAppUtils;
import com.lantavel.common.moreappmodule.R;
import com.lantavel.common.remotemodule.core.data.RemotePkgInfo;
import com.lantavel.common.remotemodule.core.network.RemoteInteractor;
import com.lantavel.common.remotemodule.core.network.RemoteRawDecoder;
import com.lantavel.common.remotemodule.core.network.RemoteUrlFactory;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;

import java.util.ArrayList;

import org.json.JSONObject;

public class EmojiPluginContainer extends FrameLayout implements EmojiPluginGridView.ItemClickListener,
        RemoteInteractor.RemoteResponseListener{
    private static final String TAG = EmojiPluginContainer.class.getSimpleName();

    /**
     * The private wrappers below call these methods without a null check, so a listener has to be
     * set before onPostMoreData runs or any matching response arrives.
     */
    public interface ContainerDataListener{
        public String getAppId();
        public void beforeFetchData(ArrayList<MoreAppInfo> localInfo);
        public void afterFetchData(ArrayList<MoreAppInfo> remoteInfo);
        public void clickItem(MoreAppInfo itemInfo, ArrayList<MoreAppInfo> remoteInfo);
    }

    private EmojiPluginGridView mGridView = null;
    /**
     * The same list object is handed to the grid and to the listener and is cleared and refilled
     * in place on each response. It stays null until onCreate.
     */
    private ArrayList<MoreAppInfo> mMoreAppInfo;
    /**
     * Stays null until onPostMoreData, so the response callbacks ignore every URL until then.
     */
    private String mMoreApplistUrl = null;
    private String mMoreAppId = null;

    private ContainerDataListener mContainerDataListener;

    public EmojiPluginContainer(Context context) {
        super(context);
    }

    public EmojiPluginContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiPluginContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private String getAppId(){
        return mContainerDataListener.getAppId();
    }

    public void setContainerDataListener(ContainerDataListener containerDataListener){
        mContainerDataListener = containerDataListener;
    }

    private void beforeFetchData(ArrayList<MoreAppInfo> local){
        mContainerDataListener.beforeFetchData(local);
    }

    private void afterFetchData(ArrayList<MoreAppInfo> remote){
        mContainerDataListener.afterFetchData(remote);
    }

    private void clickItem(MoreAppInfo itemInfo, ArrayList<MoreAppInfo> remoteInfo){
        mContainerDataListener.clickItem(itemInfo, remoteInfo);
    }

    /**
     * Has no effect before onCreate, because the list is still null then. Example: list [A, B]
     * with data [L] becomes [L, A, B]. The next response clears the list, so these entries do not
     * survive a refresh.
     */
    public void addLocalMoreAppInfo(ArrayList<MoreAppInfo> data){
        if (mMoreAppInfo != null) {
            mMoreAppInfo.addAll(0, data);
        }
    }

    /**
     * Selects every entry whose mSuggestInfo.mData equals pkgName and deselects all others. The
     * grid is refreshed unconditionally, so onCreate must already have run.
     */
    public void setSelectPkg(String pkgName){
        if (mMoreAppInfo != null) {
            for (int i = 0; i < mMoreAppInfo.size(); i++) {
                MoreAppInfo suggestInfo = mMoreAppInfo.get(i);
                if(suggestInfo == null){
                    continue;
                }
                if(pkgName.equals(suggestInfo.mSuggestInfo.mData)){
                    suggestInfo.mSelected = true;
                }else{
                    suggestInfo.mSelected = false;
                }
            }
        }
        mGridView.updateView();
    }

    public void onCreate(){
        init();
    }

    public void onResume(){
        ImageLoaderWrapper.resumeImageLoader();
    }

    public void onPause(){
        ImageLoaderWrapper.pauseImageLoader();
    }

    /**
     * Unregisters first so that late responses can no longer refill the list during teardown. It
     * then clears each child's image before the grid is destroyed, and finally evicts each entry's
     * image URL from the loader's memory cache.
     */
    public void onDestroy(){
        RemoteInteractor.getInstance(getContext()).removeListener(this);
        if (mGridView != null){
            int count = mGridView.getChildCount();
            for(int i = 0; i < count; i++){
                View v = mGridView.getChildAt(i);
                if(v == null){
                    continue;
                }
                // Assumes every grid child contains this image view.
                ImageView image = (ImageView) v.findViewById(R.id.more_app_img_background);
                ImageLoaderWrapper.cancelLoadTask(image);
                image.setImageDrawable(null);
            }
            mGridView.destroy();
        }

        if (mMoreAppInfo != null) {
            MemoryCache cache = ImageLoaderWrapper.getMemoryCache();
            if(cache != null){
                for(MoreAppInfo suggestInfo : mMoreAppInfo){
                    if(suggestInfo == null || suggestInfo.mSuggestInfo == null){
                        continue;
                    }
                    if(suggestInfo.mSuggestInfo.mImgUrl != null){
                        cache.remove(suggestInfo.mSuggestInfo.mImgUrl);
                    }
                }
            }
            mMoreAppInfo.clear();
        }
    }

    /**
     * Looks up the grid among this container's own children, so the layout must already be
     * inflated. The fragment meets this by calling onCreate after inflating its view.
     */
    private void init(){
        mMoreAppInfo = new ArrayList<>();
        Resources resource = getContext().getResources();
        Drawable loadingDrawable = resource.getDrawable(R.drawable.more_app_ic_loading);
        Drawable loadErrorDrawable = resource.getDrawable(R.drawable.more_app_ic_load_error);

        mGridView = (EmojiPluginGridView) findViewById(com.selrorex.onemms.code.R.id.more_app_list);
        mGridView.setItemBk(resource.getDrawable(R.drawable.more_app_background));
        mGridView.setLoadingRes(loadingDrawable, loadErrorDrawable);
        mGridView.setItemClickListener(this);

        // From here on this view receives results for every request made through the interactor,
        // which is why each callback filters by URL.
        RemoteInteractor.getInstance(getContext()).addListener(this);
    }

    /**
     * The listener sees the current list, which may hold local entries, and the grid shows it
     * before any remote data arrives.
     */
    public void onPostMoreData(){
        mMoreAppId = getAppId();
        mMoreApplistUrl = RemoteUrlFactory.assembleGetAdsListUrl(mMoreAppId);
        beforeFetchData(mMoreAppInfo);
        if(mGridView != null) {
            mGridView.updateView();
        }
        // Asks for the cache first; onCacheResponse then triggers the network request.
        postGetMoreAppDataCache();
    }

    @Override
    public void onItemClick(MoreAppInfo data) {
        clickItem(data, mMoreAppInfo);
        mGridView.updateView();
    }

    @Override
    public void onResponse(String url, Object response) {
        // If the cast fails, jsonObject stays null and is still passed on, so the list is cleared
        // before decoding.
        if(!TextUtils.isEmpty(mMoreApplistUrl) && mMoreApplistUrl.equals(url)){
            JSONObject jsonObject = null;
            try{
                jsonObject = (JSONObject) response;
            }catch (Exception e){
                e.printStackTrace();
            }
            onGetMoreAppResponse(jsonObject,  false);
        }
    }

    @Override
    public void onCacheResponse(String url, Object response) {
        // Cached results pass true, which makes the handler go on to fetch fresh data from the
        // network.
        if(url != null && url.equals(mMoreApplistUrl)){
            JSONObject jsonObject = null;
            try{
                jsonObject = (JSONObject) response;
            }catch (Exception e){
                e.printStackTrace();
            }
            onGetMoreAppResponse(jsonObject, true);
        }
    }

    @Override
    public void onErrorResponse(String url, VolleyError error) {
        // Errors only produce a log line and a toast in debug builds. Otherwise they are dropped
        // and the current list is left unchanged.
        if(!TextUtils.isEmpty(mMoreApplistUrl) && mMoreApplistUrl.equals(url)){
            String str = "get more app " + "url: " + url + " error: ";
            if(error == null){
                str += "unkown";
            }else{
                str += error.getClass().getSimpleName();
                if(error.networkResponse != null){
                    str += "error code: " + error.networkResponse.statusCode;
                }
            }

            if(MoreAppUtils.isDebugBuild()) {
                Log.d(TAG, str);
                showTip(str);
            }
        }
    }

    /**
     * The do/while(false) lets the missing-grid check skip the whole body. The list is rebuilt
     * with one MoreAppInfo per decoded RemotePkgInfo. Example: cached JSON that decodes to 3
     * packages gives 3 entries and posts a network request. A network reply with 4 packages then
     * replaces them with 4 and stores that JSON in the cache.
     */
    private void onGetMoreAppResponse(JSONObject jsonObject, boolean fromCache){
        do{
            if(mGridView == null){
                break;
            }
            mMoreAppInfo.clear();
            ArrayList<RemotePkgInfo> remoteSuggestInfos = new ArrayList<>();
            RemoteRawDecoder.decodeRemoteListRaw(remoteSuggestInfos, jsonObject);
            for(int i = 0; i < remoteSuggestInfos.size(); i++){
                MoreAppInfo data = new MoreAppInfo();
                data.mSuggestInfo = remoteSuggestInfos.get(i);
                mMoreAppInfo.add(data);
            }
            remoteSuggestInfos.clear();
            // Only a cached result starts a network fetch. The network result is stored back to
            // the cache instead, so the chain ends after one round.
            if(fromCache){
                postFetchMoreAppData();
            }else{
                if(!TextUtils.isEmpty(mMoreApplistUrl)){
                    RemoteInteractor.getInstance(getContext()).postCacheJson(mMoreApplistUrl, jsonObject);
                }
            }
            // The listener may change the list here, for example by merging local entries, before
            // the grid receives it.
            afterFetchData(mMoreAppInfo);
            mGridView.setMoreAppInfo(mMoreAppInfo);

            if(MoreAppUtils.isDebugBuild()) {
                showMoreAppInfoResult();
            }
        }while(false);
    }

    /**
     * Cancels any pending request for the URL first, so only one request for it is in flight.
     */
    private void postFetchMoreAppData(){
        RemoteInteractor.getInstance(getContext()).cancelRequest(mMoreApplistUrl);
        RemoteInteractor.getInstance(getContext()).postGetJsonObjectRequest(mMoreApplistUrl, true, true);
    }

    private void postGetMoreAppDataCache(){
        RemoteInteractor.getInstance(getContext()).cancelRequest(mMoreApplistUrl);
        RemoteInteractor.getInstance(getContext()).postGetCacheJson(mMoreApplistUrl);
    }

    /**
     * Called only in debug builds; logs each non-null entry.
     */
    private void showMoreAppInfoResult(){
        for(int i = 0; i < mMoreAppInfo.size(); i++){
            MoreAppInfo suggestInfo = mMoreAppInfo.get(i);
            if(suggestInfo != null){
                Log.d(TAG, suggestInfo.toString());
            }
        }
    }

    private void showTip(String value){
        Toast.makeText(getContext(), value, Toast.LENGTH_SHORT).show();
    }

}
