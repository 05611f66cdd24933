/*
 * Native-ad row for the conversation list, shown through its base ad view class. The constructor
 * takes the application's shared AdsRefreshControl and initialises it. It resolves the ad id, with
 * the online id taking priority, and decides whether ads are enabled, with the online enable flag
 * taking priority. The overridden hooks gate loading on that flag and on the control's interval,
 * record load times in the shared control, and pass loaded and closed events to the row listener.
 * applyTheme restyles the bound views from the current theme.
 */
package com.selrorex.onemms.ui.conversationlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.analytics.module.AnalyticWrapper;
import com.common.ads.module.listener.ConverListRowAdsListener;
import com.common.ads.module.view.ConvFbNativeAdsBaseView;
import com.facebook.ads.AdIconView;
import com.selrorex.onemms.BugleApplication;
import com.selrorex.onemms.code.R;
import com.selrorex.onemms.datamodel.media.MediaCacheManager;
import com.selrorex.onemms.theme.data.ThemeManager;
import com.selrorex.onemms.theme.data.WallpaperTheme;
import com.selrorex.onemms.util.BuglePrefs;

/**
 * 话题列表广告条
 */
public class ConversationHeaderFbNativeAdsView extends ConvFbNativeAdsBaseView {
    /**
     * Shared with the application, so load times recorded here also count for any other user of
     * the same instance.
     */
    private AdsRefreshControl mAdLoadControl = null;

    private boolean mNeedShowAds = false;

    private int mAdBackgroundColor = 0;

    public ConversationHeaderFbNativeAdsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAdLoadControl = BugleApplication.getAppContext().getmAdLoadControl();
        // An empty suffix gives keys such as "pref_key_ads_loadtime_". Every new view re-runs
        // init, which re-reads config and stored times.
        mAdLoadControl.init("");
        mAdsId = BugleApplication.getAppContext().getFbAdsId();
        String onlineAdsId = AnalyticWrapper.getOnlineKeyValue(context, "fb_convlist_adsid");
        if (!TextUtils.isEmpty(onlineAdsId) && onlineAdsId.length() > 0) {
            mAdsId = onlineAdsId;
        }
        // An empty id disables ads here, but an online "true" below still turns them on.
        if (TextUtils.isEmpty(mAdsId)) {
            mNeedShowAds = false;
        } else {
            mNeedShowAds = BugleApplication.SETTING_CONV_LIST_ADS_DEFAULT;
        }
        // Only "true" or "false" in any letter case changes the decision; other values keep the
        // one made above.
        String enable = AnalyticWrapper.getOnlineKeyValue(context, "fb_convlist_enable");
        if (!TextUtils.isEmpty(enable) && enable.equalsIgnoreCase("true")) {
            mNeedShowAds = true;
        } else if (!TextUtils.isEmpty(enable) && enable.equalsIgnoreCase("false")) {
            mNeedShowAds = false;
        }
    }

    public void setConverListRowAdsListener(ConverListRowAdsListener converListRowAdsListener) {
        mConverListRowAdsListener = converListRowAdsListener;
    }

    @Override
    protected void onFinishInflate() {
        // Binds the base-class fields that applyTheme and the other hooks use without null checks,
        // so this must run before them.
        mAdsTitle = (TextView) findViewById(R.id.native_ads_title);
        mAdsSummary = (TextView) findViewById(R.id.native_ads_summary);
        mAdsAction = (TextView) findViewById(R.id.native_ads_action);
        mAdsChoice = (LinearLayout) findViewById(R.id.native_ads_flag_icon);
        mAvatarView = (AdIconView) findViewById(R.id.avatar);
        mAdsDivider = findViewById(R.id.ads_divider_bottom);
        mDefaultContactImage = ThemeManager.get().getDrawable("onemmstheme_default_avatar");
        if (mDefaultContactImage != null) {
            setAvatarBitmap(mDefaultContactImage, true);
        }

        if (mAdClickViews != null) {
            mAdClickViews.add(mAdsTitle);
            mAdClickViews.add(mAdsSummary);
            mAdClickViews.add(mAdsAction);
            mAdClickViews.add(mAvatarView);
        }

        mAdClickViews.add(mAdsTitle);
        mAdClickViews.add(mAdsSummary);
        mAdClickViews.add(mAdsAction);
        mAdClickViews.add(mAvatarView);

    }

    /**
     * 广告的背景色，默认为0
     * @param background
     */
    public void setAdBackground(int background) {
        mAdBackgroundColor = background;
    }

    public void applyTheme() {
        // A returned color of 0 is treated as unset and leaves the existing text color unchanged.
        int color = WallpaperTheme.get().getColor("title_text_color", "onemmstheme_conv_list_title_text_color");
        int textColor = WallpaperTheme.get().getColor("text_color", "onemmstheme_conv_list_text_color");
        if (color != 0) {
            mAdsTitle.setTextColor(color);
        }
        if (textColor != 0) {
            mAdsSummary.setTextColor(textColor);
        }

        mAdsDivider.setBackgroundDrawable(WallpaperTheme.get().getColorDrawable("list_drvider", "onemmstheme_list_divider"));
        if (isHideAvatar()) {
            mAvatarView.setVisibility(GONE);
        } else {
            mAvatarView.setVisibility(VISIBLE);
        }

        // Re-read so a theme change also updates the default avatar.
        mDefaultContactImage = ThemeManager.get().getDrawable("onemmstheme_default_avatar");

        View view = findViewById(R.id.row);
        if (view != null) {
            view.setBackgroundResource(R.drawable.fb_conversationlist_ads_bk);
        }

    }

    @Override
    protected boolean isHideAvatar() {
        return BuglePrefs.getApplicationPrefs().getBoolean(R.string.hide_conv_list_avatar_switch_key);
    }

    @Override
    protected void setLoadTime(){
        if (mAdLoadControl != null) {
            mAdLoadControl.setLoadTime();
        }
    }

    @Override
    protected void addFbNativeAdsView() {
        // With no listener set, loaded and closed events are simply dropped.
        if (mConverListRowAdsListener != null) {
            mConverListRowAdsListener.onAdLoaded();
        }
    }

    @Override
    protected void removeFbNativeAdsView() {
        if (mConverListRowAdsListener != null) {
            mConverListRowAdsListener.onAdClosed();
        }
    }

    @Override
    protected void setAvatarBitmap(Drawable drawable, boolean isFbDrawable) {
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

            if (ThemeManager.get().isCurrentIosStyle() || ThemeManager.get().getCurrentThemeType() == 0) {
                if (isFbDrawable && getColorBitmap() != null) {
                    bitmap = getColorBitmap();
                }
            }
        }
    }

    @Override
    protected boolean isShowAds(){
        // isNeedLoadAds is evaluated last, so it runs only when ads are enabled and a control
        // exists.
        return mNeedShowAds && mAdLoadControl != null && mAdLoadControl.isNeedLoadAds();
    }

    /**
     * Fills an icon-sized bitmap from pool 1 with the background color and draws the default
     * avatar stretched onto it. ScaleToFit.FILL scales each axis separately, so a 96×96 avatar on
     * a 40×40 icon is scaled by 40/96 both ways. Any exception, such as a drawable that is not a
     * BitmapDrawable, returns null.
     */
    private Bitmap getColorBitmap() {
        Bitmap resizedBitmap = null;
        try {
            int width = getContext().getResources().getDimensionPixelSize(R.dimen.conversation_list_contact_icon_size);
            int height = getContext().getResources().getDimensionPixelSize(R.dimen.conversation_list_contact_icon_size);
            resizedBitmap = MediaCacheManager.get().getOrCreateBitmapPoolForCache(1).createOrReuseBitmap(width, height, getBackgroundColor());
            Canvas canvas = new Canvas(resizedBitmap);
            BitmapDrawable drawable = (BitmapDrawable)ThemeManager.get().getDrawable("onemmstheme_default_avatar");
            Bitmap bitmap = drawable.getBitmap();
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            Matrix matrix = new Matrix();
            RectF src = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF dest = new RectF(0, 0, width, height);
            matrix.setRectToRect(src, dest, Matrix.ScaleToFit.FILL);
            canvas.drawBitmap(bitmap, matrix, paint);
        } catch (Exception e) {
            e.printStackTrace();
            resizedBitmap = null;
        }
        return resizedBitmap;
    }

    private int getBackgroundColor() {
        // A theme color of 0 means unset and falls back to the app's primary_color resource.
        int color = ThemeManager.get().getColor("onemmstheme_primary_color");
        if (color == 0) {
            return this.getContext().getResources().getColor(R.color.primary_color);
        } else {
            return color;
        }
    }
}
