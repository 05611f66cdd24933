/*
 * Hosts the theme picker fragment inside the media picker and feeds it the app's theme data. Once
 * inflation finishes, the view finds the fragment in its activity and converts the built-in themes
 * into SmsThemeInfo entries. It then passes app ids, resource name lists and the current theme,
 * and starts loading. Tab colors come from the current primary color and are recomputed by
 * onApplyTheme. Item clicks go back to ThemeManager together with the built-in list and the
 * wallpaper preferences.
 */
package com.selrorex.onemms.ui.mediapicker;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.selrorex.onemms.BugleApplication;
import com.selrorex.onemms.code.R;
import com.selrorex.onemms.theme.data.AppTheme;
import com.selrorex.onemms.theme.data.ThemeElement;
import com.selrorex.onemms.theme.data.ThemeManager;
import com.selrorex.onemms.theme.data.ThemeUtils;
import com.lantavel.common.remotemodule.core.utils.LocalResUtils;
import com.sms.common.thememodule.data.SmsThemeInfo;
import com.sms.common.thememodule.view.SmsThemePickerFragment;

import java.util.ArrayList;
import java.util.Random;

public class ThemeView extends LinearLayout implements SmsThemePickerFragment.SmsThemePickerListener {

    private FragmentManager mFragmentManager;
    private int mTabSelectTextColor = 0;
    private int mTabUnselectTextColor = 0;
    private String mPkgName = null;
    private ArrayList<SmsThemeInfo> mInternalPkgList = null;
    private SmsThemePickerFragment mSmsThemePickerFragment = null;
    /**
     * Wallpaper preferences from the application, handed to ThemeManager on each theme click.
     */
    private SharedPreferences mWallPre;

    public ThemeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWallPre = BugleApplication.getAppContext().getmWallPre();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Fragment setup runs only after the children are inflated, because initFragmentData looks
        // the fragment up under sms_theme_picker_content.
        initFragmentData();
    }

    @SuppressWarnings("deprecation")
    private void initFragmentData() {

        // Only an AppCompatActivity context yields a fragment manager; in any other context no
        // setup happens and the fragment field stays null.
        if (getContext() instanceof AppCompatActivity) {
            mFragmentManager = ((AppCompatActivity) getContext()).getSupportFragmentManager();
        }

        if (mFragmentManager != null) {
            mSmsThemePickerFragment = (SmsThemePickerFragment) this.mFragmentManager
                    .findFragmentById(R.id.sms_theme_picker_content);

            //set listener
            mSmsThemePickerFragment.setSmsThemePickerListener(this);

            // The built-in list must exist before setLocalBuildInThemeList below, and clickItem
            // later reuses it.
            assembleInternalTheme();
            mPkgName = BugleApplication.getAppContext().getPackageName();

            //<1>here Theme App_id
            mSmsThemePickerFragment.setThemeAppId(
                    BugleApplication.getAppContext().getThemeAppId(),
                            BugleApplication.getAppContext().getHotThemeAppId(),
                    "media_theme_view", BugleApplication.getAppContext().getNoInstallThemeAppid());

            //<2>set origin theme list.
            mSmsThemePickerFragment.setLocalBuildInThemeList(mInternalPkgList);


            //<3>
            //set res data, one is theme name list, the second is pkg prefix list,the third is preview name list.
            mSmsThemePickerFragment.setResData(
                    ThemeElement.NAME_LIST, ThemeElement.PKG_PREFIX_LIST, ThemeElement.PREVIEW_LIST);

            //<4>
            //here start loading theme data.
            mSmsThemePickerFragment.needLocalContainer(true);
            mSmsThemePickerFragment.needHotContainer(true);
            mSmsThemePickerFragment.needNoInstallContainer(true);

            // Loading starts only after the app ids, built-in list, resource lists and all three
            // containers have been configured.
            mSmsThemePickerFragment.startLoadingThemeData();

            //apply theme colors to the tabs.
            onApplyTheme();
            //</4>

            //<5>
            //set current theme pkg.
            mSmsThemePickerFragment.setCurrentTheme(ThemeManager.get().getCurrentThemePkg());
            //</5>

            //make sure init no installed apk handle.
            ThemeManager.get().initNoInstallApkHandle(getContext());
        }
    }

    public void onApplyTheme() {
        mTabSelectTextColor = ThemeManager.get().getColor("onemmstheme_primary_color");
        // The unselected tab color is not read from the theme; it is derived from the selected
        // color by blending.
        mTabUnselectTextColor = ThemeUtils.blendColorByShadow(mTabSelectTextColor, 230, 120);

        //set theme info to sub view
        mSmsThemePickerFragment.setTabTextColor(mTabSelectTextColor, mTabUnselectTextColor);
    }

    /**
     * Builds the list of built-in themes shown in the local container.
     */
    private void assembleInternalTheme() {

        // Seeded with the current time, so the shown counts differ between inflations.
        Random rand = new Random(System.currentTimeMillis());
        mInternalPkgList = new ArrayList<SmsThemeInfo>();
        ArrayList<AppTheme> appThemeList = ThemeManager.get().getInternalThemeList();

        SmsThemeInfo smsThemeInfo;
        for (AppTheme theme : appThemeList) {
            // Null themes and themes without a formatted package name are left out of the list.
            if (theme != null && theme.getFormatPkgName() != null) {
                // shown download count between 10001 and 20000
                int downloadCount = rand.nextInt(10000) + 1 + 10000;

                //assemble uri for preview
                String previewUri = LocalResUtils.assembleInstalledResUrl(getContext(), theme.getPreviewRes(), "drawable",
                        theme.getPkgName());

                smsThemeInfo = new SmsThemeInfo(theme.getThemeName(),
                        previewUri, //preview by resource
                        theme.getFormatPkgName(),
                        Integer.toString(downloadCount),
                        "5");

                mInternalPkgList.add(smsThemeInfo);
            }
        }

        // Empties the list returned by getInternalThemeList once all its entries have been
        // converted.
        appThemeList.clear();
    }

    @Override
    public void clickItem(SmsThemeInfo themeInfo) {
        // ThemeManager resolves the click and receives the fragment, the source tag and the
        // built-in list built above.
        ThemeManager.get().themeItemClick(getContext(), themeInfo, mSmsThemePickerFragment, "media_theme_view",
                mInternalPkgList, mWallPre);
    }

    public ArrayList<SmsThemePickerFragment.ContentData> getContentList() {
        // ThemeChooser.canSwipeDown reads index 0 as the online page and index 1 as the local
        // page.
        return mSmsThemePickerFragment.getContentList();
    }
}
