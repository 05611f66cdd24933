/*
 * Hosts the font picker and applies the chosen font as "bubble_font". The picker fragment is
 * reused by tag when it already exists, then configured with an external font package, the current
 * bubble font path and the app source id. Picking a font closes the other activities and sets
 * mHasSwitchFont, so finish relaunches the conversation list.
 */
package com.selrorex.onemms.theme.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MenuItem;

import com.selrorex.onemms.BugleApplication;
import com.selrorex.onemms.code.R;
import com.selrorex.onemms.ui.BugleActionBarActivity;
import com.selrorex.onemms.ui.UIIntentsImpl;
import com.sms.common.fontpickermodule.FontPickerFragment;
import com.uk.co.chrisjenx.calligraphy.FontSet;

public class FontSettingActivity extends BugleActionBarActivity implements
        FontPickerFragment.FontPickerListener  {
    private boolean mHasSwitchFont = false;
    private FontPickerFragment mFontPickerFragment;
    @Override
    protected String getTag() {
        return FontSettingActivity.class.getSimpleName();
    }
    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.font_setting_activity);
        setTranslucent(this);
        onApplyTheme();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        // Reuses a fragment restored by the fragment manager under the same tag instead of adding
        // a duplicate.
        mFontPickerFragment = getFontPickerFragment();
        if (mFontPickerFragment == null) {
            mFontPickerFragment = new FontPickerFragment();
        }
        mFontPickerFragment.setFontPickerListener(this);
        mFontPickerFragment.setExternalFontApkPackName("com.crazygame.keyboard.font");
        mFontPickerFragment.setCurrentFont(FontSet.get().getFontPath("bubble_font"));
        mFontPickerFragment.setSourceId(BugleApplication.getSourceId());
        fragmentTransaction.replace(R.id.font_picker_content,
                mFontPickerFragment, "FontPickerFragment");
        fragmentTransaction.commit();
    }
    /**
     * Looks up the tag used in replace below and returns null when no such fragment exists yet.
     */
    private FontPickerFragment getFontPickerFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(
                "FontPickerFragment");
        if (fragment != null) {
            return (FontPickerFragment) fragment;
        }
        return null;
    }
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean handled = super.onOptionsItemSelected(menuItem);
        if (!handled) {
            final int id = menuItem.getItemId();
            if (id == android.R.id.home) {
                finish();
                handled = true;
            }
        }
        return handled;
    }
    @Override
    public void finish() {
        if(mHasSwitchFont){
            UIIntentsImpl.get().launchConversationListActivity(this);
        }
        super.finish();
        // Called after super.finish so the exit uses this pair of animations.
        overridePendingTransition(R.anim.color_activity_anim_tow1,
                R.anim.color_activity_anim_tow2);
    }

    @Override
    public void fontItemClick(String path) {
        // A null path is ignored. Otherwise the picker marks the path current, the font is
        // applied, other activities are closed through the application, and the flag for
        // relaunching on finish is set.
        if(null!=path){
            mFontPickerFragment.setCurrentFont(path);
            FontSet.get().applyFont("bubble_font", path);
            System.gc();
            mHasSwitchFont = true;
            BugleApplication.getAppContext().finishAllActivityForFontSettingActivity();
            onApplyTheme();
        }
    }
    @Override
    public boolean isIgnoreFont(String pkgName, String curFontPath) {
        // Keeps the color emoji font file out of the picker's font list.
        if(TextUtils.equals("ColorEmojiFont.ttf",curFontPath)){
            return true;
        }
        return false;
    }
    @Override
    public void onApplyTheme() {
        super.onApplyTheme();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches this activity from the fragment so callbacks do not reach a destroyed activity.
        if(null!=mFontPickerFragment){
            mFontPickerFragment.setFontPickerListener(null);
        }
    }
}
