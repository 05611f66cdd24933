// Stand-in base for the ads module's AdMob list-row views (the ad SDK is not used here): the view
// stays empty and every load ends in "no fill" for its listener, as the AdMob SDK reports it (code 3).
package com.common.ads.module.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.common.ads.module.listener.ConverListRowAdsListener;

abstract class AdmobRowAdsView extends FrameLayout {
    static final int ERROR_CODE_NO_FILL = 3;

    private ConverListRowAdsListener mListener;
    private String mAdUnitId;
    private int mChildGravity;

    AdmobRowAdsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setConverListRowAdsListener(ConverListRowAdsListener listener) {
        mListener = listener;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setChildGravity(int gravity) {
        mChildGravity = gravity;
    }

    void reportNoFill() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onNoFill(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public void uninit() {
        mListener = null;
    }
}
