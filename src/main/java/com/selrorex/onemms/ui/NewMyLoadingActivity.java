/*
 * Loading screen built on ImageLoading that, when the launching intent sets is_show_ads, picks one
 * ad network from an online config key (falling back to manifest meta-data), starts it, and
 * reports the outcome to a static ShowLoadingManager.LoadingListener. Ad results arrive through
 * the overridden adsLoad, adsError and adsClose callbacks. These either embed a native AdMob view,
 * show the ad full screen with a skip countdown, or finish the activity. Lifecycle callbacks post
 * activity events through StatsUtils. onDestroy releases ad objects, clears the static listener
 * and drops pending handler callbacks, so a listener set through setLoadingAdsListener only hears
 * results until then.
 */
package com.selrorex.onemms.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.admob.module.AdmobAds;
import com.admob.module.AdmobFullscreenAppInstallAds;
import com.admob.module.AdmobFullscreenContentAds;
import com.analytics.module.AnalyticWrapper;
import com.fbinterstitial.module.FbInterstitialAds;
import com.fbnative.module.FbNativeAds;
import com.selrorex.onemms.code.R;
import com.selrorex.onemms.util.PrintlnLogUtil;
import com.selrorex.onemms.util.StatsUtils;
import com.lantavel.common.imageloader.module.ImageLoaderWrapper;
import com.lantavel.common.utilsmodule.AppUtils;
import com.loading.module.BaseLoading;
import com.loading.module.ImageLoading;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class NewMyLoadingActivity extends ImageLoading {

	protected String mAdmobFullscreenAdsId;
	protected String mFbFullscreenAdsId;
	protected String mFbNativeAdsId = null;
	private String mAmFullNativeAdsId = null;
	protected String mLoadAdsMode = null;
	private String mAdsConfigDefault = null;
	private String mAdsConfig = null;
	/**
	 * Shared across instances. Each ad outcome is reported here as adsLoaded(true) or
	 * adsLoaded(false), and every use checks it for null first.
	 */
	private static ShowLoadingManager.LoadingListener sLoadingAds = null;
	private FbNativeAds mFbNativeAds = null;
	private AdmobAds mAdmobAds = null;
	private FbInterstitialAds mFbInterstitialAds = null;
	/**
	 * Seconds left in the skip countdown. It is decremented once per timer tick on the UI thread.
	 */
	private int mTimeAdShow = 0;
	private AdmobFullscreenAppInstallAds mAdmobFullscreenAppInstallAds;
	private AdmobFullscreenContentAds mAdmobFullscreenContentAds;

	public static void setLoadingAdsListener(ShowLoadingManager.LoadingListener loadingAds) {
		sLoadingAds = loadingAds;
	}

	/**
	 * Any parse failure, including null or non-numeric text, returns the default 1440. For
	 * example, "6" gives 6 and "abc" gives 1440.
	 */
	public static int getIntId(String str) {
		int value = 1440;
		try {
			value = Integer.parseInt(str);
		} catch (Exception e) {

		}
		return value;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// LOADADS_TIME is assigned before super.onCreate, so the base class starts with 7 when ads
		// are requested or 1 on the splash-only path. initAndLoadAds may still lower it to 1.
		LOADADS_TIME = 7;
		Intent intent = getIntent();
		if (intent == null) {
			intent = new Intent();
		}
		// Adds the app label and the id of the s_app_icon drawable as extras. A
		// NameNotFoundException is only printed and leaves the extras unset.
		putIntentAppMessage(intent);
		boolean canLoadLogo;
		boolean showAds = intent.getBooleanExtra("is_show_ads", false);
		if (showAds) {

			initAndLoadAds();
			postActivityEvent(this, NewMyLoadingActivity.class.getName(), "onCreate:loading");
			canLoadLogo = true;
		} else {
			// 显示启动页，
			LOADADS_TIME = 1;
			canLoadLogo = true;
			postActivityEvent(this, NewMyLoadingActivity.class.getName(), "onCreate:loading_splash");
		}

		// Stores the possibly newly created intent so the base class's onCreate sees it with the
		// added extras.
		setIntent(intent);

		super.onCreate(savedInstanceState);

		if (canLoadLogo) {
			// 设置loading poster信息
			showLoadingPoster(false, "loading_poster");
			setWaveRipple(90, -1);
		}
	}

	private void putIntentAppMessage(Intent intent) {
		try {
			ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
			intent.putExtra("appName", getPackageManager().getApplicationLabel(applicationInfo));
			intent.putExtra("iconId", getResources().getIdentifier("s_app_icon",
					"drawable", getPackageName()));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void initAndLoadAds() {
		try {
			// GET_META_DATA is needed so applicationInfo.metaData holds the manifest values read
			// below.
			ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			mFbFullscreenAdsId = getAdsIdFromType(applicationInfo, "LOADING_INTERSTITIAL_FB_ADSID");
			mAdmobFullscreenAdsId = getAdsIdFromType(applicationInfo, "LOADING_INTERSTITIAL_AM_ADSID");
			mFbNativeAdsId = getAdsIdFromType(applicationInfo, "LOADING_INTERSTITIAL_FBNATIVE_ADSID");
			mAmFullNativeAdsId = getAdsIdFromType(applicationInfo, "LOADING_INTERSTITIAL_AM_NATIVE_ADSID");
			mLoadAdsMode = applicationInfo.metaData.getString("LOAD_ADS_MODE");
			mAdsConfigDefault = applicationInfo.metaData.getString("ADS_CONFIG_DEFAULT");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The AdMob fullscreen id gates all ad loading. Without it no network is started, even if
		// other ids are present, and LOADADS_TIME drops to 1.
		if (TextUtils.isEmpty(mAdmobFullscreenAdsId)) {
			LOADADS_TIME = 1;
		} else {
			// Clears previously registered ImageLoading listeners, so only this instance's
			// after-dismiss callback stays attached.
			ImageLoading.removeAllListener();
			ImageLoading.setAfterLoadingListener(new BaseLoading.AfterLoadingListener() {
				/**
				 *消失广告后
				 */
				@Override
				public void afterDismissedAds() {
					// Success is reported if the FB native, FB interstitial or AdMob interstitial
					// object reports a true status. The AdMob install and content ads are not
					// consulted here.
					if ((mFbNativeAds != null && mFbNativeAds.getStatus()) || (mFbInterstitialAds != null && mFbInterstitialAds.getStatus() || (mAdmobAds != null && mAdmobAds.getStatus()))) {
						if (sLoadingAds != null) {
							sLoadingAds.adsLoaded(true);
						}
					} else {
						if (sLoadingAds != null) {
							sLoadingAds.adsLoaded(false);
						}
					}
				}
			});

			String lastPkgName = AppUtils.getLastPkgName(getPackageName());
			// The online key is suffixed with AppUtils.getLastPkgName's result. When that value is
			// empty, ADS_CONFIG_DEFAULT from the manifest is used instead.
			String configType = AnalyticWrapper.getOnlineKeyValue(this, "fullscreen_ads_type_v2_" + lastPkgName);
			// Any exception during selection, such as one from a null config string, is caught
			// below and leaves every ad unstarted.
			try {
				if (TextUtils.isEmpty(configType) && !TextUtils.isEmpty(mAdsConfigDefault)) {
					configType = mAdsConfigDefault;
				}
				mAdsConfig = configType;
				PrintlnLogUtil.i("LOADADS", "adsConfig:" + mAdsConfig);
				// Five config values pick a network directly. Any other value falls through to
				// LOAD_ADS_MODE.
				if (mAdsConfig.equals("fb_fullscreen")) {
					onFillFbFullscreen(mFbFullscreenAdsId);
				} else if (mAdsConfig.equals("fb_fullscreen_native")) {
					onFillFbNative(mFbNativeAdsId);
				} else if (mAdsConfig.equals("admob_fullscreen")) {
					onFillAdmobFullscreen(mAdmobFullscreenAdsId);
				} else if (mAdsConfig.equals("am_install_fullscreen")) {
					onFillAdmobInstallFullscreen(mAmFullNativeAdsId);
				} else if (mAdsConfig.equals("am_content_fullscreen")) {
					onFillAdmobContentFullscreen(mAmFullNativeAdsId);
				} else {
					// 如果配置项目为空
					if (TextUtils.isEmpty(mLoadAdsMode)) {
						onFillDefault();
					} else {
						// Both only_native_ad and oguryad_or_nativead load FB native. An
						// unrecognized mode leaves every ad unstarted.
						if (mLoadAdsMode.equals("only_native_ad")) {
							onFillFbNative(mFbNativeAdsId);
						} else if (mLoadAdsMode.equals("oguryad_or_nativead")) {
							onFillFbNative(mFbNativeAdsId);
						} else if (mLoadAdsMode.equals("only_interstitial_ad")) {
							onFillFbFullscreen(mFbFullscreenAdsId);
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Prefers the online value stored under the lowercased key and falls back to manifest
	 * meta-data under the original key. For example, LOADING_INTERSTITIAL_FB_ADSID is first looked
	 * up online as loading_interstitial_fb_adsid.
	 */
	private String getAdsIdFromType(ApplicationInfo applicationInfo, String keyType) {
		String adsId = AnalyticWrapper.getOnlineKeyValue(this, keyType.toLowerCase());
		if (TextUtils.isEmpty(adsId)) {
			adsId = applicationInfo.metaData.getString(keyType);
		}
		return adsId;
	}

	protected void onFillFbFullscreen(final String adsid) {
		mFbInterstitialAds = new FbInterstitialAds(getApplicationContext(), adsid);
		mFbInterstitialAds.adsStart();
	}

	protected void onFillAdmobFullscreen(final String adsId) {
		mAdmobAds = new AdmobAds(this, adsId);
		mAdmobAds.adsStart();
	}

	/**
	 * 安装广告
	 * 
	 * @param adsId
	 */
	private void onFillAdmobInstallFullscreen(final String adsId) {
		// Any earlier install ad is uninitialised before being replaced, so two are never active
		// at once.
		if (mAdmobFullscreenAppInstallAds != null) {
			mAdmobFullscreenAppInstallAds.uninit();
			mAdmobFullscreenAppInstallAds = null;
		}

		mAdmobFullscreenAppInstallAds = new AdmobFullscreenAppInstallAds(this, adsId);
		mAdmobFullscreenAppInstallAds.adsStart();
	}

	/**
	 * 内容广告
	 * 
	 * @param adsId
	 */
	protected void onFillAdmobContentFullscreen(String adsId) {
		if (mAdmobFullscreenContentAds != null) {
			mAdmobFullscreenContentAds.uninit();
			mAdmobFullscreenContentAds = null;
		}

		mAdmobFullscreenContentAds = new AdmobFullscreenContentAds(this, adsId);
		mAdmobFullscreenContentAds.adsStart();

	}

	protected void onFillFbNative(String adsid) {
		mFbNativeAds = new FbNativeAds(getApplicationContext(), adsid);
		mFbNativeAds.adsStart();
	}

	// 默认设置
	protected void onFillDefault() {
		onFillFbNative(mFbNativeAdsId);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While mTimerOver is false, returning false without calling super skips the default back
		// handling, so back does not leave the screen. The exit attempt is still logged.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			postExitAdsEvent(this, "onBackPressed");
			if (mTimerOver == false) {
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticWrapper.resume(this);
		ImageLoaderWrapper.resumeImageLoader();
		postActivityEvent(this, NewMyLoadingActivity.class.getName(), "onResume");
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticWrapper.pause(this);
		ImageLoaderWrapper.pauseImageLoader();
		postActivityEvent(this, NewMyLoadingActivity.class.getName(), "onPause");
	}

	/**
	 * Posts event_exitads_position with the given reason and the user's country.
	 */
	private static void postExitAdsEvent(Context context, String reason) {
		HashMap<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("position", reason);
		dataMap.put("country", AppUtils.getCountry(context));
		postEvent(context, dataMap, "event_exitads_position");
	}

	private static void postEvent(Context context, HashMap<String, String> dataMap, String event) {
		StatsUtils.postEvent(context, event, dataMap);
	}

	/**
	 * Posts event_activity with the activity name, action, country and user day. The user day is
	 * turned into a string by concatenating it with an empty string.
	 */
	public static void postActivityEvent(Context context, String activity, String action) {

		HashMap<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("activity", activity);
		dataMap.put("action", action);
		dataMap.put("country", AppUtils.getCountry(context));
		dataMap.put("userday", AppUtils.getUserDay(context, context.getPackageName()) + "");
		postEvent(context, dataMap, "event_activity");
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only the AdMob interstitial is stopped here. The FB native ad is stopped in onDestroy.
		if (mAdmobAds != null) {
			mAdmobAds.adsStop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A native AdMob ad that never loaded successfully is reported to the listener as a
		// failure before it is released.
		if (mAdmobFullscreenAppInstallAds != null) {
			if (!mAdmobFullscreenAppInstallAds.isLoadAdsSuccess()) {
				setAdsErrorTime();
			}
			mAdmobFullscreenAppInstallAds.uninit();
		}

		if (mAdmobFullscreenContentAds != null) {
			if (!mAdmobFullscreenContentAds.isLoadAdsSuccess()) {
				setAdsErrorTime();
			}
			mAdmobFullscreenContentAds.uninit();
		}
		setOldBackground();

		// Cleared here so the static field does not keep the listener after this screen is gone.
		sLoadingAds = null;
		ImageLoading.removeAllListener();
		if (mFbNativeAds != null) {
			mFbNativeAds.adsStop();
			mFbNativeAds = null;
		}
		// Drops pending messages and callbacks on the base class's handler, so none run against
		// the destroyed activity.
		if(mHandler != null){
			mHandler.removeCallbacksAndMessages(null);
		}
		postActivityEvent(this, NewMyLoadingActivity.class.getName(), "onDestroy");
	}

	private void setAdsErrorTime() {
		if (sLoadingAds != null) {
			sLoadingAds.adsLoaded(false);
		}
	}

	// 广告加载成功
	@Override
	public void adsLoad(ViewGroup viewGroup) {
		super.adsLoad(viewGroup);
		if (viewGroup != null) {
			// Native AdMob ads are placed inside mFullAdsLayout, and mNeedCallFinish is cleared.
			// Other ads replace the whole content view and get a countdown and close buttons.
			if (isAdmobNativeAds()) {
				if (mFullAdsLayout != null) {
					amNativeAdsLoad();
					mFullAdsLayout.removeAllViews();
					mFullAdsLayout.addView(viewGroup);
				}
			} else {
				if (viewGroup != null) {
					setContentView(viewGroup);
				}
				startCountDown(this, viewGroup);
				initCloseAdBtn(viewGroup);
				// Here success is reported only for a loaded FB native ad. The interstitials
				// report through afterDismissedAds.
				if (mFbNativeAds != null && mFbNativeAds.getStatus()) {
					if (sLoadingAds != null) {
						sLoadingAds.adsLoaded(true);
					}
				}
			}
		} else {
			// A null view group still counts as a loaded ad.
			if (sLoadingAds != null) {
				sLoadingAds.adsLoaded(true);
			}
		}
		postActivityEvent(this, NewMyLoadingActivity.class.getName(), "ad:loadok");
		// 广告出来立即关闭
		if (mAdsConfig.equals("fb_fullscreen") || mAdsConfig.equals("admob_fullscreen")) {
			finish();
		}
		PrintlnLogUtil.i("LOADADS", "adsLoad");
	}

	/**
	 * 是否采用admob原生广告结构
	 * 
	 * @return
	 */
	private boolean isAdmobNativeAds() {
		return TextUtils.equals(mAdsConfig, "am_install_fullscreen") || TextUtils.equals(mAdsConfig, "am_content_fullscreen");
	}

	/**
	 * 广告加载失败
	 */
	@Override
	public void adsError() {
		super.adsError();
		postActivityEvent(this, NewMyLoadingActivity.class.getName(), "ad:loaderror");

		// Native AdMob failures set LOADADS_TIME to 2 instead of notifying the listener. onDestroy
		// later reports them through setAdsErrorTime.
		if (isAdmobNativeAds()) {
			amNativeAdsError();
		} else {
			if (sLoadingAds != null) {
				sLoadingAds.adsLoaded(false);
			}
		}
		PrintlnLogUtil.i("LOADADS", "adsError");
	}

	@Override
	public void adsClose() {
		super.adsClose();
		postActivityEvent(this, NewMyLoadingActivity.class.getName(), "ad:loadclose");
		// Only native AdMob ads finish the activity on close. Other ads leave closing to the base
		// class.
		if (isAdmobNativeAds()) {
			amNativeAdsClose();
		}
		PrintlnLogUtil.i("LOADADS", "adsClose");
	}

	private void amNativeAdsLoad() {
		mNeedCallFinish = false;
		changeLoadingLayoutForAmNativeAds();
	}

	private void amNativeAdsError() {
		LOADADS_TIME = 2;
	}

	private void amNativeAdsClose() {
		finish();
	}

	private void initCloseAdBtn(View adView) {
		// Both the cancel button and the skip text finish the activity, so the ad view must
		// contain both ids.
		View adsCancel = adView.findViewById(R.id.adcancle_btn);
		adsCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView buttonSkipAd = adView.findViewById(R.id.countdown_skip);
		buttonSkipAd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	// 跳过广告
	private void startCountDown(final Context context, ViewGroup viewGroup) {
		// The countdown length comes from the online key fb_fullscreen_theme_skipcount and
		// defaults to 4. Zero or a negative value starts no timer and leaves the skip view
		// untouched.
		String skipDelayTime = AnalyticWrapper.getOnlineKeyValue(context.getApplicationContext(), "fb_fullscreen_theme_skipcount");
		mTimeAdShow = 4;
		if (!TextUtils.isEmpty(skipDelayTime)) {
			mTimeAdShow = getIntId(skipDelayTime);
		}

		if (mTimeAdShow > 0) {
			mTimer = new Timer();
			viewGroup.findViewById(R.id.skip_ads).setVisibility(View.VISIBLE);
			final TextView countdownText = viewGroup.findViewById(R.id.countdown_text);
			// The timer only starts when context is an Activity, because every tick updates the
			// view through runOnUiThread.
			if (context instanceof Activity) {
				TimerTask timerTask = new TimerTask() {
					@Override
					public void run() {
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Each tick shows the current value, finishes the activity once it
								// reaches 0, then decrements.
								countdownText.setText(mTimeAdShow + "");
								if (0 == mTimeAdShow) {
									// cancels the enclosing TimerTask
									cancel();
									finish();
								}
								mTimeAdShow--;
							}
						});
					}
				};
				// With the default of 4, the text shows 4, 3, 2, 1 and 0, and the activity
				// finishes on the fifth tick, about four seconds after the start.
				mTimer.schedule(timerTask, 0, 1000);// 1s 执行一次
			}
		}
	}

	/**
	 * 清除掉原来的bg背景
	 */
	private void setOldBackground(){
		// The container can be absent once adsLoad has replaced the content view with an ad, so
		// null is checked.
		View c_View = findViewById(R.id.loading_container);
		if(c_View !=null){
			c_View.setBackgroundDrawable(null);
		}
	}

}
