package com.lantavel.common.moreappmodule;

import com.lantavel.common.remotemodule.core.data.RemotePkgInfo;

/**
 * A suggested app (here an emoji plugin) with whether it is installed and chosen.
 */
public class MoreAppInfo {
    public RemotePkgInfo mSuggestInfo;
    public boolean mInstalled;
    public boolean mSelected;
}
