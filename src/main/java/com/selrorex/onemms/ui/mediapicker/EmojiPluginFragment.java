/*
 * Inflates the layout holding the container and bridges the container's callbacks to an outside
 * MoreAppListener. After each remote refresh it marks installed entries, merges locally supplied
 * entries into the remote list by rank and reapplies the current selection. setMoreAppListener
 * starts the fetch, so it has to be called after onCreateView. Local entries and the selected
 * package are kept here because every remote response replaces the container's list.
 */
package com.selrorex.onemms.ui.mediapicker;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrorex.onemms.code.R;
import com.lantavel.common.moreappmodule.MoreAppInfo;
import com.lantavel.common.utilsmodule.SuggestInfoUtils;

import java.util.ArrayList;

public class EmojiPluginFragment extends Fragment {
    private EmojiPluginGridView mGridView;
    private EmojiPluginContainer mEmojiPluginContainer;
    /**
     * Each call to setLocalMoreAppInfo appends to this list, so passing the same entries twice
     * stores them twice.
     */
    private ArrayList<MoreAppInfo> mLocalInfo;
    private MoreAppListener mListener;
    /**
     * Holds the last non-empty package given to setSelectPkg. It is reapplied after each refresh,
     * and "default" is used when it is empty.
     */
    private String mCurrentPlugin;

    public interface MoreAppListener{
        public String getAppId();
        public void beforeFetchData(ArrayList<MoreAppInfo> local);
        public void afterFetchData(ArrayList<MoreAppInfo> remote);
        public void clickItem(MoreAppInfo itemInfo, ArrayList<MoreAppInfo> remoteInfo);
    }


    /**
     * The listener is stored before the fetch starts because the container immediately asks for
     * getAppId through it.
     */
    public void setMoreAppListener(MoreAppListener listener){
        mListener = listener;
        mEmojiPluginContainer.onPostMoreData();
    }

    public void setLocalMoreAppInfo(ArrayList<MoreAppInfo> local){
        if(mLocalInfo == null){
            mLocalInfo = new ArrayList<>();
        }
        mLocalInfo.addAll(local);
        mEmojiPluginContainer.addLocalMoreAppInfo(local);
    }

    public void setSelectPkg(String pkgName){
        if(!TextUtils.isEmpty(pkgName)){
            mCurrentPlugin = pkgName;
            mEmojiPluginContainer.setSelectPkg(pkgName);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.emoji_plugin_fragment, null);
        mGridView = (EmojiPluginGridView)view.findViewById(R.id.more_app_list);
        mEmojiPluginContainer = (EmojiPluginContainer)view.findViewById(R.id.more_app_comtainer);
        mEmojiPluginContainer.setContainerDataListener(new EmojiPluginContainer.ContainerDataListener() {
            @Override
            public String getAppId() {
                // Unlike the other callbacks this one has no null check; it relies on
                // setMoreAppListener assigning mListener before it starts the fetch.
                return mListener.getAppId();
            }

            @Override
            public void beforeFetchData(ArrayList<MoreAppInfo> local) {
                if(mListener != null){
                    mListener.beforeFetchData(local);
                }
            }

            @Override
            public void afterFetchData(ArrayList<MoreAppInfo> remote) {
                if(mListener != null){
                    mListener.afterFetchData(remote);
                }

                // The install check runs on the remote entries before the merge, so local entries
                // keep their own mInstalled values.
                checkApkExist(remote);
                // Each local entry is inserted before the first entry whose rank is not greater
                // than its own, or appended if there is none. Example: remote ranks [9, 5, 2] with
                // a local rank 5 give [9, L5, 5, 2], while a local rank 1 is appended. Later local
                // entries are also compared against local entries already inserted.
                if(mLocalInfo != null && remote != null) {
                    for(int i = 0; i < mLocalInfo.size(); i++) {
                        boolean isAdded = false;
                        for(int j = 0; j < remote.size(); j++) {
                            if(mLocalInfo.get(i).mSuggestInfo.mRank
                                    < remote.get(j).mSuggestInfo.mRank) {
                                continue;
                            }
                            remote.add(j,mLocalInfo.get(i));
                            isAdded = true;
                            break;
                        }
                        if(isAdded == false) {
                            remote.add(remote.size(),mLocalInfo.get(i));
                        }
                    }
                }

                // Refreshed entries start unselected, so the selection is reapplied through the
                // container, which also refreshes the grid.
                if(!TextUtils.isEmpty(mCurrentPlugin)){
                    setSelectPkg(mCurrentPlugin);
                }else{
                    setSelectPkg("default");
                }
            }

            @Override
            public void clickItem(MoreAppInfo itemInfo, ArrayList<MoreAppInfo> remoteInfo) {
                if(mListener != null){
                    mListener.clickItem(itemInfo, remoteInfo);
                }
            }
        });
        mEmojiPluginContainer.onCreate();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        mEmojiPluginContainer.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mEmojiPluginContainer.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The container's teardown runs before its listener is detached.
        mEmojiPluginContainer.onDestroy();
        mEmojiPluginContainer.setContainerDataListener(null);
    }

    /**
     * Sets mInstalled from whether the package named by the entry's install-source data is
     * installed; null entries are skipped.
     */
    private void checkApkExist(ArrayList<MoreAppInfo> remoteInfo){
        if(remoteInfo != null){
            for(int i = 0; i < remoteInfo.size(); i++){
                MoreAppInfo suggestInfo = remoteInfo.get(i);
                if(suggestInfo != null){
                    String pkgName = SuggestInfoUtils.getPkgNameFromInstallSource(
                            suggestInfo.mSuggestInfo.mData);
                    if (SuggestInfoUtils.isApkInstalled(getActivity(), pkgName)) {
                        suggestInfo.mInstalled = true;
                    }else{
                        suggestInfo.mInstalled = false;
                    }
                }
            }
        }
    }
 }
