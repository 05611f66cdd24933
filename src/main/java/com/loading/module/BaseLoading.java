package com.loading.module;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrorex.onemms.code.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A full-screen splash that shows the app's name and icon (extras "appName" and "iconId") for
 * LOADADS_TIME seconds, then finishes; an ad loaded meanwhile may take its place.
 */
public abstract class BaseLoading extends Activity {
    public interface AfterLoadingListener {
        void afterDismissedAds();
    }

    private static AfterLoadingListener sAfterLoadingListener;

    /** How long the splash stays, in seconds. */
    protected int LOADADS_TIME = 1;
    protected ViewGroup mFullAdsLayout;
    protected Handler mHandler;
    /** Whether the splash finishes itself when its time is over. */
    protected boolean mNeedCallFinish = true;
    protected Timer mTimer;
    protected boolean mTimerOver = false;

    public static void setAfterLoadingListener(AfterLoadingListener listener) {
        sAfterLoadingListener = listener;
    }

    public static void removeAllListener() {
        sAfterLoadingListener = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_activity);
        mHandler = new Handler();
        mFullAdsLayout = (ViewGroup) findViewById(R.id.loading_ads_container);
        Intent intent = getIntent();
        CharSequence appName = intent.getCharSequenceExtra("appName");
        ((TextView) findViewById(R.id.loading_app_name)).setText(appName);
        int iconId = intent.getIntExtra("iconId", 0);
        Drawable icon = iconId != 0 ? getResources().getDrawable(iconId) : getApplicationInfo().loadIcon(getPackageManager());
        ((ImageView) findViewById(R.id.loading_app_icon)).setImageDrawable(icon);
        startTimer();
    }

    private void startTimer() {
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onTimerOver();
                    }
                });
            }
        }, LOADADS_TIME * 1000L);
    }

    private void onTimerOver() {
        mTimerOver = true;
        if (mNeedCallFinish && !isFinishing()) {
            if (sAfterLoadingListener != null) {
                sAfterLoadingListener.afterDismissedAds();
            }
            finish();
        }
    }

    /** An ad was loaded, with its view when it has one. */
    public void adsLoad(ViewGroup viewGroup) {
    }

    public void adsError() {
    }

    public void adsClose() {
    }

    /** Gives a native ad the whole screen below the app's name. */
    protected void changeLoadingLayoutForAmNativeAds() {
        findViewById(R.id.loading_poster).setVisibility(android.view.View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTimer != null) {
            mTimer.cancel();
        }
    }
}
