// Stand-in for the ads module's Facebook native list row (the ad service is not used here): the
// subclass's views stay as inflated, and a due load ends in "no fill" (Facebook's code 1001).
package com.common.ads.module.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.ads.module.listener.ConverListRowAdsListener;
import com.facebook.ads.AdIconView;

import java.util.ArrayList;
import java.util.List;

public abstract class ConvFbNativeAdsBaseView extends RelativeLayout {
    static final int ERROR_CODE_NO_FILL = 1001;

    protected String mAdsId;
    protected ConverListRowAdsListener mConverListRowAdsListener;
    protected TextView mAdsTitle;
    protected TextView mAdsSummary;
    protected TextView mAdsAction;
    protected LinearLayout mAdsChoice;
    protected AdIconView mAvatarView;
    protected View mAdsDivider;
    protected Drawable mDefaultContactImage;
    protected List<View> mAdClickViews = new ArrayList<View>();

    public ConvFbNativeAdsBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected abstract boolean isHideAvatar();

    protected abstract void setLoadTime();

    protected abstract void addFbNativeAdsView();

    protected abstract void removeFbNativeAdsView();

    protected abstract void setAvatarBitmap(Drawable drawable, boolean isFbDrawable);

    protected abstract boolean isShowAds();

    public void showAds() {
        if (!isShowAds()) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mConverListRowAdsListener != null) {
                    mConverListRowAdsListener.onNoFill(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public void uninit() {
        mConverListRowAdsListener = null;
    }
}
