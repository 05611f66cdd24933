// Stand-in for the "zero" cross-promotion server's ad info (the server can't be had): a plain holder.
package com.lantavel.common.remotemodule.core.zero.data;

public class ZeroAdsInfo {
    public boolean mNeedShow = false;
    public String mAdsPkg;
}
