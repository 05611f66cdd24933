/*
 * Supplies the theme page of the media picker: it inflates a ThemeView, whose picker fragment
 * loads online and local themes, and gives the MediaChooser base its icon, title and screen name.
 * createView must run before updateActionBar and canSwipeDown, because both read mView.
 * canSwipeDown looks up the pager and each page's grid again on every call. destroyView releases
 * the no-install APK handle that ThemeView initialises during inflation.
 */
package com.selrorex.onemms.ui.mediapicker;

import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.selrorex.onemms.code.R;
import com.selrorex.onemms.theme.data.ThemeManager;
import com.lantavel.common.imageloader.module.ImageLoaderWrapper;

/**
 * Theme chooser for the media picker
 */
@SuppressWarnings("deprecation")
public class ThemeChooser extends MediaChooser {

    private ViewPager mContentPager;
    private GridView mOnlineGridView;
    private GridView mLocalGridView;
    private ThemeView mView;

    ThemeChooser(final MediaPicker mediaPicker) {
        super(mediaPicker);
    }

    @Override
    public int getSupportedMediaTypes() {
        return 1;
    }

    @Override
    Drawable getIcon() {
        return ThemeManager.get().getDrawable("onemmstheme_conv_ic_attach_theme");
    }

    @Override
    int getIconDescriptionResource() {
        return R.string.mediapicker_theme_description;
    }

    @Override
    int getActionBarTitleResId() {
        return R.string.mediapicker_theme_title;
    }

    @Override
    protected View createView(final ViewGroup container) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        mView = (ThemeView) inflater.inflate(R.layout.theme_chooser, container, false);
        return mView;
    }

    @Override
    void updateActionBar(final ActionBar actionBar) {
        super.updateActionBar(actionBar);
        // Pushes the current primary theme color to the picker tabs each time the action bar is
        // updated.
        mView.onApplyTheme();
    }

    @Override
    public View destroyView() {
        //make sure release apk.
        ThemeManager.get().releaseNoInstallApkHandle();

        // Returns the same view without clearing mView; only the APK handle is released here.
        return mView;
    }

    /**
     * @return true if the grid of the current page (online or local) is scrolled away from its top,
     * or if the check fails.
     */
    @Override
    public boolean canSwipeDown() {
        // Stays true when a lookup below throws, for instance when the content list has fewer than
        // two pages.
        boolean canSwipeDown = true;

        try {
            // Page 0 of the content list holds the online grid and page 1 the local grid.
            mContentPager = (ViewPager) mView.findViewById(R.id.sms_theme_view_pager);
            mOnlineGridView = (GridView) mView.getContentList().get(0).getContainer().findViewById(R.id.sms_online_theme_gridview);

            mLocalGridView = (GridView) mView.getContentList().get(1).getContainer().findViewById(R.id.sms_local_theme_gridview);

            ImageLoaderWrapper.resumeImageLoader();

            // Pager position 0 selects the online grid; any other position is treated as the local
            // page.
            if (mContentPager.getCurrentItem() == 0) {
                // An empty grid, or one with no laid-out children, returns false.
                if (mOnlineGridView.getAdapter() == null
                        || mOnlineGridView.getAdapter().getCount() == 0 || mOnlineGridView.getChildCount() == 0) {
                    return false;
                }

                int firstVisiblePosition = mOnlineGridView.getFirstVisiblePosition();
                // With position 0 first, a first-child top of -20 means the row is partly scrolled
                // off and returns true, while a top of 0 returns false. When a later row is first
                // visible, control falls through to the default true.
                if (firstVisiblePosition == 0) {
                    return !(mOnlineGridView.getChildAt(0).getTop() >= 0);
                }
            } else { //local
                if (mLocalGridView.getAdapter() == null
                        || mLocalGridView.getAdapter().getCount() == 0 || mLocalGridView.getChildCount() == 0) {
                    return false;
                }

                int firstVisiblePosition = mLocalGridView.getFirstVisiblePosition();
                if (firstVisiblePosition == 0) {
                    return !(mLocalGridView.getChildAt(0).getTop() >= 0);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return canSwipeDown;
    }

    @Override
    String getScreenName() {
        return "conv_attach_theme";
    }
}
