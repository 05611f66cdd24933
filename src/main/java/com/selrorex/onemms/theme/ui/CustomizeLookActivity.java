/*
 * Builds the appearance settings screen: the activity hosts a preference fragment whose entries
 * open a color chooser, font, bubble and wallpaper screens, or handle a background toggle. A
 * primary or accent color pick comes back through onActivityResult under request code 10000 or
 * 10001. The activity then writes the chosen color into every slot of the matching value array and
 * pushes those values into ThemeManager after clearing its caches. When the font size preference
 * changes, the fragment applies the new scale, closes other activities and sets the static
 * sHasSwitchFontSize flag. The activity's finish reads that flag to relaunch the conversation list
 * and then clears it.
 */
package com.selrorex.onemms.theme.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.text.TextUtils;
import android.view.MenuItem;

import com.selrorex.onemms.BugleApplication;
import com.selrorex.onemms.code.R;
import com.selrorex.onemms.theme.data.ThemeManager;
import com.selrorex.onemms.theme.data.ThemeUtils;
import com.selrorex.onemms.ui.BasePreferenceFragment;
import com.selrorex.onemms.ui.BugleActionBarActivity;
import com.selrorex.onemms.ui.UIIntentsImpl;
import com.selrorex.onemms.ui.appsettings.ColorPreference;
import com.selrorex.onemms.ui.appsettings.TransparentViewCheckBoxPreference;
import com.selrorex.onemms.util.BuglePrefs;
import com.selrorex.onemms.util.ColorEmojiHelper;
import com.lantavel.common.utilsmodule.SuggestInfoUtils;
import com.uk.co.chrisjenx.calligraphy.FontSet;

public class CustomizeLookActivity extends BugleActionBarActivity{
    private ColorThemeSettingsFragment mColorThemeSettingsFragment;
    /**
     * Static so the fragment can set it and the activity's finish can read it; it is reset to
     * false after the relaunch and whenever the font screen is opened.
     */
    private static boolean sHasSwitchFontSize=false;
    /**
     * Each array has one slot per entry of the matching element-name array and is filled with a
     * single color string before it is applied.
     */
    private String[] mPrimaryValues;
    private String[] mAccentValues;
    /**
     * Both names receive the same value, so a primary pick also recolors the incoming bubble.
     */
    private static final String[] CUSTOM_PRIMARY_ELEMENTS = {
            "onemmstheme_primary_color",
            "onemmstheme_conv_in_bubble_color" };
    private static final String[] CUSTOM_ACCENT_ELEMENTS = {
            "onemmstheme_accent_color" };
    @Override
    protected String getTag() {
        return CustomizeLookActivity.class.getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPrimaryValues = new String[CUSTOM_PRIMARY_ELEMENTS.length];
        mAccentValues = new String[CUSTOM_ACCENT_ELEMENTS.length];
        final FragmentManager fragmentManager = getFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        mColorThemeSettingsFragment = new ColorThemeSettingsFragment();
        // The commit is not run at once, so the fragment's preferences may not exist yet when
        // onApplyTheme runs; the fragment's onApplyTheme null-checks them for this reason.
        transaction.replace(android.R.id.content, mColorThemeSettingsFragment);
        transaction.commit();
        onApplyTheme();
    }

    @Override
    public void onApplyTheme() {
        super.onApplyTheme();
        mColorThemeSettingsFragment.onApplyTheme();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            // Request codes match the ones onPreferenceClick passes to startActivityForResult. A
            // missing "color" extra yields 0. Both handled branches return early, so super only
            // sees other results or a null intent.
            if (requestCode == 10000) {
                int color = data.getIntExtra("color", 0);
                String colorValueStr = ThemeUtils.colorIntToStr(color);
                fillCustomValues(mPrimaryValues, colorValueStr);
                // The caches are cleared and earlier custom elements reset before the new values
                // are applied, so views pick up the new color rather than a cached one.
                ThemeManager.get().clearDrawableAndColorCache();
                ThemeManager.get().resetCustomElement();
                ThemeManager.get().applyCustomElements(CUSTOM_PRIMARY_ELEMENTS, mPrimaryValues);
                return;
            } else if (requestCode == 10001) {
                int color = data.getIntExtra("color", 0);
                String colorValueStr = ThemeUtils.colorIntToStr(color);
                fillCustomValues(mAccentValues, colorValueStr);
                ThemeManager.get().clearDrawableAndColorCache();
                ThemeManager.get().resetCustomElement();
                ThemeManager.get().applyCustomElements(CUSTOM_ACCENT_ELEMENTS, mAccentValues);
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Writes the same value into every slot. For the two-element primary array, a picked color
     * string ends up in both slots.
     */
    private void fillCustomValues(String[] outValues, String value) {
        for (int i = 0; i < outValues.length; i++) {
            outValues[i] = value;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mColorThemeSettingsFragment = null;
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
    public void finish(){
        // Set by applyFontSize after all activities were closed; relaunching the conversation list
        // gives the user a screen to return to with the new scale.
        if(sHasSwitchFontSize){
            UIIntentsImpl.get().launchConversationListActivity(this);
            sHasSwitchFontSize = false;
        }
        super.finish();
    }
    /**
     * Preference screen backed by the "bugle" preferences file; it routes clicks to other screens
     * and reacts to changes of the color-emoji and font-size keys.
     */
    public static class ColorThemeSettingsFragment extends BasePreferenceFragment implements
            SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener{

        private String mPrimaryColorTitle;
        private String mAccentColorTitle;
        private String mColorEmojiSwitchKey;
        private String mBackgroundSwitchKey;
        private String mFontSizeKey;
        private ColorPreference mPrimaryColorPref;
        private ColorPreference mAccentColorPref;
        private Preference mFontSettingPref;
        private Preference mBubbleSettingPref;
        private Preference mWallpaperSettingPref;
        private Preference mColorEmojiSwitchPref;
        private SharedPreferences mAppPref;
        private TransparentViewCheckBoxPreference mBackgroundSwitchPref;
        private ShowTransprantViewDialog mShowTransprantViewDialog;
        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Must run before addPreferencesFromResource so the inflated preferences read and
            // write the "bugle" file instead of the default one.
            getPreferenceManager().setSharedPreferencesName("bugle");
            addPreferencesFromResource(R.xml.preferences_customize_look);
            mAppPref = getPreferenceManager().getSharedPreferences();
            mPrimaryColorTitle = getString(R.string.item_primary_color);
            mAccentColorTitle = getString(R.string.item_accent_color);
            mColorEmojiSwitchKey = getString(R.string.color_emoji_switch_key);
            mFontSizeKey = getString(R.string.font_size_pref_key);
            mBackgroundSwitchKey = getString(R.string.bg_switch_key);
            mPrimaryColorPref = (ColorPreference)findPreference(getString(R.string.color_theme_primary_key));
            mAccentColorPref = (ColorPreference)findPreference(getString(R.string.color_theme_accent_key));
            mFontSettingPref = findPreference(getString(R.string.font_setting_key));
            mBubbleSettingPref = findPreference(getString(R.string.bubble_setting_key));
            mWallpaperSettingPref = findPreference(getString(R.string.wallpaper_setting_key));
            mColorEmojiSwitchPref = findPreference(mColorEmojiSwitchKey);
            mBackgroundSwitchPref = (TransparentViewCheckBoxPreference)findPreference(mBackgroundSwitchKey);
            mBackgroundSwitchPref.setCurrentActivity(getActivity());
            // When the plugin package is not installed, the toggle is shown unchecked. The change
            // listener below returns the same check, so a toggle only persists while the package
            // is installed.
            boolean bgSwitchMMSPluginState = SuggestInfoUtils.isApkInstalled(getActivity(), "com.message.tranwallpaper.custom");
            if(!bgSwitchMMSPluginState){
                mBackgroundSwitchPref.setChecked(false);
            }
            mBackgroundSwitchPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object obj) {
                    return SuggestInfoUtils.isApkInstalled(getActivity(), "com.message.tranwallpaper.custom");
                }
            });
            mPrimaryColorPref.setOnPreferenceClickListener(this);
            mAccentColorPref.setOnPreferenceClickListener(this);
            mFontSettingPref.setOnPreferenceClickListener(this);
            mBubbleSettingPref.setOnPreferenceClickListener(this);
            mWallpaperSettingPref.setOnPreferenceClickListener(this);
            mBackgroundSwitchPref.setOnPreferenceClickListener(this);
            // Without color emoji font support, the switch is forced off in storage, disabled with
            // an explanatory summary, and any loaded color emoji is cleaned up.
            if(!ColorEmojiHelper.get().isSupportColorEmojiFont()){
                mAppPref.edit().putBoolean(mColorEmojiSwitchKey,false).commit();
                mColorEmojiSwitchPref.setEnabled(false);
                mColorEmojiSwitchPref.setSummary(R.string.item_color_emoji_switch_disable_hint);
                ColorEmojiHelper.get().cleanColorEmoji();
            }
            // Only non-debug builds hide the color entries, and only when the current theme type
            // is 1. Types 0 and any other value keep both color pickers.
            if(!BugleApplication.isDebugBuild()){
                PreferenceCategory colorPrefCategory = (PreferenceCategory)findPreference(getString(R.string.customize_color_category_pref_key));
                if(ThemeManager.get().getCurrentThemeType() != 0){
                    if(1 == ThemeManager.get().getCurrentThemeType()){
                        colorPrefCategory.removePreference(mPrimaryColorPref);
                        colorPrefCategory.removePreference(mAccentColorPref);
                    }
                }
            }
            // Paired with the unregister call in onDestroy; the listener receives edits to the
            // "bugle" file made through this fragment's preferences.
            mAppPref.registerOnSharedPreferenceChangeListener(this);
            onApplyTheme();
            mShowTransprantViewDialog = new ShowTransprantViewDialog(getActivity());
            mShowTransprantViewDialog.initDialog();
        }
        /**
         * Repaints the two color swatches from the current theme colors. It is safe to call before
         * onCreate has looked up the preferences because of the null checks.
         */
        public void onApplyTheme() {
            if (mPrimaryColorPref != null) {
                mPrimaryColorPref.setBackgroundColor(ThemeManager.get().getColor(
                        "onemmstheme_primary_color"));
            }
            if (mAccentColorPref != null) {
                mAccentColorPref.setBackgroundColor(ThemeManager.get().getColor(
                        "onemmstheme_accent_color"));
            }
        }
        @Override
        public void onResume() {
            super.onResume();
            // Checked again on every resume, since the package may have been removed while the
            // user was on another screen.
            boolean bgSwitchMMSPluginState = SuggestInfoUtils.isApkInstalled(getActivity(), "com.message.tranwallpaper.custom");
            if(!bgSwitchMMSPluginState){
                mBackgroundSwitchPref.setChecked(false);
            }
        }
        @Override
        public void onDestroy() {
            super.onDestroy();
            mBackgroundSwitchPref.unbind();
            mShowTransprantViewDialog.unbind();
            mAppPref.unregisterOnSharedPreferenceChangeListener(this);
        }
        /**
         * {@inheritDoc} from Preference.OnPreferenceClickListener
         */
        @Override
        public boolean onPreferenceClick(final Preference preference) {
            final Activity activity = getActivity();
            if (preference.equals(mPrimaryColorPref)) {
                Intent intent = new Intent(activity, ColorChoiceActivity.class);
                // The current color seeds the picker. The request code is also sent as an extra,
                // presumably so the picker can report which color it is for.
                intent.putExtra("color", ThemeManager.get().getColor("onemmstheme_primary_color"));
                intent.putExtra("title", mPrimaryColorTitle);
                intent.putExtra("result_code", 10000);
                activity.startActivityForResult(intent, 10000);
                activity.overridePendingTransition(R.anim.color_activity_anim_one1, R.anim.color_activity_anim_one2);
                return true;
            } else if (preference.equals(mAccentColorPref)) {
                Intent intent = new Intent(activity, ColorChoiceActivity.class);
                intent.putExtra("color", ThemeManager.get().getColor("onemmstheme_accent_color"));
                intent.putExtra("title", mAccentColorTitle);
                intent.putExtra("result_code", 10001);
                activity.startActivityForResult(intent, 10001);
                activity.overridePendingTransition(R.anim.color_activity_anim_one1, R.anim.color_activity_anim_one2);
                return true;
            } else if(preference.equals(mFontSettingPref)){
                // Cleared before the font screen opens so a stale font-size flag does not trigger
                // a relaunch.
                sHasSwitchFontSize = false;
                Intent intent = new Intent(activity,FontSettingActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.color_activity_anim_one1, R.anim.color_activity_anim_one2);
                return true;
            } else if(preference.equals(mBubbleSettingPref)){
                Intent intent = new Intent(activity,CustomBubbleSettingActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.color_activity_anim_one1, R.anim.color_activity_anim_one2);
                return true;
            } else if(preference.equals(mWallpaperSettingPref)){
                Intent intent = new Intent(activity,CustomWallpaperSettingActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.color_activity_anim_one1, R.anim.color_activity_anim_one2);
                return true;
            } else if(preference.equals(mBackgroundSwitchPref)){
                mShowTransprantViewDialog.handlePreferenceClick();
                return true;
            }else {
                return false;
            }
        }
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Keys other than the color-emoji switch and the font size are ignored.
            if(TextUtils.equals(key,mColorEmojiSwitchKey)){
                ColorEmojiHelper.get().reloadColorEmoji();
            } else if(TextUtils.equals(key,mFontSizeKey)){
                applyFontSize();
            }
        }
        /**
         * Reads the size string through the application prefs and parses it as a float scale; for
         * example "1.15" becomes 1.15f. A non-numeric value throws NumberFormatException. After
         * scaling, every activity is closed and the flag is set so the next finish relaunches the
         * conversation list.
         */
        private void applyFontSize(){
            final String fontSizePref = BuglePrefs.getApplicationPrefs().getString(
                    R.string.font_size_pref_key);
            final float fontScale = Float.parseFloat(fontSizePref);
            FontSet.get().applyFontSize(fontScale);
            System.gc();
            BugleApplication appContext = (BugleApplication)this.getActivity().getApplication();
            appContext.finishAllActivityForCustomizeLookActivity();
            sHasSwitchFontSize = true;
        }
    }
}
