package com.selrorex.onemms.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.lantavel.common.imageloader.module.ImageLoaderWrapper;

import com.selrorex.onemms.BugleApplication;
import com.selrorex.onemms.code.R;
import com.selrorex.onemms.theme.data.ThemeManager;
import com.selrorex.onemms.theme.data.ThemeUtils;
import com.selrorex.onemms.util.UiUtils;

/**
 * Base of the app's screens: an AppCompat activity whose action bar takes the current theme's
 * colours, refreshed whenever the theme changes while the screen lives.
 */
public abstract class BugleActionBarActivity extends AppCompatActivity implements ThemeManager.ThemeHost {
    protected SharedPreferences mDefaultPref;
    protected SharedPreferences mWallPre;

    /**
     * The screen's name in logs and screen views.
     */
    protected String getTag() {
        return getClass().getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDefaultPref = BugleApplication.getAppContext().getmDefaultPref();
        mWallPre = BugleApplication.getAppContext().getmWallPre();
        ThemeManager.get().attachHost(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogView.getInstance().onShow(getTag());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ThemeManager.get().detachHost(this);
    }

    @Override
    public void onApplyTheme() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            updateActionBar(actionBar);
        }
        showWallpaper();
    }

    /**
     * The chosen wallpaper's picture behind a screen that has a wallpaper view (the list and the
     * conversation), from the image loader's cache of the server's image; none after restore
     * default.
     */
    private void showWallpaper() {
        ImageView wallpaper = (ImageView) findViewById(R.id.wallpaper_view);
        if (wallpaper == null) {
            return;
        }
        String picture = BugleApplication.getAppContext().getmWallPre().getString("smallview", "");
        ImageLoaderWrapper.cancelLoadTask(wallpaper);
        if (TextUtils.isEmpty(picture)) {
            wallpaper.setImageDrawable(null);
            wallpaper.setVisibility(View.GONE);
        } else {
            wallpaper.setVisibility(View.VISIBLE);
            ImageLoaderWrapper.postDisplayTask(picture, wallpaper, null, null);
        }
    }

    /**
     * The theme's action bar background, title colour and back icon.
     */
    protected void updateActionBar(ActionBar actionBar) {
        Drawable background = ThemeManager.get().getDrawable("onemmstheme_action_bar_bk");
        if (background != null) {
            actionBar.setBackgroundDrawable(background);
        }
        Drawable back = ThemeManager.get().getDrawable("onemmstheme_ic_action_bar_back");
        if (back != null) {
            actionBar.setHomeAsUpIndicator(back);
        }
        colourTitle(actionBar, actionBar.getTitle() != null ? actionBar.getTitle() : getTitle());
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Shows the title in the theme's action bar text colour; the bar is the theme's, never over
     * the wallpaper.
     */
    public static void colourTitle(ActionBar actionBar, CharSequence title) {
        int textColor = ThemeManager.get().getColor("onemmstheme_action_bar_text_color");
        if (title != null && textColor != 0) {
            SpannableString coloured = new SpannableString(title.toString());
            coloured.setSpan(new ForegroundColorSpan(textColor), 0, coloured.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            actionBar.setTitle(coloured);
        }
    }

    /**
     * Colours the status bar with a darker shade of the theme's primary colour.
     */
    protected void setTranslucent(Activity activity) {
        int primary = ThemeManager.get().getColor("onemmstheme_primary_color");
        if (primary != 0) {
            UiUtils.setStatusBarColor(activity, ThemeUtils.blendColorByShadow(primary, 200, 255));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onActionBarHome();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    public void onActionBarHome() {
        finish();
    }
}
