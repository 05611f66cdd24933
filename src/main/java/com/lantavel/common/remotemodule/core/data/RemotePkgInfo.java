package com.lantavel.common.remotemodule.core.data;

/**
 * A suggested app: its title, its install source (package, maybe with a referrer), its icon and rank.
 */
public class RemotePkgInfo {
    public String mTitle;
    public String mData;
    public String mImgUrl;
    public int mRank;
}
