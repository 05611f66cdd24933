/*
 * Supplies the wallpaper page of the media picker: it inflates a WallView and gives the
 * MediaChooser base its icon, description, title and screen name. canSwipeDown inspects the single
 * wallpaper grid to decide whether it is scrolled away from its top. destroyView hands back the
 * view without releasing anything.
 */
package com.selrorex.onemms.ui.mediapicker;

import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.wallpaper.module.view.WallGridView;
import com.selrorex.onemms.code.R;
import com.selrorex.onemms.theme.data.ThemeManager;
import com.lantavel.common.imageloader.module.ImageLoaderWrapper;

/**
 * Wallpaper chooser for the media picker
 */
@SuppressWarnings("deprecation")
public class WallpaperChooser extends MediaChooser {

    private WallView mView;
    private WallGridView mGridView;

    WallpaperChooser(final MediaPicker mediaPicker) {
        super(mediaPicker);
    }

    @Override
    public int getSupportedMediaTypes() {
        return 1;
    }

    @Override
    Drawable getIcon() {
        return ThemeManager.get().getDrawable("onemmstheme_conv_ic_attach_wallpaper");
    }

    @Override
    int getIconDescriptionResource() {
        return R.string.mediapicker_wall_description;
    }

    @Override
    int getActionBarTitleResId() {
        return R.string.mediapicker_wall_title;
    }

    @Override
    protected View createView(final ViewGroup container) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        mView = (WallView) inflater.inflate(R.layout.wallpaper_chooser, container, false);
        return mView;
    }

    @Override
    void updateActionBar(final ActionBar actionBar) {
        super.updateActionBar(actionBar);
    }

    @Override
    public boolean canSwipeDown() {
        // Resumes image loading on every call, even when the view is missing.
        ImageLoaderWrapper.resumeImageLoader();
        boolean canSwipeDown = true;
        // Before createView has run there is no view to search, so this returns false.
        if (null == mView) {
            canSwipeDown = false;
            return canSwipeDown;
        }
        mGridView = (WallGridView) mView.findViewById(R.id.wall_gridview);
        // A grid that is absent, has no adapter, has an empty adapter or has no laid-out children
        // returns false.
        if (mGridView == null
                || mGridView.getAdapter() == null
                || mGridView.getAdapter().getCount() == 0
                || mGridView.getChildCount() == 0) {
            return false;
        }

        int firstVisiblePosition = mGridView.getFirstVisiblePosition();
        // With position 0 first, a first-child top of -15 yields true and a top of 0 yields false;
        // when a later row is first, the default true is kept.
        if (firstVisiblePosition == 0) {
            canSwipeDown = !(mGridView.getChildAt(0).getTop() >= 0);
        }

        return canSwipeDown;
    }

    @Override
    public View destroyView() {
        return mView;
    }


    @Override
    String getScreenName() {
        return "conv_attach_wall";
    }

}
