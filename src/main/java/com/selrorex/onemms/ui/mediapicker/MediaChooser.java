package com.selrorex.onemms.ui.mediapicker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.selrorex.onemms.code.R;
import com.selrorex.onemms.datamodel.binding.ImmutableBindingRef;
import com.selrorex.onemms.datamodel.data.DraftMessageData;
import com.selrorex.onemms.datamodel.data.MediaPickerData;
import com.selrorex.onemms.theme.data.WallpaperTheme;
import com.selrorex.onemms.ui.BasePagerViewHolder;
import com.selrorex.onemms.ui.LogView;
import com.selrorex.onemms.util.Assert;

/**
 * Base class for the media choosers.
 */
abstract class MediaChooser extends BasePagerViewHolder
implements DraftMessageData.DraftMessageSubscriptionDataProvider{
    protected final MediaPicker mMediaPicker;
    protected final ImmutableBindingRef<MediaPickerData> mBindingRef;
    /**
     * Whether this chooser is the one currently visible.
     */
    protected boolean mSelected;
    /**
     * Set true on selection; otherwise it follows onOpenedChanged.
     */
    protected boolean mOpen;
    /**
     * Tab button for this chooser.
     */
    private ImageButton mTabButton;

    MediaChooser(final MediaPicker mediaPicker) {
        super();
        // The picker must be non-null. The data binding is taken from it once and kept for the
        // chooser's whole life.
        Assert.notNull(mediaPicker);
        mMediaPicker = mediaPicker;
        mBindingRef = mediaPicker.getMediaPickerDataBinding();
        mSelected = false;
    }

    /**
     * This is called when the chooser is selected or when it used to be selected and
     * then another chooser was selected. You should use this function to do appropriate
     * work when the chooser becomes selected or unselected (e.g. updating the UI or reporting
     * user interaction metrics)
     */
    protected void setSelected(final boolean selected) {
        // Every call with true marks the tray open and logs the screen again. Deselecting leaves
        // mOpen unchanged; only onOpenedChanged resets it.
        mSelected = selected;
        if (selected) {
            mOpen = true;
            LogView.getInstance().onShow(getScreenName());
        }
        if (mTabButton != null) {
            mTabButton.setSelected(selected);
            // Inactive tabs are drawn at half opacity.
            mTabButton.setAlpha(selected ? 1.0f : 0.5f);
        }
    }

    ImageButton getTabButton() {
        return mTabButton;
    }

    /**
     * This is called to create the tab button for the chooser.  When the user presses
     * the tab button for this chooser, it should cause this chooser to be selected
     * as the active chooser.
     */
    void onCreateTabButton(final LayoutInflater inflater, final ViewGroup parent) {
        mTabButton = (ImageButton) inflater.inflate(R.layout.mediapicker_tab_button, parent,
                false);
        mTabButton.setImageDrawable(getIcon());
        mTabButton.setContentDescription(
                inflater.getContext().getResources().getString(getIconDescriptionResource()));
        // Applies a selection made before the tab button existed. If the chooser is already
        // selected, this logs the screen once more.
        setSelected(mSelected);
        mTabButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                mMediaPicker.selectChooser(MediaChooser.this);
            }
        });
    }

    protected Context getContext() {
        return mMediaPicker.getActivity();
    }

    protected LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(getContext());
    }

    /**
     * @param fullScreen whether the full screen mode has changed
     */
    void onFullScreenChanged(final boolean fullScreen) {
        // There's nothing to do without a UI.
    }

    /**
     * @param open whether the tray opened or not
     */
    void onOpenedChanged(final boolean open) {
        mOpen = open;
    }

    /**
     * @return whether the chooser should be allowed to swipe down
     */
    public boolean canSwipeDown() {
        // By default, choosers don't swipe down.
        return false;
    }

    /**
     * @return whether the IME should be shown when media tray is opened
     */
    public boolean canShowIme() {
        // By default, don't show IME
        return false;
    }

    /**
     * @return whether the backpressed has been handled appropriately by the view
     */
    public boolean onBackPressed() {
        // By default, back is not handled
        return false;
    }



    /**
     * Returns the icon to show in the tab button.
     */
    abstract Drawable getIcon();

    /**
     * Return the resource ID of the icon content description to show in the tab button.
     */
    abstract int getIconDescriptionResource();

    abstract int getActionBarTitleResId();

    public abstract int getSupportedMediaTypes();

    void updateActionBar(ActionBar actionBar) {
        int titleResId = getActionBarTitleResId();
        // A title resource of 0 means this chooser shows no action bar at all.
        if (titleResId == 0) {
            actionBar.hide();
        } else {
            // Clears any custom view set earlier, so that the plain title shows.
            actionBar.setCustomView(null);
            // setDisplayOptions replaces every display flag, leaving only the title shown, so
            // home-as-up has to be enabled after this call rather than before it.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.show();
            final Drawable homeAsUpIndicator = WallpaperTheme.get().getDrawable(
                    "action_bar_icon_color",
                    "onemmstheme_ic_action_bar_exit");
            actionBar.setHomeAsUpIndicator(homeAsUpIndicator);
            actionBar.setTitle(titleResId);
		}
    }

    /**
     * Allows choosers to configure the menu items (rendered on the action bar as a result of
     * onCreateOptionsMenu on the fragment).
     */
    public void onCreateOptionsMenu(final MenuInflater inflater, final Menu menu) {
    }

    /**
     * Allows choosers to handle a selected menu item; returns whether it was handled
     */
    public boolean onOptionsItemSelected(final MenuItem item) {
        return false;
    }

    /**
     * Allows MediaPicker to update the theme color
     */
    public void setThemeColor(final int themeColor) {
    }

    /**
     * Allows MediaPicker to check with the current selected chooser whether it is handling touch
     */
    public boolean isHandlingTouch() {
        return false;
    }

    /**
     * Allows MediaPicker to stop chooser from handling touch
     */
    public void stopTouchHandling() {
    }

    @Override
    public int getConversationSelfSubId() {
        // The subscription id comes from the picker rather than from the chooser.
        return mMediaPicker.getConversationSelfSubId();
    }

    public void onPause() {
    }

    public void onResume() {
    }

    protected void onRequestPermissionsResult(
            final int requestCode, final String[] permissions, final int[] grantResults){
    }
    
    /**
     * Returns which screen this chooser represents
     */
	abstract String getScreenName();
}
