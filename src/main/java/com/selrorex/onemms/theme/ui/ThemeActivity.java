/*
 * Shows a theme picker screen that combines the app's built-in themes with the picker's own theme
 * lists, and records whether three or more matching theme plugins are installed. onCreate sets up
 * the embedded SmsThemePickerFragment, registers this activity for its item clicks and
 * container-show callbacks, and starts its loading. Item clicks go to ThemeManager together with
 * the built-in list. Tab text colors follow the current primary theme color and are pushed to the
 * fragment each time the theme is applied. onDestroy undoes the listener registration and releases
 * the remote and no-install handles set up in onCreate.
 */
package com.selrorex.onemms.theme.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import com.selrorex.onemms.BugleApplication;
import com.selrorex.onemms.code.R;
import com.selrorex.onemms.theme.data.AppTheme;
import com.selrorex.onemms.theme.data.ThemeElement;
import com.selrorex.onemms.theme.data.ThemeManager;
import com.selrorex.onemms.theme.data.ThemeUtils;
import com.selrorex.onemms.ui.BugleActionBarActivity;
import com.selrorex.onemms.ui.LogView;
import com.selrorex.onemms.util.StatsUtils;
import com.lantavel.common.remotemodule.core.network.RemoteInteractor;
import com.lantavel.common.remotemodule.core.utils.InstalledPackageManager;
import com.lantavel.common.remotemodule.core.utils.LocalResUtils;
import com.sms.common.thememodule.data.SmsThemeInfo;
import com.sms.common.thememodule.data.SmsThemeUtils;
import com.sms.common.thememodule.view.SmsThemePickerFragment;

import java.util.ArrayList;
import java.util.Random;

/**
 *@Description Theme list page
 **/
public class ThemeActivity extends BugleActionBarActivity
		implements SmsThemePickerFragment.SmsThemeContainerShowListener,SmsThemePickerFragment.SmsThemePickerListener {
	private final static String TAG = ThemeActivity.class.getSimpleName();

	@Override
	protected String getTag() {
		return TAG;
	}
	private Handler mUIHandler;
	/**
	 * Holds the current primary theme color; mTabUnselectTextColor is derived from it in
	 * onApplyTheme.
	 */
	private int  mTabSelectTextColor = 0;//Appearance Theme color
	private int  mTabUnselectTextColor = 0; 
	private String mPkgName = null;
	private ArrayList<SmsThemeInfo> mInternalPkgList = null;
	private SmsThemePickerFragment mSmsThemePickerFragment = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.theme_activity);
		setTranslucent(this);
		// Sets mSmsThemePickerFragment, which onApplyTheme dereferences, so it must run before
		// this class applies a theme.
		initFragmentData();
	    initHandler();
	    // Paired with releaseNoInstallApkHandle in onDestroy.
	    ThemeManager.get().initNoInstallApkHandle(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
    	if(null != mInternalPkgList){
		    mInternalPkgList.clear();
    	}
    	mInternalPkgList = null;
	    // Clearing both listeners leaves the fragment holding no reference to this finished
	    // activity.
	    if(null != mSmsThemePickerFragment){
        	mSmsThemePickerFragment.setSmsThemePickerListener(null);
        	mSmsThemePickerFragment.setSmsThemeContainerShowListener(null);
       }
	   mSmsThemePickerFragment = null;
	   RemoteInteractor.getInstance(this).release();
	   ThemeManager.get().releaseNoInstallApkHandle();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // The base class gets the first chance; only items it leaves unhandled reach the switch,
        // where Home closes the screen and any other id reports false.
        if (!super.onOptionsItemSelected(item)) {
            switch (item.getItemId()) {
                case android.R.id.home:
                	finish();
                    break;
                default:
                    handled = false;
                    break;
            }
        }
        return handled;
	}
	
	/**
	 * Initialize fragments and data
	 */
	private void initFragmentData() {
		FragmentManager fm = getSupportFragmentManager();
		// Assumes the layout declares the picker fragment with this id; if none is found, the next
		// call fails on null.
		mSmsThemePickerFragment = (SmsThemePickerFragment)fm.findFragmentById(R.id.sms_theme_picker_content);
		mSmsThemePickerFragment.setSmsThemePickerListener(this);
		mSmsThemePickerFragment.setSmsThemeContainerShowListener(this);
		// Builds mInternalPkgList, which must exist before it is handed to the fragment below.
		assembleInternalTheme();
		mPkgName = BugleApplication.getAppContext().getPackageName();
		mSmsThemePickerFragment.setThemeAppId(BugleApplication.getAppContext().
				getThemeAppId(),BugleApplication.getAppContext().getHotThemeAppId(), "onesmstheme",
				BugleApplication.getAppContext().getNoInstallThemeAppid());
		mSmsThemePickerFragment.setLocalBuildInThemeList(mInternalPkgList);
		mSmsThemePickerFragment.setResData(ThemeElement.NAME_LIST, 
				                  ThemeElement.PKG_PREFIX_LIST,ThemeElement.PREVIEW_LIST);
		// Local and no-install containers are shown and the hot one is hidden; all of this is
		// configured before loading starts.
		mSmsThemePickerFragment.needLocalContainer(true);
		mSmsThemePickerFragment.needHotContainer(false);
		mSmsThemePickerFragment.needNoInstallContainer(true);
		mSmsThemePickerFragment.startLoadingThemeData();
		// Pushes the tab colors first, then marks the applied theme package as current in the
		// picker.
		onApplyTheme();
		mSmsThemePickerFragment.setCurrentTheme(ThemeManager.get().getCurrentThemePkg());
	}
	
	/**
	 * Initialize Handler
	 */
	private void initHandler() {
	    mUIHandler = new Handler(getMainLooper(), new Handler.Callback(){
			public boolean handleMessage(Message msg) {
				try{
					// Message 1, sent once 500 ms after creation, stores in the default
					// preferences whether three or more matching theme plugins are installed; any
					// exception is printed and the message reported as unhandled.
					switch (msg.what) {
						case 1:
			                if(isContainsThreeOnlineTheme()){
								mDefaultPref.edit().putBoolean("hide_ads", true).commit();
							}else{
								mDefaultPref.edit().putBoolean("hide_ads", false).commit();
							}
							return true;
						default:
							break;
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				return false;
			}
		});
	    mUIHandler.sendEmptyMessageDelayed(1, 500);
	}
	
	/**
	 * Determine if you have downloaded three themes，Whether greater than or equal to three
	 * @return  true  Return if greater than or equal to three，or false
	 */
	private boolean isContainsThreeOnlineTheme(){
		ArrayList<String> allThemePkg = new ArrayList<String>();
		ArrayList<String> allApp = new ArrayList<String>();
		ArrayList<String> installThemePkgList = SmsThemeUtils.getThemePluginPkgList(this);
		for(int j=0; j<installThemePkgList.size(); j++){
			String currentPkgName = installThemePkgList.get(j);
			if(InstalledPackageManager.isInstalledTheme(this,currentPkgName)){
				allApp.add(currentPkgName);
			}
		}
		// Each package-to-prefix match adds one, so a package containing two prefixes counts
		// twice; reaching 3 stops the scan, posts the stats event and returns true. E.g. two
		// plugins matching one prefix each give 2 and return false.
		int num = 0;
		for(int i=0; i<allApp.size(); i++){
			for(String pkgPrefix : ThemeElement.PKG_PREFIX_LIST){
				if(allApp.get(i).contains(pkgPrefix)){
					allThemePkg.add(allApp.get(i));
					num++;
					if(3 == num){
						postOverTwoThemeInstallEvent();
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Report that more than two themes are installed
	 */
	private void postOverTwoThemeInstallEvent(){
		StatsUtils.postOverTwoThemeInstallEvent();
	}
	
	@Override
	public void onApplyTheme() {
		super.onApplyTheme();
		mTabSelectTextColor = ThemeManager.get().getColor("onemmstheme_primary_color");
		// Recomputed on every theme application so both tab colors track the current primary
		// color.
		mTabUnselectTextColor = ThemeUtils.blendColorByShadow(mTabSelectTextColor, 230, 120);
		mSmsThemePickerFragment.setTabTextColor(mTabSelectTextColor,mTabUnselectTextColor);
	}
	
	/**
	 *  Assembly local theme。
	 */
    private void assembleInternalTheme() {
   	    Random random = new Random(System.currentTimeMillis());
   	    mInternalPkgList = new ArrayList<SmsThemeInfo>();
   	    ArrayList<AppTheme> internalThemeList = ThemeManager.get().getInternalThemeList();
    	for(AppTheme appTheme : internalThemeList) {
    		// Null entries and themes without a formatted package name are skipped.
    		if(appTheme!=null && null != appTheme.getFormatPkgName()) {
    			// nextInt(10000) yields 0 to 9999, so the value lies in 10001 to 20000; the
    			// time-based seed makes it differ between creations.
    			int fakeDownload = random.nextInt(10000)+1+10000;
    			// The preview is a drawable resource looked up in the theme's own package.
    			String previewUri = LocalResUtils.assembleInstalledResUrl(
    					this, appTheme.getPreviewRes(), "drawable", appTheme.getPkgName());
    			SmsThemeInfo smsThemeInfo = new SmsThemeInfo(
    					appTheme.getThemeName(), previewUri,
    					appTheme.getFormatPkgName(),
    					Integer.toString(fakeDownload),"5");
    			mInternalPkgList.add(smsThemeInfo);
    		}
    	}
    	// The source list is emptied once its entries have been converted.
    	internalThemeList.clear();
    }

	@Override
	public void clickItem(SmsThemeInfo smsThemeInfo) {
        // Delegates the click to ThemeManager along with the picker, the built-in list and
        // mWallPre from the base class.
        ThemeManager.get().themeItemClick(this,smsThemeInfo, mSmsThemePickerFragment,
        		                                                           "onesmstheme", mInternalPkgList,mWallPre);
	}

	@Override
	public void onOnlineContainerShow() {
	    // Logs a view event each time the fragment reports a container shown.
	    LogView.getInstance().onShow("theme_online_view");
	}

	@Override
	public void onLocalContainerShow() {
	    LogView.getInstance().onShow("theme_local_view");
	}
}
