package com.common.bubble.module.data;

/**
 * A pair of bubble drawables (received and sent) in a package, by resource name.
 */
public class CustomBubbleShapeInfo {
    public final String mPkgName;
    public final String mInBubbleRes;
    public final String mOutBubbleRes;

    public CustomBubbleShapeInfo(String pkgName, String inBubbleRes, String outBubbleRes) {
        mPkgName = pkgName;
        mInBubbleRes = inBubbleRes;
        mOutBubbleRes = outBubbleRes;
    }
}
