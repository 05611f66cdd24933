/*
 * Fragment that holds four MediaChooser objects in a fixed array, each owning one tab button and
 * one page of the ViewPager, so index i means the same chooser in both. onCreate binds the
 * MediaPickerData that choosers reach through getMediaPickerDataBinding, and onDestroy unbinds it.
 * Page changes and the first view both run through selectChooser, which updates the pager, the
 * action bar and the options menu. Choosers report picks through the dispatch methods to the
 * MediaPickerListener, and onDestroyView tears their views down.
 */
package com.selrorex.onemms.ui.mediapicker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selrorex.onemms.code.R;
import com.selrorex.onemms.ui.BugleActionBarActivity;
import com.selrorex.onemms.datamodel.binding.Binding;
import com.selrorex.onemms.datamodel.binding.BindingBase;
import com.selrorex.onemms.datamodel.binding.ImmutableBindingRef;
import com.selrorex.onemms.datamodel.data.MediaPickerData;
import com.selrorex.onemms.datamodel.data.MessagePartData;
import com.selrorex.onemms.theme.data.ThemeManager;
import com.selrorex.onemms.ui.FixedViewPagerAdapter;
import com.selrorex.onemms.util.StatsUtils;

/**
 * The conversation's media picker: a tab a chooser (GIFs, the gallery, themes, wallpapers) over a pager of
 * their views. The selected chooser titles the action bar and fills its menu while the picker
 * shows; picked media go to the listener's draft.
 */
public class MediaPicker extends Fragment {
    /** The draft that picked media are attached to. */
    public interface MediaPickerListener {
        void onItemsSelected(MessagePartData item, boolean dismissPicker);

        void onItemUnselected(MessagePartData item);

        void onConfirmItemSelection();
    }

    private MediaPickerListener mListener;
    /**
     * Tied to this fragment; bound in onCreate and unbound in onDestroy, so choosers may use it
     * only in between.
     */
    private final Binding<MediaPickerData> mBinding = BindingBase.createBinding(this);
    private MediaChooser[] mChoosers;
    private MediaChooser mSelectedChooser;
    private ViewPager mPager;
    private CharSequence mSavedTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding.bind(new MediaPickerData(getActivity()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mBinding.unbind();
    }

    public void setMediaPickerListener(MediaPickerListener listener) {
        mListener = listener;
    }

    ImmutableBindingRef<MediaPickerData> getMediaPickerDataBinding() {
        // A new read-only reference on each call, wrapping the same binding.
        return new ImmutableBindingRef<MediaPickerData>(mBinding);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mediapicker_fragment, container, false);
        LinearLayout tabStrip = (LinearLayout) view.findViewById(R.id.mediapicker_tabstrip);
        // The order fixes tab and page positions: the GIF chooser is index 0 and shows first.
        mChoosers = new MediaChooser[] {new GifMediaChooser(this), new GalleryMediaChooser(this),
                new ThemeChooser(this), new WallpaperChooser(this)};
        for (MediaChooser chooser : mChoosers) {
            chooser.onCreateTabButton(inflater, tabStrip);
            tabStrip.addView(chooser.getTabButton());
        }
        mPager = (ViewPager) view.findViewById(R.id.mediapicker_view_pager);
        // Same array as the tabs, so page i shows mChoosers[i].
        mPager.setAdapter(new FixedViewPagerAdapter<MediaChooser>(mChoosers));
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectChooser(mChoosers[position]);
            }
        });
        // Without this the fragment's onCreateOptionsMenu would not be called.
        setHasOptionsMenu(true);
        view.setBackgroundDrawable(ThemeManager.get().getDrawable("onemmstheme_conv_attach_bk_color"));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // Saved before any chooser sets its own title, so onDestroyView can put it back.
            mSavedTitle = actionBar.getTitle();
        }
        selectChooser(mChoosers[0]);
    }

    void selectChooser(MediaChooser chooser) {
        // Also ends the loop below: setCurrentItem fires onPageSelected, which calls back here
        // with the chooser already stored. Selecting the gallery stores it, moves to page 1, and
        // the callback returns at once, so the stats event is posted once.
        if (mSelectedChooser == chooser) {
            return;
        }
        if (mSelectedChooser != null) {
            mSelectedChooser.setSelected(false);
        }
        mSelectedChooser = chooser;
        chooser.setSelected(true);
        StatsUtils.postMediaPickerChooserClickEvent(chooser.getScreenName());
        for (int i = 0; i < mChoosers.length; i++) {
            if (mChoosers[i] == chooser && mPager.getCurrentItem() != i) {
                mPager.setCurrentItem(i);
            }
        }
        // Asks the chooser for its view with the pager as container.
        chooser.getView(mPager);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            chooser.updateActionBar(actionBar);
            // The chooser sets its title first, and that title is then recolored.
            BugleActionBarActivity.colourTitle(actionBar, actionBar.getTitle());
        }
        // Rebuilds the menu so onCreateOptionsMenu fills it from the new chooser.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (mSelectedChooser != null) {
            mSelectedChooser.onCreateOptionsMenu(inflater, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With no selected chooser the item is left unhandled here.
        return mSelectedChooser != null && mSelectedChooser.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every chooser gets each result and keeps only its own request code.
        for (MediaChooser chooser : mChoosers) {
            chooser.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * All three dispatch methods drop the call when no listener is set.
     */
    void dispatchItemsSelected(MessagePartData item, boolean dismissPicker) {
        if (mListener != null) {
            mListener.onItemsSelected(item, dismissPicker);
        }
    }

    void dispatchItemUnselected(MessagePartData item) {
        if (mListener != null) {
            mListener.onItemUnselected(item);
        }
    }

    void dispatchConfirmItemSelection() {
        if (mListener != null) {
            mListener.onConfirmItemSelection();
        }
    }

    int getConversationSelfSubId() {
        // The device's default SMS subscription id.
        return SmsManager.getDefaultSmsSubscriptionId();
    }

    /** Gives the action bar back its title and theme once the picker goes. */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        for (MediaChooser chooser : mChoosers) {
            // Each chooser lets go of its view before the picker's view is gone.
            chooser.destroyView();
        }
        // The theme chooser's list fragment goes with it, so that the next picker can add its own.
        Fragment themePicker = getFragmentManager().findFragmentById(R.id.sms_theme_picker_content);
        if (themePicker != null) {
            // Allows the removal even after state was saved, at the cost of it not being kept on
            // restore.
            getFragmentManager().beginTransaction().remove(themePicker).commitAllowingStateLoss();
        }
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // The activity must implement ThemeManager.ThemeHost, as it is cast to one once the
            // title is set.
            actionBar.setTitle(mSavedTitle);
            ((ThemeManager.ThemeHost) getActivity()).onApplyTheme();
        }
    }

    private ActionBar getActionBar() {
        // Null unless the activity is an AppCompatActivity, and every action bar step is then
        // skipped.
        return getActivity() instanceof AppCompatActivity ? ((AppCompatActivity) getActivity()).getSupportActionBar() : null;
    }
}
