/*
 * Decides at launch whether to open NewMyLoadingActivity, either with a fullscreen ad or as a
 * plain splash, using permissions, default-SMS status, a preference, online config keys and three
 * time-gating AdLoadPolicy objects. The constructor builds these policies with default intervals,
 * which online values given in minutes can override. checkNeedShowFullScreenAds runs the checks.
 * On the ad path it registers a listener, so the activity's load result stamps either the success
 * policy or the error policy. Starting the activity stamps the splash policy. uninitAdsControl
 * clears the listener and drops the policies, so it belongs after the last check.
 */
package com.selrorex.onemms.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.adsbase.module.AdLoadPolicy;
import com.analytics.module.AnalyticWrapper;
import com.selrorex.onemms.BugleApplication;
import com.selrorex.onemms.util.LicenceUtils;
import com.selrorex.onemms.util.OsUtil;
import com.selrorex.onemms.util.PhoneUtils;
import com.selrorex.onemms.util.PrintlnLogUtil;
import com.lantavel.common.utilsmodule.AppUtils;

import java.util.Locale;

public class ShowLoadingManager {
	private AdLoadPolicy mAdLoadingSplashPolicy = null;
	private AdLoadPolicy mAdLoadPolicy = null;
	private AdLoadPolicy mAdLoadErrorPolicy = null;
	/**
	 * Set to true only on the fullscreen path, and passed to the activity as the "is_show_ads"
	 * extra.
	 */
	private boolean mIsShowAds = false;
	/**
	 * These three values are filled lazily on first use and then reused.
	 */
	private String mIso;
	private String mLanguage;
	private String mAndroidId = null;
	private LoadingListener mLoadingListener = null;
	
	public ShowLoadingManager(Context context) {
		initAdsControl(context.getApplicationContext());
	}
	
	public boolean isShowAds() {
		return mIsShowAds;
	}
	
	public void uninitAdsControl() {
		NewMyLoadingActivity.setLoadingAdsListener(null);		
		if (mAdLoadPolicy != null) {
			mAdLoadPolicy = null;
		}
		if (mAdLoadErrorPolicy != null) {
			mAdLoadErrorPolicy = null;
		}
		if (mAdLoadingSplashPolicy != null) {
			mAdLoadingSplashPolicy = null;
		}
		if (mLoadingListener != null) {
			mLoadingListener = null;
		}
	}
	
	public void checkNeedShowFullScreenAds(Activity activity) {
		// The checks stop at once unless permissions are granted and this is the default SMS app.
		if (!OsUtil.hasRequiredPermissions() || !PhoneUtils.getDefault().isDefaultSmsApp()) {
			return;
		}
		
		// The online config is refreshed before any online key is read below.
		AnalyticWrapper.updateOnlineConfig(activity);
		if (isAdsEnabled() && !LicenceUtils.isGobuyLicenceSuccess(activity)) {
			if (checkAdsShowByAndroidId(activity)) {
				// The ad path needs the fullscreen flag (or an early user day), and the intervals
				// of both the error policy and the success policy must have elapsed.
				if (isEnableFullscreen(activity) && isNeedLoadAdsFromAdLoadError(activity)
						&& isNeedLoadAdsFromAdLoad(activity)) {
					setLoadingAdsListener();
					mIsShowAds = true;
					startLoadingSplash(activity);
				} else if (isEnableLoadingSplashAds(activity.getApplicationContext())) {
					if (isNeedLoadingSplashAds(activity)) {
						if (BugleApplication.getAppContext().isFirstLaunch()) {
							mIsShowAds = false;
							startLoadingSplash(activity);
						}
					}
				}
			}
		}
	}
	
	private void startLoadingSplash(Context activity) {
		Intent intent = new Intent(activity, NewMyLoadingActivity.class);
		intent.putExtra("is_show_ads", isShowAds());
		activity.startActivity(intent);
		// The splash policy is stamped on every start, including the ad path.
		if (mAdLoadingSplashPolicy != null) {
			mAdLoadingSplashPolicy.setNewLoadTime();
		}
		PrintlnLogUtil.i(getClass().getSimpleName(), "startActivity:NewMyLoadingActivity.");
	}
	
	private boolean isAdsEnabled() {
		// Ads are off during automated tests or when the "hide_ads" preference is true.
		if (!BugleApplication.isRunAutoTest()
				&& !BugleApplication.getAppContext().getmDefaultPref().getBoolean("hide_ads", false)) {
			return true;
		}
		return false;
	}
	
	private void initAdsControl(Context context) {
		if (mAdLoadPolicy == null) {
			// The default interval is 1800000 ms, which is 30 minutes.
			mAdLoadPolicy = new AdLoadPolicy(context, "_theme", 1800000);//30 min
		}
		String loadInterval = AnalyticWrapper.getOnlineKeyValue(context, "fb_fullscreen_theme_interval");
		if (!TextUtils.isEmpty(loadInterval)) {
			int time = NewMyLoadingActivity.getIntId(loadInterval);
			PrintlnLogUtil.i(getClass().getSimpleName(),"NewMyLoadingActivity.getIntId success");
			
			// The online value is in minutes; if getIntId yields 45, the interval becomes 45 ×
			// 1000 × 60 = 2,700,000 ms. The int arithmetic fits values up to 35791 minutes.
			mAdLoadPolicy.setLoadInterval(time * 1000 * 60);
		}
		if (mAdLoadErrorPolicy == null) {
			mAdLoadErrorPolicy = new AdLoadPolicy(context, "_error_start", 1200000);//20 min
		}
		
		if (mAdLoadingSplashPolicy == null) {
			mAdLoadingSplashPolicy = new AdLoadPolicy(context, "_loadingsplash", 1800000);//30 min
		}
		loadInterval = AnalyticWrapper.getOnlineKeyValue(context, "fb_loading_splash_interval");
		if (!TextUtils.isEmpty(loadInterval)) {
			int time = NewMyLoadingActivity.getIntId(loadInterval);
			// The splash interval is converted from minutes to milliseconds in the same way as the
			// theme interval above.
			mAdLoadingSplashPolicy.setLoadInterval(time * 1000 * 60);
		}
	}
	
	private boolean isNeedLoadAdsFromAdLoadError(Context context) {
		return mAdLoadErrorPolicy.isNeedLoadAds();
	}
	
	private boolean isNeedLoadingSplashAds(Context context) {
		return mAdLoadingSplashPolicy.isNeedLoadAds();
	}
	
	private boolean isNeedLoadAdsFromAdLoad(Context context) {
		return mAdLoadPolicy.isNeedLoadAds();
	}
	
	private boolean checkAdsShowByAndroidId(Context context) {
		// The result starts true; a "cn" SIM country or a "zh" language turns it false, and a
		// match on any of the four fixed IDs turns it back to true. An exception, such as one from
		// a null ID, keeps the value reached so far.
		boolean result = true;
		try {
			TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (TextUtils.isEmpty(mIso)) {
				mIso = tel.getSimCountryIso();
			}
			if (!TextUtils.isEmpty(mIso) && mIso.equals("cn")) {
				result = false;
			}
			
			if (TextUtils.isEmpty(mLanguage)) {
				mLanguage = Locale.getDefault().getLanguage();
			}
			if (!TextUtils.isEmpty(mLanguage) && mLanguage.equals("zh")) {
				result = false;
			}
			
			final String androidId = getAndroidIdString(context);
			if (androidId.equalsIgnoreCase("399aeca1a3e91deb") || androidId.equalsIgnoreCase("e0a7e5022836d2be")
					|| androidId.equalsIgnoreCase("27bf373b187c2d40") || androidId.equalsIgnoreCase("fef526baea1da3d0")) {
				result = true;
			}
		} catch (Exception e) {
		}
		return result;
	}

	private String getAndroidIdString(Context context) {
		// The ID is cached after the first lookup that succeeds. If the lookup fails it stays null
		// and is retried on the next call.
		if (mAndroidId == null) {
			try {
				mAndroidId = android.provider.Settings.Secure.getString(context.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);
			} catch (Exception e) {
			}
		}
		return mAndroidId;
	}
	
	private boolean isEnableFullscreen(Context context) {
		final String enableFullscreen = AnalyticWrapper.getOnlineKeyValue(context, "fullscreen_themeads_enable");
		final int day = AppUtils.getUserDay(context, context.getPackageName());
		
		// Either the online flag reads exactly "true" or the user day is below 6; on day 3, for
		// example, the result is true whatever the flag says.
		if ((!TextUtils.isEmpty(enableFullscreen) && enableFullscreen.equals("true")) || day < 6) {//day < 6，前5天总是开启启动图
			PrintlnLogUtil.i(getClass().getSimpleName(),"isEnableFullscreen end");
			return true;
		}
		return false;
	}
	
	private void setLoadingAdsListener() {
		// One listener is built and reused. A success stamps the 30-minute policy and a failure
		// stamps the 20-minute error policy, and each stamp delays the next ad attempt. The null
		// checks cover callbacks that arrive after uninitAdsControl.
		if (mLoadingListener == null) {
			mLoadingListener = new LoadingListener() {
				@Override
				public void adsLoaded(boolean isLoadSuccess) {
					if (isLoadSuccess) {
						if (mAdLoadPolicy != null) {
							mAdLoadPolicy.setNewLoadTime();
							PrintlnLogUtil.i(getClass().getSimpleName(),"mAdLoadPolicy.setNewLoadTime success");
						}
					} else {
						if (mAdLoadErrorPolicy != null) {
							mAdLoadErrorPolicy.setNewLoadTime();
							PrintlnLogUtil.i(getClass().getSimpleName(),"mAdLoadErrorPolicy.setNewLoadTime success");
						}
					}
				}
			};
		}
		NewMyLoadingActivity.setLoadingAdsListener(mLoadingListener);
	}
	
	private boolean isEnableLoadingSplashAds(Context context) {
		final String loadingPoster = AnalyticWrapper.getOnlineKeyValue(context, "loading_poster_splash");
		// Only the exact value "true" enables the splash.
		if (!TextUtils.isEmpty(loadingPoster) && loadingPoster.equals("true")) {
			return true;
		}
		return false;
	}
	
	public interface LoadingListener {
		/**
		 * Called with whether the loading activity's ad loaded.
		 */
		void adsLoaded(boolean isLoadSuccess);
	}
}
