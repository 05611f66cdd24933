/*
 * Hosts a BubbleSettingFragment where the user customizes the background, shape and color of
 * message bubbles, and forwards each choice to ThemeManager. onCreate builds or reuses the
 * fragment, wires this activity in as its click callback and show listener, and places it in the
 * container. Each click handler asks the fragment to apply the choice using the current theme type
 * and primary color, then calls ThemeManager.updateThemeHost. The show callbacks log which tab is
 * displayed, and onDestroy detaches the callbacks from the fragment.
 */
package com.selrorex.onemms.theme.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MenuItem;

import com.common.bubble.module.data.CustomBubbleShapeInfo;
import com.common.bubble.module.view.BubbleSettingFragment;
import com.selrorex.onemms.BugleApplication;
import com.selrorex.onemms.code.R;
import com.selrorex.onemms.theme.data.ThemeManager;
import com.selrorex.onemms.ui.BugleActionBarActivity;
import com.selrorex.onemms.ui.LogView;

public class CustomBubbleSettingActivity extends BugleActionBarActivity
implements BubbleSettingFragment.BubbleShowListener, BubbleSettingFragment.ClickBubbleItemCallBack{

    private static final String TAG = CustomBubbleSettingActivity.class.getSimpleName();
    private BubbleSettingFragment mBubbleSettingFragment;

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_bubble_setting_activity);
        setTranslucent(this);
        initFragment();
        onApplyTheme();
    }

    private void initFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The fragment is looked up by its tag first, so one already attached, for example after
        // the activity is recreated, is reconfigured instead of duplicated.
        mBubbleSettingFragment = getBubbleSettingFragment();
        if (mBubbleSettingFragment == null) {
            mBubbleSettingFragment = new BubbleSettingFragment();
        }
        mBubbleSettingFragment.addExternalBubbleApk(this, getPackageName(), new int[]{0});
        // Every setter runs on both new and reused fragments, so callbacks always point at the
        // current activity instance.
        mBubbleSettingFragment.setCustomBubbleCallback(ThemeManager.get().getCustomBubbleCallback());
        mBubbleSettingFragment.setmTabTitleTextColor(ThemeManager.get().getColor("onemmstheme_accent_color"));
        mBubbleSettingFragment.setmClickBubbleItemCallBack(this);
        mBubbleSettingFragment.setBubbleShowListener(this);
        mBubbleSettingFragment.setSourceId(BugleApplication.getSourceId());
        // Theme type 1 with a resource prefix other than "black" selects the background item. The
        // same condition is passed as the last argument in onColorItemClick and
        // onBubbleBgColorChanged, so the three places must stay in step.
        if(ThemeManager.get().getCurrentThemeType() == 1 && 
                !TextUtils.equals("black",ThemeManager.get().getResPrefix())){
            mBubbleSettingFragment.setmIsSelectedBgItem(true);
        }
        // replace rather than add keeps a single fragment in the container under the tag that
        // getBubbleSettingFragment searches for.
        ft.replace(R.id.custom_bubble_setting_fl, mBubbleSettingFragment, "BubbleSettingFragment");
        ft.commit();
    }

    private BubbleSettingFragment getBubbleSettingFragment() {
        return (BubbleSettingFragment) getSupportFragmentManager()
                .findFragmentByTag("BubbleSettingFragment");
    }

    @Override
    public void onApplyTheme() {
        super.onApplyTheme();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The fragment is fetched by tag on each call rather than through mBubbleSettingFragment.
        // Cleanup runs only when it still exists and has a view.
        if(getBubbleSettingFragment() != null && getBubbleSettingFragment().getView() != null){
            getBubbleSettingFragment().destroy();
            getBubbleSettingFragment().setCustomBubbleCallback(null);
            getBubbleSettingFragment().setmClickBubbleItemCallBack(null);
            getBubbleSettingFragment().setBubbleShowListener(null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!super.onOptionsItemSelected(item)) {
            if (item.getItemId() == android.R.id.home) {
                finish();
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(R.anim.color_activity_anim_tow1, R.anim.color_activity_anim_tow2);
    }

    @Override
    public void onBgItemClick(CustomBubbleShapeInfo info) {
        // mBubbleSettingFragment is assigned in initFragment during onCreate. The flag passed on
        // is true only for theme type 0, alongside the theme's primary color.
        if(mBubbleSettingFragment != null){
            mBubbleSettingFragment.applyBgBubble(info, 
                    ThemeManager.get().getCurrentThemeType() == 0,
                    ThemeManager.get().getColor("onemmstheme_primary_color"));
            ThemeManager.get().updateThemeHost();
        }
    }

    @Override
    public void onShapeItemClick(CustomBubbleShapeInfo info) {
        if(mBubbleSettingFragment != null){
            // Shape changes need no theme values. Like every apply path here, it finishes with
            // updateThemeHost.
            mBubbleSettingFragment.applyShapeBubble(info);
            ThemeManager.get().updateThemeHost();
        }
    }

    @Override
    public void onColorItemClick(int[] rgb) {
        if(mBubbleSettingFragment != null){
            // The arguments are the picked rgb, the theme type 0 flag, the primary color, and the
            // same type 1, non-"black" condition used in initFragment.
            mBubbleSettingFragment.applyColorBubble(rgb, ThemeManager.get().getCurrentThemeType() == 0,
                    ThemeManager.get().getColor("onemmstheme_primary_color"),
                    ThemeManager.get().getCurrentThemeType() == 1 &&
                            !TextUtils.equals("black",ThemeManager.get().getResPrefix()));
            ThemeManager.get().updateThemeHost();
        }
    }

    @Override
    public void onBubbleBgColorChanged() {
        if(mBubbleSettingFragment != null){
            mBubbleSettingFragment.applyBubbleBgColor(ThemeManager.get().getCurrentThemeType() == 0,
                    ThemeManager.get().getColor("onemmstheme_primary_color"),
                    ThemeManager.get().getCurrentThemeType() == 1 &&
                            !TextUtils.equals("black",ThemeManager.get().getResPrefix()));
            ThemeManager.get().updateThemeHost();
        }
    }

    @Override
    public void onBubbleTextColorChanged(){
        if(mBubbleSettingFragment != null){
            mBubbleSettingFragment.applyBubbleTextColor();
            ThemeManager.get().updateThemeHost();
        }
    }

    @Override
    public void clearDrawableAndColorCache() {
        ThemeManager.get().clearDrawableAndColorCache();
    }

    @Override
    public void resetCustomElement() {
        ThemeManager.get().resetCustomElement();
    }

    @Override
    public void onBubbleBgShow() {
        // Each show callback logs a distinct key: "cust_bubble_bg", "cust_bubble_shape" or
        // "cust_bubble_color".
        LogView.getInstance().onShow("cust_bubble_bg");
    }

    @Override
    public void onBubbleShapeShow() {
        LogView.getInstance().onShow("cust_bubble_shape");
    }

    @Override
    public void onBubbleColorShow() {
        LogView.getInstance().onShow("cust_bubble_color");
    }
}
