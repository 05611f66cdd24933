/*
 * Builds and drives a themed side-drawer panel of menu items for avatar, user name, appearance,
 * private box, ringtone, sharing, rating, feedback and a beta item. After inflation the drawer
 * binds its child views and routes every click through one onClick dispatcher that starts
 * activities or shows a name dialog. onApplyTheme, called by the host, repaints text, backgrounds,
 * fonts and tinted icons from the current theme. Results of the avatar pick and crop come back
 * through onPickAvatarResult, which chains the crop after the pick. Showcase hint views are
 * collected when first shown so they can later be hidden or cleared by release.
 */
package com.selrorex.onemms.ui.drawer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Selection;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.selrorex.onemms.BugleApplication;
import com.selrorex.onemms.code.R;
import com.selrorex.onemms.datamodel.CustomUserProvider;
import com.selrorex.onemms.theme.data.DumpTintedThemeElementAvtivity;
import com.selrorex.onemms.theme.data.ThemeManager;
import com.selrorex.onemms.theme.data.ThemeUtils;
import com.selrorex.onemms.theme.data.WallpaperTheme;
import com.selrorex.onemms.theme.ui.CustomBubbleSettingActivity;
import com.selrorex.onemms.theme.ui.CustomWallpaperSettingActivity;
import com.selrorex.onemms.theme.ui.EmojiPluginActivity;
import com.selrorex.onemms.theme.ui.FontSettingActivity;
import com.selrorex.onemms.theme.ui.PasswordSettingAcivity;
import com.selrorex.onemms.ui.ContactIconView;
import com.selrorex.onemms.ui.GobuyTextView;
import com.selrorex.onemms.ui.UIIntents;
import com.selrorex.onemms.ui.conversationlist.PrivatedConversationListActivity;
import com.selrorex.onemms.util.ColorEmojiHelper;
import com.selrorex.onemms.util.LicenceUtils;
import com.selrorex.onemms.util.PrintlnLogUtil;
import com.selrorex.onemms.util.RingtoneUtil;
import com.selrorex.onemms.util.StatsUtils;
import com.lantavel.common.utilsmodule.AppUtils;
import com.lantavel.common.utilsmodule.SuggestInfoUtils;
import com.showcaseview.module.onesms.ShowcaseViewForOneMmsUtils;
import com.uk.co.chrisjenx.calligraphy.FontSet;

import java.util.ArrayList;

/**
 * A RelativeLayout that serves as its own click, long-click, dialog-button and dialog-dismiss
 * listener, so every handler below tells its source apart by comparing the view or button it
 * receives.
 */
public class OneSmsDrawer extends RelativeLayout implements DialogInterface.OnClickListener,
        DialogInterface.OnDismissListener, View.OnClickListener, View.OnLongClickListener{
    /**
     * Application context from init, used for starting activities and reading preferences; the
     * view's own getContext() is still used where an Activity is needed.
     */
    private Context mContext;
    private ContactIconView mCustomAvatarView;
    private TextView mCustomUserNameView;
    private TextView mCustomizeView, mEmojiPluginView, mPrivateBox, mFontView;
    private TextView mThemeView;
    private TextView mSettingView;
    private TextView mWidgetView;
    private TextView mRingtoneView;
    private TextView mFaceBookView;
    private TextView mWallpaperView, mBubbleView;
    private TextView mShareView;
    private TextView mRateView;
    private TextView mFeedBackView;
    private TextView mBetaVersionView;
    private View mDividerView1, mDividerView2, mDividerView3;
    private GobuyTextView mGobuyView;
    private ImageView mPayView;
    /**
     * Name-entry dialog, created on the first user-name tap by initInputDialog and then reused;
     * null until then.
     */
    private Dialog mInputDlg;
    private String mPkgName;
    /**
     * Text field inside mInputDlg; assigned together with the dialog, so the dialog callbacks can
     * rely on it being set.
     */
    private EditText mInputEdit;
    /**
     * Helper used to add and later remove a marker on the ringtone item under the key
     * "click_ringtone".
     */
    private LogOneSmsDrawer mLogOneSmsDrawer;
    /**
     * Private preferences file holding the private-box password under SAVE_PASSWORD; an empty or
     * missing value means no password is set.
     */
    private final String PASSWORD_FILE = "private_box_password_file";
    private SharedPreferences mPrefs;
    private final String SAVE_PASSWORD = "save_password";
    /**
     * Showcase hint views added by showOneSmsDrawerSV; read by the hide methods and emptied by
     * release.
     */
    private ArrayList<ShowcaseView> mShowcaseViews = new ArrayList<ShowcaseView>();

    /**
     * Both constructors end in init, so mContext, mPkgName, mPrefs and the marker helper exist
     * before onFinishInflate runs.
     */
    public OneSmsDrawer(Context context) {
        super(context);
        init(context);
    }

    public OneSmsDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Sets up the non-view state; it must run before any click handler, which reads these fields.
     */
    private void init(Context context) {
        // Keeping the application context rather than the Activity avoids holding the Activity
        // alive through this field; for the same reason every startActivity on mContext below adds
        // FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an activity from a
        // non-Activity context.
        mContext = context.getApplicationContext();
        mPkgName = mContext.getPackageName();
        mPrefs = mContext.getSharedPreferences(PASSWORD_FILE, Context.MODE_PRIVATE);
        mLogOneSmsDrawer = new LogOneSmsDrawer();
    }

    /**
     * Runs once the child views from XML exist, so every findViewById here needs the layout to
     * contain these ids; a missing id leaves a null field and the listener setup below throws.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        PrintlnLogUtil.i(getClass().getSimpleName(), "onFinishInflate StartTime");
        mCustomAvatarView = (ContactIconView) findViewById(R.id.drawer_custom_avatar);
        mCustomUserNameView = (TextView) findViewById(R.id.drawer_user_name);
        mCustomizeView = (TextView) findViewById(R.id.item_customize);
        mEmojiPluginView = (TextView) findViewById(R.id.item_emoji_plugin);
        mPrivateBox = (TextView) findViewById(R.id.item_privatebox);
        mFontView = (TextView) findViewById(R.id.item_font);
        mThemeView = (TextView) findViewById(R.id.item_theme);
        mSettingView = (TextView) findViewById(R.id.item_setting);
        mWidgetView = (TextView) findViewById(R.id.item_widget);
        mBubbleView = (TextView) findViewById(R.id.item_bubble);
        mRingtoneView = (TextView) findViewById(R.id.item_ringtone);
        mWallpaperView = (TextView) findViewById(R.id.item_wallpaper);
        mFaceBookView = (TextView) findViewById(R.id.item_facebook);
        mShareView = (TextView) findViewById(R.id.item_share);
        mRateView = (TextView) findViewById(R.id.item_rate);
        mFeedBackView = (TextView) findViewById(R.id.item_feedback);
        mBetaVersionView = (TextView) findViewById(R.id.item_beta_version);
        mDividerView1 = findViewById(R.id.drawer_divider_1);
        mDividerView2 = findViewById(R.id.drawer_divider_2);
        mDividerView3 = findViewById(R.id.drawer_divider_3);
        mGobuyView = (GobuyTextView) findViewById(R.id.drawer_go_buy);
        mPayView = (ImageView) findViewById(R.id.drawer_pay);
        // Posts the licence check, so the pay icon state is set after inflation finishes rather
        // than in the middle of it.
        showOrHidePayMessage();
        mCustomAvatarView.setOnClickListener(this);
        mCustomUserNameView.setOnClickListener(this);
        mEmojiPluginView.setOnClickListener(this);
        mFontView.setOnClickListener(this);
        mPrivateBox.setOnClickListener(this);
        mSettingView.setOnClickListener(this);
        mWidgetView.setOnClickListener(this);
        mThemeView.setOnClickListener(this);
        mCustomizeView.setOnClickListener(this);
        mBubbleView.setOnClickListener(this);
        mRingtoneView.setOnClickListener(this);
        mWallpaperView.setOnClickListener(this);
        mFaceBookView.setOnClickListener(this);
        mShareView.setOnClickListener(this);
        mRateView.setOnClickListener(this);
        mFeedBackView.setOnClickListener(this);
        mBetaVersionView.setOnClickListener(this);
        // Registering a listener on the drawer itself makes it clickable, so taps on empty drawer
        // space are consumed here; no branch in onClick matches it, so nothing else happens.
        setOnClickListener(this);

        // The long-press on the user name, which opens the theme element dump screen, exists only
        // in debug builds.
        if (BugleApplication.isDebugBuild()) {
            mCustomUserNameView.setOnLongClickListener(this);
        }
        // Marks the ringtone item under the key "click_ringtone"; the ringtone branch of onClick
        // removes it with the same key.
        mLogOneSmsDrawer.appendNewText(mRingtoneView, "click_ringtone");
        PrintlnLogUtil.i(getClass().getSimpleName(), "onFinishInflate EndTime");
        // Runs last, after the views are bound, because it changes visibility of mWidgetView and
        // mBetaVersionView.
        adjustVisible(getContext());
    }

    /**
     * Shows the first-run hints for the private box, theme, bubble and wallpaper items only when
     * the utility reports they have not been shown yet. The call is delayed by 500 ms, giving the
     * drawer time to lay out so the hints have positions to point at; the returned views are
     * appended to mShowcaseViews for later hiding.
     */
    public void showOneSmsDrawerSV(final Activity activity) {
        if(ShowcaseViewForOneMmsUtils.isFirstShowOneSmsDrawerSV(activity)){
            this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mShowcaseViews.addAll(ShowcaseViewForOneMmsUtils.showOneSmsDrawerSV(activity,mPrivateBox, mThemeView, mBubbleView, mWallpaperView));
                }
            }, 500);
        }

    }

    /**
     * Hides only the hint views that are currently shown, and only while the first-show check
     * still returns true; otherwise the list is left untouched.
     */
    public void hideOneSmsDrawer(Context context) {
        if(ShowcaseViewForOneMmsUtils.isFirstShowOneSmsDrawerSV(context)){
            for(ShowcaseView showcaseView: mShowcaseViews){
                if(showcaseView.isShown()){
                    showcaseView.hide();
                }
            }
        }
    }

    /**
     * Despite the name, this both checks and hides: each hint that reports isShowing is hidden,
     * and the result is true if at least one was. With two hints where only the second is showing,
     * the second is hidden and true is returned; with an empty list it returns false.
     */
    public boolean isShowShowcaseview(){
        boolean isShow = false;
        for(ShowcaseView showcaseView: mShowcaseViews){
            if(showcaseView.isShowing()){
                showcaseView.hide();
                isShow = true;
            }
        }
        return isShow;

    }

    /**
     * Posted to the view's message queue so it runs on the UI thread after pending work. The pay
     * icon is VISIBLE when the licence check passes and GONE otherwise, and the buy view then
     * restyles itself.
     */
    public void showOrHidePayMessage(){
        post(new Runnable() {
            @Override
            public void run() {
                if (LicenceUtils.isGobuyLicenceSuccess(getContext())) {
                    mPayView.setVisibility(VISIBLE);
                }else {
                    mPayView.setVisibility(GONE);
                }
                mGobuyView.applyStyle();
            }
        });
    }

    /**
     * Re-applies the whole drawer look from the current theme; call it after the theme or the
     * custom avatar changes. Order matters at the start: the avatar is loaded and the default
     * avatar updated before the icon view is reset and given the new URI.
     */
    public void onApplyTheme() {
        Context context = getContext();
        Resources res = context.getResources();
        // Loads the avatar with the application context before getAvatarUri is read below.
        CustomUserProvider.loadAvatar(context.getApplicationContext());
        PrintlnLogUtil.i(getClass().getSimpleName(), "CustomUserProvider.loadAvatar success");
        CustomUserProvider.updateDefaultCustomAvatar(context);
        mCustomAvatarView.resetImage();
        mCustomAvatarView.setImageResourceUri(CustomUserProvider.getAvatarUri());
        mCustomAvatarView.setOnClickListener(this);
        PrintlnLogUtil.i(getClass().getSimpleName(), "CustomUserProvider.getAvatarUri()");
        // Text and icon colours come from named theme keys; the icon colour is only used by
        // setAllCompoundDrawableAndPadding at the end.
        int textColor = WallpaperTheme.get().getFallbackColor("onemmstheme_conv_list_drawer_text_color");
        int iconColor = WallpaperTheme.get().getFallbackColor("onemmstheme_conv_list_drawer_icon_color");
        // The drawer background itself comes from the theme as well, so a theme without its own
        // drawer background gets the fallback drawable.
        setBackgroundDrawable(WallpaperTheme.get().getFallbackDrawable("onemmstheme_conv_list_drawer_bk"));
        mCustomUserNameView.setTextColor(textColor);
        // Shows the stored user name with color emoji at the color_emoji_size dimension, replacing
        // plain text set earlier.
        ColorEmojiHelper.get().applyColorEmojiWithTextView(mCustomUserNameView,
                CustomUserProvider.getUserName(context), true,
                getContext().getResources().getDimension(R.dimen.color_emoji_size));
        PrintlnLogUtil.i(getClass().getSimpleName(), "ColorEmojiHelper.get().applyColorEmojiWithTextView");
        mThemeView.setTextColor(textColor);
        mCustomizeView.setTextColor(textColor);
        mEmojiPluginView.setTextColor(textColor);
        mBubbleView.setTextColor(textColor);
        mRingtoneView.setTextColor(textColor);
        mWallpaperView.setTextColor(textColor);
        mFaceBookView.setTextColor(textColor);
        mPrivateBox.setTextColor(textColor);
        mSettingView.setTextColor(textColor);
        mWidgetView.setTextColor(textColor);
        mShareView.setTextColor(textColor);
        mRateView.setTextColor(textColor);
        mFeedBackView.setTextColor(textColor);
        mFontView.setTextColor(textColor);
        mBetaVersionView.setTextColor(textColor);
        // Each item gets its own pressed-state drawable, built anew from the theme's pressed
        // background, rather than sharing one instance; in Android a Drawable keeps one set of
        // bounds and one callback, so one instance is not meant to back several views.
        mThemeView.setBackgroundDrawable(ThemeUtils.assemblePressedStateDrawable(ThemeUtils.cloneDrawableWithState(
                    context, WallpaperTheme.get().getFallbackDrawable("onemmstheme_pressed_bk")), null));
        mCustomizeView.setBackgroundDrawable(ThemeUtils.assemblePressedStateDrawable(ThemeUtils.cloneDrawableWithState(
                context, WallpaperTheme.get().getFallbackDrawable("onemmstheme_pressed_bk")), null));
        mEmojiPluginView.setBackgroundDrawable(ThemeUtils.assemblePressedStateDrawable(ThemeUtils.cloneDrawableWithState(
                context, WallpaperTheme.get().getFallbackDrawable("onemmstheme_pressed_bk")), null));
        mFontView.setBackgroundDrawable(ThemeUtils.assemblePressedStateDrawable(ThemeUtils.cloneDrawableWithState(
                context, WallpaperTheme.get().getFallbackDrawable("onemmstheme_pressed_bk")), null));
        mBubbleView.setBackgroundDrawable(ThemeUtils.assemblePressedStateDrawable(ThemeUtils.cloneDrawableWithState(
                context, WallpaperTheme.get().getFallbackDrawable("onemmstheme_pressed_bk")), null));
        mRingtoneView.setBackgroundDrawable(ThemeUtils.assemblePressedStateDrawable(ThemeUtils.cloneDrawableWithState(
                context, WallpaperTheme.get().getFallbackDrawable("onemmstheme_pressed_bk")), null));
        mWallpaperView.setBackgroundDrawable(ThemeUtils.assemblePressedStateDrawable(ThemeUtils.cloneDrawableWithState(
                context, WallpaperTheme.get().getFallbackDrawable("onemmstheme_pressed_bk")), null));
        mFaceBookView.setBackgroundDrawable(ThemeUtils.assemblePressedStateDrawable(ThemeUtils.cloneDrawableWithState(
                context, WallpaperTheme.get().getFallbackDrawable("onemmstheme_pressed_bk")), null));
        mPrivateBox.setBackgroundDrawable(ThemeUtils.assemblePressedStateDrawable(ThemeUtils.cloneDrawableWithState(
                context, WallpaperTheme.get().getFallbackDrawable("onemmstheme_pressed_bk")), null));
        mSettingView.setBackgroundDrawable(ThemeUtils.assemblePressedStateDrawable(ThemeUtils.cloneDrawableWithState(
                context, WallpaperTheme.get().getFallbackDrawable("onemmstheme_pressed_bk")), null));
        mWidgetView.setBackgroundDrawable(ThemeUtils.assemblePressedStateDrawable(ThemeUtils.cloneDrawableWithState(
                context, WallpaperTheme.get().getFallbackDrawable("onemmstheme_pressed_bk")), null));
        mShareView.setBackgroundDrawable(ThemeUtils.assemblePressedStateDrawable(ThemeUtils.cloneDrawableWithState(
                context, WallpaperTheme.get().getFallbackDrawable("onemmstheme_pressed_bk")), null));
        mRateView.setBackgroundDrawable(ThemeUtils.assemblePressedStateDrawable(ThemeUtils.cloneDrawableWithState(
                context, WallpaperTheme.get().getFallbackDrawable("onemmstheme_pressed_bk")), null));
        mFeedBackView.setBackgroundDrawable(ThemeUtils.assemblePressedStateDrawable(ThemeUtils.cloneDrawableWithState(
                context, WallpaperTheme.get().getFallbackDrawable("onemmstheme_pressed_bk")), null));
        mBetaVersionView.setBackgroundDrawable(ThemeUtils.assemblePressedStateDrawable(ThemeUtils.cloneDrawableWithState(
                context, WallpaperTheme.get().getFallbackDrawable("onemmstheme_pressed_bk")), null));
        // The divider drawable is fetched once and set on all three divider views.
        Drawable divider = WallpaperTheme.get().getFallbackDrawable("onemmstheme_conv_list_drawer_divider_color");
        mDividerView1.setBackgroundDrawable(divider);
        mDividerView2.setBackgroundDrawable(divider);
        mDividerView3.setBackgroundDrawable(divider);
        // Every menu item uses the font registered as "bubble_font", so changing that font changes
        // all items together.
        mThemeView.setTypeface(FontSet.get().getFont("bubble_font"));
        mCustomizeView.setTypeface(FontSet.get().getFont("bubble_font"));
        mEmojiPluginView.setTypeface(FontSet.get().getFont("bubble_font"));
        mFontView.setTypeface(FontSet.get().getFont("bubble_font"));
        mPrivateBox.setTypeface(FontSet.get().getFont("bubble_font"));
        mSettingView.setTypeface(FontSet.get().getFont("bubble_font"));
        mWidgetView.setTypeface(FontSet.get().getFont("bubble_font"));
        mBubbleView.setTypeface(FontSet.get().getFont("bubble_font"));
        mRingtoneView.setTypeface(FontSet.get().getFont("bubble_font"));
        mWallpaperView.setTypeface(FontSet.get().getFont("bubble_font"));
        mFaceBookView.setTypeface(FontSet.get().getFont("bubble_font"));
        mShareView.setTypeface(FontSet.get().getFont("bubble_font"));
        mRateView.setTypeface(FontSet.get().getFont("bubble_font"));
        mFeedBackView.setTypeface(FontSet.get().getFont("bubble_font"));
        mBetaVersionView.setTypeface(FontSet.get().getFont("bubble_font"));
        // Icons and padding are applied last, after colours and backgrounds, using the icon colour
        // read above.
        setAllCompoundDrawableAndPadding(res, iconColor);
        mGobuyView.applyTheme();
    }

    /**
     * For each item, fetches its theme icon tinted with iconColor, places it on the left with its
     * intrinsic bounds, and applies drawer_padding_h on the left and right and drawer_padding_v on
     * the top and bottom. Because setPadding runs after the background was set in onApplyTheme,
     * these paddings replace any padding the background drawable brought.
     */
    private void setAllCompoundDrawableAndPadding(Resources res, int iconColor) {
        int itemPaddingH = res.getDimensionPixelSize(R.dimen.drawer_padding_h);
        int itemPaddingV = res.getDimensionPixelSize(R.dimen.drawer_padding_v);
        mThemeView.setCompoundDrawablesWithIntrinsicBounds(
                ThemeManager.get().getDrawableWithColor("onemmstheme_conv_list_drawer_icon_theme", iconColor),
                null, null, null);
        mThemeView.setPadding(itemPaddingH, itemPaddingV, itemPaddingH, itemPaddingV);
        mCustomizeView.setCompoundDrawablesWithIntrinsicBounds(
                ThemeManager.get().getDrawableWithColor("onemmstheme_conv_list_drawer_icon_customizelook", iconColor),
                null, null, null);
        mCustomizeView.setPadding(itemPaddingH, itemPaddingV, itemPaddingH, itemPaddingV);
        mEmojiPluginView.setCompoundDrawablesWithIntrinsicBounds(
                ThemeManager.get().getDrawableWithColor("onemmstheme_conv_list_drawer_icon_emoji", iconColor),
                null, null, null);
        mEmojiPluginView.setPadding(itemPaddingH, itemPaddingV, itemPaddingH, itemPaddingV);
        mFontView.setCompoundDrawablesWithIntrinsicBounds(
                ThemeManager.get().getDrawableWithColor("onemmstheme_conv_list_drawer_icon_font", iconColor),
                null, null, null);
        mFontView.setPadding(itemPaddingH, itemPaddingV, itemPaddingH, itemPaddingV);
        mBubbleView.setCompoundDrawablesWithIntrinsicBounds(
                ThemeManager.get().getDrawableWithColor("onemmstheme_conv_list_drawer_icon_bubble", iconColor),
                null, null, null);
        mBubbleView.setPadding(itemPaddingH, itemPaddingV, itemPaddingH, itemPaddingV);
        mRingtoneView.setCompoundDrawablesWithIntrinsicBounds(
                ThemeManager.get().getDrawableWithColor("onemmstheme_conv_list_drawer_icon_ringtone", iconColor),
                null, null, null);
        mRingtoneView.setPadding(itemPaddingH, itemPaddingV, itemPaddingH, itemPaddingV);
        mWallpaperView.setCompoundDrawablesWithIntrinsicBounds(
                ThemeManager.get().getDrawableWithColor("onemmstheme_conv_list_drawer_icon_wallpaper", iconColor),
                null, null, null);
        mWallpaperView.setPadding(itemPaddingH, itemPaddingV, itemPaddingH, itemPaddingV);
        // The Facebook item receives padding only; no icon is set for it here.
        mFaceBookView.setPadding(itemPaddingH, itemPaddingV, itemPaddingH, itemPaddingV);
        mPrivateBox.setCompoundDrawablesWithIntrinsicBounds(
                ThemeManager.get().getDrawableWithColor("onemmstheme_conv_list_drawer_icon_privatebox", iconColor),
                null, null, null);
        mPrivateBox.setPadding(itemPaddingH, itemPaddingV, itemPaddingH, itemPaddingV);
        mSettingView.setCompoundDrawablesWithIntrinsicBounds(
                ThemeManager.get().getDrawableWithColor("onemmstheme_conv_list_drawer_icon_setting", iconColor),
                null, null, null);
        mSettingView.setPadding(itemPaddingH, itemPaddingV, itemPaddingH, itemPaddingV);
        mWidgetView.setCompoundDrawablesWithIntrinsicBounds(
                ThemeManager.get().getDrawableWithColor("onemmstheme_conv_list_drawer_icon_widget", iconColor),
                null, null, null);
        mWidgetView.setPadding(itemPaddingH, itemPaddingV, itemPaddingH, itemPaddingV);
        mShareView.setCompoundDrawablesWithIntrinsicBounds(
                ThemeManager.get().getDrawableWithColor("onemmstheme_conv_list_drawer_icon_share", iconColor),
                null, null, null);
        mShareView.setPadding(itemPaddingH, itemPaddingV, itemPaddingH, itemPaddingV);
        mRateView.setCompoundDrawablesWithIntrinsicBounds(
                ThemeManager.get().getDrawableWithColor("onemmstheme_conv_list_drawer_icon_rate", iconColor),
                null, null, null);
        mRateView.setPadding(itemPaddingH, itemPaddingV, itemPaddingH, itemPaddingV);
        mFeedBackView.setCompoundDrawablesWithIntrinsicBounds(
                ThemeManager.get().getDrawableWithColor("onemmstheme_conv_list_drawer_icon_feedback", iconColor),
                null, null, null);
        mFeedBackView.setPadding(itemPaddingH, itemPaddingV, itemPaddingH, itemPaddingV);
        mBetaVersionView.setCompoundDrawablesWithIntrinsicBounds(
                ThemeManager.get().getDrawableWithColor("onemmstheme_conv_list_drawer_icon_beta", iconColor),
                null, null, null);
        mBetaVersionView.setPadding(itemPaddingH, itemPaddingV, itemPaddingH, itemPaddingV);
        mGobuyView.applyTheme();
        // The paint belongs to the beta item only, so the bold and slant below affect no other
        // item.
        TextPaint paint = mBetaVersionView.getPaint();
        paint.setFakeBoldText(true); //仿粗体
        paint.setTextSkewX(-0.3f); //仿斜体
    }

    /**
     * Call when the host is torn down: it dismisses an open name dialog, drops its dismiss
     * listener, and forgets the hint views. It is safe before the dialog was ever created because
     * of the null check.
     */
    public void release() {
        if (mInputDlg != null) {
            mInputDlg.dismiss();
            mInputDlg.setOnDismissListener(null);
        }
        mShowcaseViews.clear();
    }

    /**
     * One dispatcher for every item; after the matching branch, any TextView with non-empty text
     * also reports a stats event named by its visible text, so renaming an item's label changes
     * the event name.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(mCustomAvatarView)) {         // set custom avatar
            setCustomAvatar();
        } else if (v.equals(mCustomUserNameView)) { // set custom user name
            // The dialog is created lazily, then filled with the saved name and the cursor placed
            // after its last character so the user can keep typing.
            initInputDialog();
            mInputEdit.setText(CustomUserProvider.getUserName(getContext()));
            // Places the cursor at the end: for a saved name "Ann", length is 3 and both selection
            // ends become 3.
            Selection.setSelection(mInputEdit.getText(), mInputEdit.length());
            mInputDlg.show();
        } else if (v.equals(mSettingView)) {
            UIIntents.get().launchSettingsActivity(getContext());  // go to setting activity
        } else if (v.equals(mWidgetView)) {
            handleClickWidget();
        } else if (v.equals(mThemeView)) {
            UIIntents.get().launchThemeActivity(getContext()); //go to onemms theme activity
        } else if (v.equals(mCustomizeView)) {
            UIIntents.get().launchCustomizeActivity(getContext()); //go to customize activity
        } else if (v.equals(mBubbleView)) {
            // Bubble, wallpaper, emoji and font settings are opened the same way: an explicit
            // intent on the application context with FLAG_ACTIVITY_NEW_TASK.
            Intent intent = new Intent(mContext, CustomBubbleSettingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } else if (v.equals(mWallpaperView)) {
            Intent intent = new Intent(mContext, CustomWallpaperSettingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } else if (v.equals(mFaceBookView)) {
            // facebook item does nothing
        } else if (v.equals(mShareView)) {
            share();
        } else if (v.equals(mRateView)) {
            String content = SuggestInfoUtils.assembleInstallSource(mPkgName, mPkgName, "onemmsdrawer");
            SuggestInfoUtils.goToRateApk(mContext, content);
        } else if (v.equals(mFeedBackView)) {
            feedback();
        } else if (v.equals(mEmojiPluginView)) {
            Intent intent = new Intent(mContext, EmojiPluginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } else if (v.equals(mPrivateBox)) {
            // Reads the stored password with an empty default, so a missing key behaves like no
            // password.
            String password = mPrefs.getString(SAVE_PASSWORD, "");
            // With no password the private conversation list opens directly with isNullPass set;
            // otherwise the password screen opens with isExitPass true and mIsSetPass false.
            if (TextUtils.isEmpty(password)){
                Intent intent = new Intent(mContext, PrivatedConversationListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("isNullPass", true);
                mContext.startActivity(intent);
            }else {
                Intent intent = new Intent(mContext, PasswordSettingAcivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("isExitPass", true);
                intent.putExtra("mIsSetPass", false);
                mContext.startActivity(intent);
            }
        } else if (v.equals(mFontView)) {
            Intent intent = new Intent(mContext, FontSettingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } else if (v.equals(mBetaVersionView)) {
            // Opens a web URL built from the package name; the catch covers the case where no app
            // can handle ACTION_VIEW, which would otherwise throw from startActivity.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/apps/testing/" + getContext().getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if (v.equals(mRingtoneView)) {
            // Removes the ringtone item's marker under the same key it was added with in
            // onFinishInflate, restoring the plain item_ringtone label.
            mLogOneSmsDrawer.removeNewText(mRingtoneView, getResources().getString(R.string.item_ringtone), "click_ringtone");
            String existingValue = RingtoneUtil.getNotificationRingtoneStr();
            // The picker intent starts from the current notification ringtone; when no intent is
            // returned nothing starts. The result goes back to the hosting Activity under request
            // code 1000, so getContext() must be an Activity here.
            Intent intent = RingtoneUtil.createRingtoneIntent(getContext(), existingValue, this);
            if (intent != null) {
                AppUtils.startActivityForResultSafely((Activity)getContext(), intent, 1000);
            }
        }
        // Runs after every branch, including the Facebook item that does nothing, as long as the
        // clicked view is a TextView with text.
        if(v instanceof TextView && !TextUtils.isEmpty(((TextView) v).getText())) {
            StatsUtils.postDrawerMenuItemClickEvent(((TextView)v).getText().toString());
        }
    }

    /**
     * Resolves the widget package from a fixed install-source string; if it is installed its
     * launcher intent is started, otherwise the install flow opens with this app's package and
     * "widget" as source. The item is hidden by adjustVisible, so this runs only if that
     * visibility is changed.
     */
    private void handleClickWidget() {
        String widgetPackageName = SuggestInfoUtils.getPkgNameFromInstallSource("com.message.widget.custom");
        if(SuggestInfoUtils.isApkInstalled(getContext(), widgetPackageName)){
            getContext().startActivity(getContext().getPackageManager().getLaunchIntentForPackage(widgetPackageName));
        }else{
            SuggestInfoUtils.goToInstallApk(getContext(), widgetPackageName, mPkgName, "widget");
        }
    }

    /**
     * Only the user name view has a long-click listener, and only in debug builds; returning true
     * for it marks the press as handled so no click follows.
     */
    @Override
    public boolean onLongClick(View v) {
        boolean clickHandle = false;
        if (v.equals(mCustomUserNameView)) {
            Intent intent = new Intent(getContext(), DumpTintedThemeElementAvtivity.class);
            AppUtils.startActivitySafely(getContext(), intent);
            clickHandle = true;
        }

        return clickHandle;
    }

    /**
     * Looks up three optional string resources by name at runtime; getIdentifier returns 0 for a
     * name that does not exist.
     */
    private void share() {
        Context context = getContext();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Uses the custom strings only when all three names resolve; if, say, custom_share_link is
        // missing, both subject and text fall back to share_subject and share_content.
        final int shareSubjectResId = getResources().getIdentifier("custom_share_subject",
                "string", context.getPackageName());
        final int shareContentResId = getResources().getIdentifier("custom_share_content",
                "string", context.getPackageName());
        final int shareLinkResId = getResources().getIdentifier("custom_share_link",
                "string", context.getPackageName());
        // The custom content string is formatted with the link string as its first argument, so
        // custom_share_content is expected to contain a format placeholder.
        if (shareSubjectResId != 0 && shareContentResId != 0 && shareLinkResId != 0) {
            intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(shareSubjectResId));
            intent.putExtra(Intent.EXTRA_TEXT, context.getString(shareContentResId,
                    context.getString(shareLinkResId)));
        } else {
            intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_subject));
            intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_content));
        }
        AppUtils.startActivitySafely(context, intent);
    }

    /**
     * Opens a mail composer pre-filled with the feedback address, title and body from resources.
     */
    private void feedback() {
        Context context = getContext();
        Resources res = context.getResources();
        String feedbackAddress = res.getString(R.string.feedback_address);
        String feedbackTitle = res.getString(R.string.new_feedback_title);
        String feedbackContent = res.getString(R.string.new_feedback_text);
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mail addresses.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        StringBuilder sb = new StringBuilder();

        // Each part is percent-encoded so spaces and symbols survive in the URI; a title "Hi
        // there" becomes "Hi%20there".
        sb.append("mailto:").append(Uri.encode(feedbackAddress))
                .append("?subject=").append(Uri.encode(feedbackTitle))
                .append("&body=").append(Uri.encode(feedbackContent));
        Uri uri = Uri.parse(sb.toString());
        intent.setData(uri);
        AppUtils.startActivitySafely(context, intent);
    }

    /**
     * Serves both dialog buttons; only the positive one with a non-null text saves, so cancel just
     * closes the dialog.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (Dialog.BUTTON_POSITIVE == which && mInputEdit.getText() != null) {
            String newUserName = mInputEdit.getText().toString();
            // An empty entry is ignored and the previous name stays in place; otherwise the name
            // is saved and the label redrawn with color emoji.
            if (!TextUtils.isEmpty(newUserName)) {
                CustomUserProvider.saveUserName(getContext(), newUserName);
                ColorEmojiHelper.get().applyColorEmojiWithTextView(mCustomUserNameView, newUserName,
                        getContext().getResources().getDimension(R.dimen.color_emoji_size));
                checkUserNameTextColor();
            }
        }
    }

    /**
     * Clears the field every time the dialog closes, by either button or by back; the next open
     * refills it with the saved name in onClick.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        mInputEdit.setText(null);
    }

    /**
     * Must be forwarded by the hosting Activity with the request code it received. Code 100 is the
     * image pick started in setCustomAvatar and code 101 the crop started in startCropPhoto; other
     * codes only re-register the listener.
     */
    public void onPickAvatarResult(int requestCode, Intent data) {
        if (requestCode == 100) {
            // A null intent, as when the user backs out of the picker, stops the chain without
            // starting the crop.
            if (data != null) {
                Uri uri = data.getData();
                startCropPhoto(uri);
            }
        } else if (requestCode == 101) {
            //裁剪完毕
            if (CustomUserProvider.saveAvatar(getContext(), CustomUserProvider.getAvatarTmpFile())) {
                // Only after a successful save is the cache refreshed and the view reset, so a
                // failed save leaves the old avatar shown.
                CustomUserProvider.updateAvatarCache();
                mCustomAvatarView.resetImage();
                mCustomAvatarView.setImageResourceUri(CustomUserProvider.getAvatarUri());
            }
        }
        // Re-registered after every result so the avatar stays clickable whichever branch ran.
        mCustomAvatarView.setOnClickListener(this);
    }

    /**
     * Starts the first step of the avatar chain; a failed start shows an error toast instead.
     * getContext() must be an Activity for the cast.
     */
    private void setCustomAvatar() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // Code 100 is what onPickAvatarResult expects for the pick result.
        if (!AppUtils.startActivityForResultSafely((Activity)getContext(), intent, 100)) {
            Toast.makeText(getContext(), R.string.set_custom_avatar_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests a square crop of the picked image, written as PNG into the temporary avatar file
     * that the request code 101 branch then saves.
     */
    private void startCropPhoto(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("crop", "true");
        // Width and height are both the avatar size, matching the 1:1 aspect extras above.
        intent.putExtra("outputX", CustomUserProvider.getAvatarSize());
        intent.putExtra("outputY", CustomUserProvider.getAvatarSize());
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("noFaceDetection", true);

        // The crop is asked to write its output to the file URI rather than return a bitmap in the
        // result intent; the 101 branch reads that file back.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, CustomUserProvider.getAvatarTmpFileUri());
        if (!AppUtils.startActivityForResultSafely((Activity)getContext(), intent, 101)) {
            Toast.makeText(getContext(), R.string.set_custom_avatar_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void checkUserNameTextColor() {
    }

    /**
     * The widget item is always hidden. The beta item's visibility comes from an optional bool
     * resource looked up by name; when that resource does not exist the id is 0 and the layout's
     * own visibility stays.
     */
    private void adjustVisible(Context context) {
        mWidgetView.setVisibility(View.GONE);
        final int visibleBetaVersionView = getResources().getIdentifier("visible_beta_version_view",
                "bool", context.getPackageName());
        if (visibleBetaVersionView != 0) {
            boolean visible = context.getResources().getBoolean(visibleBetaVersionView);
            if (visible) {
                mBetaVersionView.setVisibility(View.VISIBLE);
            } else {
                mBetaVersionView.setVisibility(View.GONE);
            }
        }
    }

    private void initInputDialog() {
        // Builds the dialog only once; later calls reuse it, so its title, view and listeners are
        // fixed at first creation.
        if (mInputDlg == null) {
            LayoutInflater inflate = LayoutInflater.from(getContext());
            View contentView = inflate.inflate(R.layout.dlg_input_user_name, null);
            mInputEdit = (EditText) contentView.findViewById(R.id.edit_input);

            // The drawer is passed as both button listeners, so onClick(DialogInterface, int) must
            // tell the buttons apart by which.
            mInputDlg = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.input_custom_user_name)
                    .setView(contentView)
                    .setPositiveButton(R.string.confirm, this)
                    .setNegativeButton(R.string.cancel, this)
                    .create();
            // Registers the drawer as dismiss listener so onDismiss can clear the field after each
            // close.
            mInputDlg.setOnDismissListener(OneSmsDrawer.this);
        }
    }
}
