/*
 * Runs the GIF tab of the media picker: createView builds a grid of GIFs inside a swipe-to-refresh
 * layout and has it post trending GIFs first, and the action bar adds a search box and a
 * multi-select button. The grid calls back through GifViewListener, with onGifClick turning a
 * locally cached GIF into a MediaPickerMessagePartData dispatched to the MediaPicker, and
 * onFinishLoadJsonData stopping the spinner that onRefresh started. mGifGridView and
 * mSwipeRefreshLayout are assigned only in createView, and mSearchItem only in
 * onCreateOptionsMenu, so the callbacks that use them need those calls to have run first.
 */
package com.selrorex.onemms.ui.mediapicker;

import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gif.data.GifItemData;
import com.gif.view.GifGridView;
import com.selrorex.onemms.BugleApplication;
import com.selrorex.onemms.code.R;
import com.selrorex.onemms.datamodel.data.MediaPickerMessagePartData;
import com.selrorex.onemms.datamodel.data.MessagePartData;
import com.selrorex.onemms.theme.data.ThemeManager;
import com.selrorex.onemms.theme.data.ThemeUtils;
import com.selrorex.onemms.theme.data.WallpaperTheme;
import com.selrorex.onemms.util.ImeUtil;
import com.lantavel.common.uimodule.swiperefreshlayout.SwipeRefreshLayout;
import com.uk.co.chrisjenx.calligraphy.FontSet;

import java.io.File;

public class GifMediaChooser extends MediaChooser implements SearchView.OnQueryTextListener, View.OnClickListener, GifGridView.GifViewListener, SwipeRefreshLayout.OnRefreshListener {
    private GifGridView mGifGridView;
    private SearchView mSearchView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
	private MenuItem mSearchItem;

    GifMediaChooser(final MediaPicker mediaPicker) {
        super(mediaPicker);
		// Initializes the application's image loader as soon as the chooser is built, ahead of any
		// createView call.
		BugleApplication.getAppContext().initImageLoader();
    }

    @Override
    Drawable getIcon() {
        return ThemeManager.get().getDrawable("onemmstheme_conv_ic_attach_gif");
    }

    @Override
    int getIconDescriptionResource() {
        return R.string.mediapicker_gif_description;
    }

    @Override
    int getActionBarTitleResId(){
        return R.string.mediapicker_gif_title;
    }

	@Override
    public int getSupportedMediaTypes() {
        return 1;
    }

	@Override
	protected View createView(ViewGroup container) {
        LayoutInflater inflater = getLayoutInflater();

        // Inflated with a null parent, so the container argument goes unused and the layout root's
        // XML layout params are not applied.
        View gifGridLayoutView = inflater.inflate(R.layout.gif_gridview_layout, null);

        mSwipeRefreshLayout = (SwipeRefreshLayout)gifGridLayoutView.findViewById(R.id.gif_grid_swipe_refresh_widget);
        mSwipeRefreshLayout.setColorScheme(android.R.color.holo_red_light, android.R.color.holo_green_light,
                android.R.color.holo_blue_light, android.R.color.holo_orange_light);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setRefreshMode(1);

        mGifGridView = (GifGridView)gifGridLayoutView.findViewById(R.id.gif_grid_view);
        mGifGridView.setGifViewListener(this);
	    mGifGridView.setWidthHeightItemRatio(1.0f);
		Drawable colorDrawable = ThemeManager.get().getDrawable("onemmstheme_conv_attach_bk_color");
		mGifGridView.setBackgroundDrawable(colorDrawable);
		// The grid starts out showing trending GIFs; searchGif only replaces them once a query is
		// submitted.
		mGifGridView.postTrendingGif();
        return gifGridLayoutView;
	}

    @Override
	public View destroyView() {
        // Lets the grid free its own resources before the base class tears down the view.
        mGifGridView.release();
        return super.destroyView();
    }

	@Override
    public void onCreateOptionsMenu(final MenuInflater inflater, final Menu menu) {
        // Menu items are added only once the chooser's view exists; with no view the menu is left
        // untouched.
        if (mView != null) {
            inflater.inflate(R.menu.gif_picker_menu, menu);
    		// Kept in a field so onQueryTextSubmit can collapse the search box after a query.
    		mSearchItem = menu.findItem(R.id.action_gif_search);
            mSearchItem.setTitle(getContext().getResources().getString(getActionBarTitleResId()));
            final Drawable searchDrawable = WallpaperTheme.get().getDrawable(
                    "action_bar_icon_color",
                    "onemmstheme_ic_action_bar_search");
            mSearchItem.setIcon(searchDrawable);
			mSearchView = (SearchView)mSearchItem.getActionView();
			mSearchView.setOnQueryTextListener(this);
            mSearchView.setOnSearchClickListener(this);
    		// Recolors and re-hints the SearchView's internal children to match the wallpaper
    		// theme.
    		setSearchViewStyle(mSearchView);

            MenuItem actionItem = menu.findItem(R.id.action_gif_multiselect);
            final Drawable actionDrawable = WallpaperTheme.get().getDrawable(
                        "action_bar_icon_color",
                        "onemmstheme_ic_action_bar_choose");
            actionItem.setIcon(actionDrawable);
        }
    }

    @Override
    void updateActionBar(final ActionBar actionBar) {
        super.updateActionBar(actionBar);
    }

	@Override
    public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = false;

        if (mView != null) {
            final int menuItemId = item.getItemId();
            if (menuItemId == R.id.action_gif_multiselect) {
                // The multi-select button works in two steps: the first press switches the grid
                // into multiple mode, and a press while already in multiple mode confirms the
                // selection through the MediaPicker. Nothing here switches multiple mode back off.
                if(mGifGridView.isMultiple()) {
                    mMediaPicker.dispatchConfirmItemSelection();
                } else {
                    mGifGridView.setMultipleMode(true);
                }
                handled = true;
            }
        }

    	return handled;
    }

    @Override
    public void onClick(View view) {
        // Registered as the SearchView's search-click listener; the flag it sets is cleared again
        // in onQueryTextSubmit.
        ImeUtil.setSearchViewClickStatus(true);
    }

	@Override
	public boolean onQueryTextSubmit(String query) {
        // Replaces the grid content with results for the submitted query, then collapses the
        // search action view.
        mGifGridView.searchGif(query);
        ImeUtil.setSearchViewClickStatus(false);
        mSearchItem.collapseActionView();
		// Returning false leaves the SearchView to run its default submit handling as well.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Typing alone triggers no search; results load only on submit.
		return false;
	}

    @Override
	public boolean canSwipeDown() {
        boolean canSwipeDown = false;
        // Returns true only when the grid is scrolled away from its top. An empty or missing
        // adapter, or no child views yet, gives false. With first visible position 0 and first
        // child top -12 the result is true; at position 0 with top 0 it is false; at position 3 it
        // is true whatever the top.
        if((mGifGridView.getAdapter() != null) &&
				(mGifGridView.getAdapter().getCount() != 0) &&
				(mGifGridView.getChildCount() != 0)) {
            int index = mGifGridView.getFirstVisiblePosition();
            int top = mGifGridView.getChildAt(0).getTop();

            if(index != 0 || top < 0) {
                canSwipeDown = true;
            }
        }
        return canSwipeDown;
	}

    @Override
    public void onRefresh(int type) {
        // The refresh type is ignored; the grid loads more items, and the spinner is cleared once
        // onFinishLoadJsonData arrives.
        mGifGridView.refreshMore();
    }

    @Override
    public void onFinishLoadJsonData() {
        // Called by the grid when its data load completes, hiding the refresh spinner.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onGifClick(View view, GifItemData itemData, boolean isMultiple) {
	    if(itemData.mHasCache) { //Avoid clicking not yet to local GIF, caused Uri cannot be created
		    Rect bounds = new Rect();
		    // The tile's on-screen rectangle travels with the part data to the MediaPicker.
		    view.getGlobalVisibleRect(bounds);

		    String contentType = "image/gif";
		    String tmpPath = itemData.mUriFile.getPath();
		    File itemFile = new File(tmpPath);
		    Uri uri = Uri.fromFile(itemFile);
		    BitmapFactory.Options options = new BitmapFactory.Options();
		    // Reads only the GIF's header dimensions without allocating a bitmap; if decoding
		    // fails, BitmapFactory leaves width and height at -1.
		    options.inJustDecodeBounds = true;
		    BitmapFactory.decodeFile(tmpPath, options);
		    int width = options.outWidth;
		    int height = options.outHeight;

		    MessagePartData messagePartData =
		            new MediaPickerMessagePartData(bounds, contentType, uri, width, height);

		    // A long click and a tap in multiple mode take the same route: a checked item is
		    // dispatched as selected with false, an unchecked one as unselected. Only a plain tap
		    // outside multiple mode dispatches selected with true.
		    if(itemData.mIsLongClick) {
		        if(itemData.mIsChecked) {
		            mMediaPicker.dispatchItemsSelected(messagePartData, false);
		        } else {
		            mMediaPicker.dispatchItemUnselected(messagePartData);
		        }
		    } else {
		        if(isMultiple) {
		            if(itemData.mIsChecked) {
		                mMediaPicker.dispatchItemsSelected(messagePartData, false);
		            } else {
		                mMediaPicker.dispatchItemUnselected(messagePartData);
		            }
		        } else {
		            mMediaPicker.dispatchItemsSelected(messagePartData, true);
		        }
		    }
	    }
    }

    /**
     * SearchView's internal children are found by resource name through getIdentifier in the app's
     * package. Any view other than a SearchView is left unchanged, and each nested lookup that
     * fails skips the styling below it.
     */
    private void setSearchViewStyle(View searchViewStyleView) {
        if(searchViewStyleView instanceof SearchView) {
            final Drawable searchIcon = WallpaperTheme.get().getDrawable(
                    "action_bar_icon_color",
                    "onemmstheme_ic_action_bar_search");
            final String hintString = getContext().getResources().getString(
                    R.string.mediapicker_gif_search_hint);

            int iconId = getContext().getResources().getIdentifier("search_button", "id",
                    getContext().getPackageName());
            ImageView searchIconImg = (ImageView)searchViewStyleView.findViewById(iconId);
            searchIconImg.setImageDrawable(searchIcon);

            int frameId = getContext().getResources().getIdentifier("search_search", "id",
                    getContext().getPackageName());
            View searchView = searchViewStyleView.findViewById(frameId);
            if(searchView != null) {

                int editFrameId = getContext().getResources().getIdentifier("search_edit_frame", "id",
                        getContext().getPackageName());
                View searchEditFrame = searchView.findViewById(editFrameId);
                if(searchEditFrame != null) {

                    int closeId = getContext().getResources().getIdentifier("search_close_btn", "id",
                            getContext().getPackageName());
                    View closeButton = searchEditFrame.findViewById(closeId);
                    // The close button gets the themed exit icon only if it is an
                    // AppCompatImageView.
                    if(closeButton instanceof AppCompatImageView) {
                        Drawable closeBkDrawable = WallpaperTheme.get().getDrawable(
                                "action_bar_icon_color",
                                "onemmstheme_ic_action_bar_exit");
                        AppCompatImageView imageView= (AppCompatImageView)closeButton;
                        imageView.setImageDrawable(closeBkDrawable);
                    }

                    int textId = getContext().getResources().getIdentifier("search_src_text", "id",
                            getContext().getPackageName());
                    View searchTextView = searchEditFrame.findViewById(textId);
                    if(searchTextView instanceof SearchView.SearchAutoComplete) {
                        TextView textView = (TextView)searchTextView;

                        int themeColor = WallpaperTheme.get().getColor(
                                "action_bar_text_color",
                                "onemmstheme_action_bar_text_color");
                        // The hint color is blended from the theme text color, so the hint stays
                        // in the same hue as typed text.
                        int hintColor = ThemeUtils.blendColorByShadow(themeColor, 230, 120);
                        textView.setTextColor(themeColor);
                        textView.setHintTextColor(hintColor);
                        textView.setHint(hintString);
						textView.setTypeface(FontSet.get().getFont("bubble_font"));
						ThemeUtils.resetEditCursorColor(textView);
                    }
                }
            }
        }
    }

	@Override
	String getScreenName() {
		// setSelected in the base class reports this name through LogView each time the GIF tab is
		// selected.
		return "conv_attach_gif";
	}
}
