/*
 * Shows the message conversation list and relays list events to a host. onAttach reads the mode
 * flags from the arguments and binds a ConversationListData. onCreate may start its loader, and
 * onCreateView builds the RecyclerView and the reminder and empty views. Each cursor update from
 * the data creates or swaps the ConversationListAdapter and toggles the empty message. The first
 * non-empty update either hands ad setup to the activity or scrolls back to the position
 * onDestroyView stored in the application object. Ad views are chosen from online key values and
 * add or remove their row through the listener callbacks, while reminders are picked on a
 * background thread.
 */
package com.selrorex.onemms.ui.conversationlist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewGroupCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.analytics.module.AnalyticWrapper;
import com.common.ads.module.listener.ConverListRowAdsListener;
import com.common.ads.module.model.RowNativeAdsThemeModel;
import com.common.ads.module.view.AbBannerAdsView;
import com.common.ads.module.view.AbNativeAdvanceAdsView;
import com.common.ads.module.view.AbNativeExpressAdsView;
import com.selrorex.onemms.BugleApplication;
import com.selrorex.onemms.code.R;
import com.selrorex.onemms.datamodel.DataModel;
import com.selrorex.onemms.datamodel.binding.Binding;
import com.selrorex.onemms.datamodel.binding.BindingBase;
import com.selrorex.onemms.datamodel.data.ConversationListData;
import com.selrorex.onemms.datamodel.data.ConversationListItemData;
import com.selrorex.onemms.theme.data.ThemeManager;
import com.selrorex.onemms.theme.data.WallpaperTheme;
import com.selrorex.onemms.ui.CleanableRecyclerView;
import com.selrorex.onemms.ui.ListEmptyView;
import com.selrorex.onemms.util.Assert;
import com.selrorex.onemms.util.BuglePrefs;
import com.selrorex.onemms.util.ImeUtil;
import com.selrorex.onemms.util.LicenceUtils;
import com.selrorex.onemms.util.PhoneUtils;
import com.selrorex.onemms.util.PrintlnLogUtil;
import com.network.message.components.reminder.DozeReminder;
import com.network.message.components.reminder.ExpiredBuildReminder;
import com.network.message.components.reminder.OutdatedBuildReminder;
import com.network.message.components.reminder.PushRegistrationReminder;
import com.network.message.components.reminder.Reminder;
import com.network.message.components.reminder.ReminderView;
import com.network.message.components.reminder.UnauthorizedReminder;
import com.network.message.util.RegisterUtil;

import org.whispersystems.libsignal.util.guava.Optional;

/**
 * Serves as the data listener for the bound ConversationListData, the item host for each
 * ConversationListItemView, the ad row listener and the search text relay at once.
 */
public class ConversationListFragment extends Fragment implements View.OnClickListener,
        ConverListRowAdsListener, ConversationListData.ConversationListDataListener, ConversationListItemSearchView.SearchEditTextChangeListener, ConversationListItemView.HostInterface {
    /**
     * Stays true until the first non-empty cursor update, so the one-time ad setup or scroll
     * restore in updateEmptyListUi runs at most once per fragment instance.
     */
    private boolean isFirstInitFragment = true;
    /**
     * Implemented by the owning activity and supplied through setHost. onResume asserts it is
     * present, and the item callbacks below pass straight through to it.
     */
    public interface ConversationListFragmentHost {
        void onConversationClick(ConversationListData listData,
                                 ConversationListItemData conversationListItemData, boolean isLongClick,
                                 ConversationListItemView conversationView);
        boolean isSwipeAnimatable();
        boolean hasWindowFocus();
        boolean isConversationSelected(String conversationId);
        boolean isSelectionMode();

        void launchDialConversation(ConversationListItemData conversationListItemData);

        void launchDeleteConversation(ConversationListItemData conversationListItemData);

        void addConversationData(ConversationListItemData conversationListItemData);

    }

    /**
     * Null until the first onConversationListCursorUpdated call, which creates it with that
     * cursor; updateUi and getCursor check for null, other users rely on a cursor having arrived.
     */
    private ConversationListAdapter mAdapter;
    private CleanableRecyclerView mRecyclerView;
    private ReminderView mReminderView;
    private ListEmptyView mEmptyListMessageView;

    private ConversationListFragmentHost mHost;
    private boolean mArchiveMode;
    private boolean mBlockedAvailable;
    /**
     * RecyclerView layout state captured in onPause or read from the saved bundle in onCreateView;
     * it is reapplied once a non-null cursor reaches the adapter.
     */
    private Parcelable mListState;
    private boolean mForwardMessageMode;
    private   SearchChangeListener mSearchChangeListener;

    private ConversationHeaderFbNativeAdsView mAdsView;
    private AbNativeExpressAdsView mAbNativeExpressAdsView;
    private AbBannerAdsView mAbBannerAdsView;
    private AbNativeAdvanceAdsView mAbNativeAdvanceAdsView;
    /**
     * When true, onCreate skips initLoader, leaving the loader start to whoever set it.
     */
    private boolean mHasInitLoader = false;

    public void setHasInitLoader(boolean mHasInitLoader) {
        this.mHasInitLoader = mHasInitLoader;
    }

    /**
     * Receives the search box text changes that this fragment gets as a
     * ConversationListItemSearchView.SearchEditTextChangeListener.
     */
    public  interface  SearchChangeListener{

          void  afterTextChanged(final Editable s);
    }
    @Override
    public void onClick(View v) {

    }
    /**
     * Forwards only when a listener was set through setmSearchChangeListener; otherwise the change
     * is dropped.
     */
    @Override
    public void afterTextChanged(final Editable s) {
         if(mSearchChangeListener != null)
         {
             mSearchChangeListener.afterTextChanged(s);
         }
    }

    public void setmSearchChangeListener(SearchChangeListener changeListener) {
        mSearchChangeListener = changeListener;
    }

    @Override
    public void onAdClosed() {
        mAdapter.removeAds();
    }

    /**
     * Removes the ad row first, and for error code 1 alone tries a fallback ad view chosen by a
     * second online key. An empty value falls back to the banner, for example "am_custom" leads to
     * initAdmobCustom, and an unrecognized value loads nothing.
     */
    @Override
    public void onNoFill(int errorCode) {
        mAdapter.removeAds();
        if (errorCode == 1) {
            String style = AnalyticWrapper.getOnlineKeyValue(mActivity, "convlist_nofill_am_style");
            Log.e("LOADADS","style:"+style);
            if (TextUtils.isEmpty(style)) {
                initAdmobBanner();
            } else {
                if (TextUtils.equals("am_express", style)) {
                    initAdmobNativeExpress();
                } else if (TextUtils.equals("am_banner", style)) {
                    initAdmobBanner();
                } else if (TextUtils.equals("am_custom", style)) {
                    initAdmobCustom();
                } else if (TextUtils.equals("am_custom_content", style)) {
                    initAdmobCustomContent();
                }

            }
        }
    }

    /**
     * Inserts the ad row into the adapter once the ad view reports content; closing or opening the
     * ad removes it again.
     */
    @Override
    public void onAdLoaded() {
        mAdapter.addAds();
    }

    @Override
    public void onAdOpened() {
        mAdapter.removeAds();
    }

    /**
     * Creates the set of conversations that have been archived.
     */
    public static ConversationListFragment createArchivedConversationListFragment() {
        return createConversationListFragment("archived_mode");
    }

    public static ConversationListFragment createForwardMessageConversationListFragment() {
        return createConversationListFragment("forward_message_mode");
    }

    /**
     * Puts a single boolean true under the given key. onAttach reads only "archived_mode" and
     * "forward_message_mode", so any other key leaves both modes false.
     */
    public static ConversationListFragment createConversationListFragment(final String extra) {
        final ConversationListFragment fragment = new ConversationListFragment();
        final Bundle arguments = new Bundle();
        arguments.putBoolean(extra, true);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * The loader starts here only when this app is the default SMS app and no one has marked it as
     * already started; onAttach has bound mListBinding before this runs.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrintlnLogUtil.i(getClass().getSimpleName(), "onCreate StartTime");
        if(PhoneUtils.getDefault().isDefaultSmsApp() && !mHasInitLoader)
            initLoader();
        mDefaultPref = BugleApplication.getAppContext().getmDefaultPref();
        PrintlnLogUtil.i(getClass().getSimpleName(), "onCreate EndTime");
    }
    /**
     * Needs mListBinding to be bound, which onAttach does, because it calls getData; the data then
     * loads through this fragment's LoaderManager.
     */
    public  void initLoader()
    {
        final Binding<ConversationListData> binding =getmListBinding();
        binding.getData().init(getLoaderManager(), binding);

    }
    /**
     * Requires setHost to have run. It refreshes the newest-conversation flag and the rows,
     * resumes the ad views and recomputes the reminder.
     */
    @Override
    public void onResume() {
        super.onResume();
        PrintlnLogUtil.i(getClass().getSimpleName(), "onResume StartTime");
        Assert.notNull(mHost);

          // Resets the flag that onPause cleared, but only if the list is still at the top.
          setScrolledToNewestConversationIfNeeded();
          updateUi();
         if(mAdsView != null)
         {
             mAdsView.applyTheme();
         }
         if(mAbNativeExpressAdsView != null)
         {
             mAbNativeExpressAdsView.resume();
         }
        PrintlnLogUtil.i(getClass().getSimpleName(), "onResume EndTime");
        updateReminders(true);
    }

    /**
     * Only changed through setmIsDefaultSmsApp and reported to the item views through
     * isDefaultSmsApp.
     */
    private  boolean mIsDefaultSmsApp;

    public void setmIsDefaultSmsApp(boolean isDefault)
    {
        mIsDefaultSmsApp = isDefault;
    }
    /**
     * Sets the flag only to true; clearing it is left to the scroll listener and onPause.
     */
    public void setScrolledToNewestConversationIfNeeded() {
        // Only the main list (not archive or forward mode) tracks the newest conversation, and
        // only while its first item is fully visible and the window has focus.
        if (!mArchiveMode && !mForwardMessageMode && isScrolledToFirstConversation() && mHost.hasWindowFocus()) {
            mListBinding.getData().setScrolledToNewestConversation(true);
        }
    }

    /**
     * Returns whether the first conversation is entirely visible
     */
    private boolean isScrolledToFirstConversation() {
        final LinearLayoutManager layoutManager =
                (LinearLayoutManager) mRecyclerView.getLayoutManager();
        final int firstCompletelyVisibleItemPosition =
                layoutManager.findFirstCompletelyVisibleItemPosition();
        return firstCompletelyVisibleItemPosition == 0;
    }
    public Binding<ConversationListData> getmListBinding()
    {
        return  mListBinding;
    }
    /**
     * Created with the fragment, bound in onAttach and unbound in onDestroy; getData is only valid
     * between those two calls.
     */
    final Binding<ConversationListData> mListBinding = BindingBase.createBinding(this);
    /**
     * Unbinds the data and releases every ad view that was created. After mHost is cleared,
     * isSelectionMode returns false instead of calling the host.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mListBinding.unbind();
        mHost = null;
        if(mAdsView != null)
        {
            mAdsView.uninit();
            mAdsView = null;
        }
        if(mAbNativeExpressAdsView != null)
        {
            mAbNativeExpressAdsView.uninit();
            mAbNativeExpressAdsView = null;
        }

        if(mAbBannerAdsView != null)
        {
            mAbBannerAdsView.uninit();
            mAbBannerAdsView = null;
        }

        if(mAbNativeAdvanceAdsView != null)
        {
            mAbNativeAdvanceAdsView.uninit();
            mAbNativeAdvanceAdsView = null;
        }
    }

    /**
     * Wires the list, the reminder view and the empty view, and installs the layout manager,
     * scroll listener and swipe handler. It also picks up any list state saved before recreation.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        PrintlnLogUtil.i(getClass().getSimpleName(), "onCreateView StartTime");
         ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.conversation_list_fragment, container, false);
        PrintlnLogUtil.i(getClass().getSimpleName(), "onCreateView inflate success");
        mRecyclerView = (CleanableRecyclerView) rootView.findViewById(android.R.id.list);
        mRecyclerView.setFitsSystemWindows(true);

        mReminderView = (ReminderView) rootView.findViewById(R.id.reminder_view);
        // A dismissed reminder triggers a fresh eligibility check, so the next eligible reminder,
        // if any, takes its place.
        mReminderView.setOnDismissListener(new ReminderView.OnDismissListener() {
            @Override
            public void onDismiss() {
                updateReminders(true);
            }
        });

        mEmptyListMessageView = (ListEmptyView) rootView.findViewById(R.id.no_conversations_view);
        mEmptyListMessageView.setImageHint(R.drawable.ic_oobe_conv_list);
        mEmptyListMessageView.setVisibility(View.GONE);

        // Overrides the default item params so rows lacking their own params fill the width and
        // wrap their height.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        mRecyclerView.setLayoutManager(layoutManager);

        // Tells the RecyclerView that adapter content changes do not alter its own size, so it can
        // skip a full relayout on item updates.
        mRecyclerView.setHasFixedSize(true);

        // While the user drags or a fling settles, the keyboard is hidden. Each scroll also
        // recomputes whether the newest conversation is in view.
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            int mCurrentState = RecyclerView.SCROLL_STATE_IDLE;
            int height = 0;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (mCurrentState == RecyclerView.SCROLL_STATE_DRAGGING ||
                        mCurrentState == RecyclerView.SCROLL_STATE_SETTLING) {
                    ImeUtil.get().hideImeKeyboard(mActivity, mRecyclerView);
                }
                if (isScrolledToFirstConversation()) {
                    // Update whether we should show the newest conversation, based on whether
                    // we're currently scrolled to the newest conversation
                    setScrolledToNewestConversationIfNeeded();
                } else {
                    // First conversation isn't entirely visible.
                    mListBinding.getData().setScrolledToNewestConversation(false);
                }
                //获取滑动的距离
                height += dy;
                View view = recyclerView.getChildAt(0);

                if(view instanceof ConversationHeaderFbNativeAdsView)
                {
                }
            }

            // Records the last scroll state so onScrolled can tell user scrolling from idle layout
            // passes.
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                mCurrentState = newState;
            }
        });

        // Swipe handling for list items
        mRecyclerView.addOnItemTouchListener(new ConversationListSwipeHelper(mRecyclerView));

        // The state is only stored here; it is applied once the cursor arrives in
        // onConversationListCursorUpdated.
        if (savedInstanceState != null) {
            mListState = savedInstanceState.getParcelable("conversationListViewState");
        }

        // Lets the children of the root take part in activity transitions individually rather than
        // as one group.
        ViewGroupCompat.setTransitionGroup(rootView, false);

       

        setHasOptionsMenu(true);
        // Kept so setContentViewShow can hide or show the whole list later; it stays null until
        // this point.
        mContentView = rootView;
        PrintlnLogUtil.i(getClass().getSimpleName(), "onCreateView EndTime");
        return rootView;
    }

    /**
     * Does nothing before onAttach has set mActivity. The online key picks the ad view: an empty
     * value or "fb" picks initFbNativeAds, the listed values pick their ad view, and anything else
     * creates none.
     */
    public  void   initAdsView()
    {
        if(mActivity != null)
         {
             String style = AnalyticWrapper.getOnlineKeyValue(mActivity,"convlist_ads_style");
             if(TextUtils.isEmpty(style))
             {
                 initFbNativeAds();

             }else{
                 if(TextUtils.equals("fb",style))
                 {
                     initFbNativeAds();
                 }else if(TextUtils.equals("am_express",style)){
                     initAdmobNativeExpress();
                 }else if(TextUtils.equals("am_banner", style)) {
                     initAdmobBanner();
                 }else if(TextUtils.equals("am_custom", style)) {
                     initAdmobCustom();
                 }else if(TextUtils.equals("am_custom_content", style)) {
                     initAdmobCustomContent();
                 }
             }
         }
    }
    /**
     * Sizes the ad to the screen width in dp minus 23 and a height of 80. For example, 1080 px at
     * density 3.0 gives 360 dp, so the width is 337.
     */
    private void initAdmobNativeExpress() {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        mAbNativeExpressAdsView = (AbNativeExpressAdsView) inflater.inflate(R.layout.ab_native_express_ads, mRecyclerView, false);
        mAdapter.setAdsView(mAbNativeExpressAdsView);
        mAbNativeExpressAdsView.setConverListRowAdsListener(this);
        mAbNativeExpressAdsView.setAdUnitId(BugleApplication.getAppContext().getAdmobAdsNativeExpressId());
        int width = px2dip(mActivity.getResources().getDisplayMetrics().widthPixels) - 23;
        mAbNativeExpressAdsView.setChildGravity(Gravity.RIGHT);
        mAbNativeExpressAdsView.setAdSizeWidth(width);
        mAbNativeExpressAdsView.setAdSizeHeight(80);
        mAbNativeExpressAdsView.loadAds(mActivity);

    }

    /**
     * Inflates the banner view against the list without attaching it, since the adapter places it
     * as a row.
     */
    private void initAdmobBanner() {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        mAbBannerAdsView = (AbBannerAdsView) inflater.inflate(R.layout.ab_banner_ads, mRecyclerView, false);
        mAdapter.setAdsView(mAbBannerAdsView);
        mAbBannerAdsView.setConverListRowAdsListener(this);
        mAbBannerAdsView.setAdUnitId(BugleApplication.getAppContext().getAdmobAdsBannerId());
        mAbBannerAdsView.setChildGravity(Gravity.CENTER);
        mAbBannerAdsView.loadAds(mActivity);

    }
    /**
     * Uses the online ad unit id when set, else the id configured in the application. If both are
     * empty no view is created and the adapter keeps its current ad view.
     */
    private void initAdmobCustom()
    {
        String adsId = AnalyticWrapper.getOnlineKeyValue(mActivity, "convlist_am_custom_ad_id");
        if (TextUtils.isEmpty(adsId)) {
            adsId = BugleApplication.getAppContext().getAdmobAdsNativeCustomId();
        }

        if(!TextUtils.isEmpty(adsId))
        {
            LayoutInflater inflater = LayoutInflater.from(mActivity);
            mAbNativeAdvanceAdsView= (AbNativeAdvanceAdsView) inflater.inflate(R.layout.ab_native_advanced_ads, mRecyclerView, false);
            mAdapter.setAdsView(mAbNativeAdvanceAdsView);
            mAbNativeAdvanceAdsView.setConverListRowAdsListener(this);
            mAbNativeAdvanceAdsView.setAdUnitId(adsId);
            mAbNativeAdvanceAdsView.setRowNativeAdsThemeModel(getRowNativeAdsThemeModel());
            mAbNativeAdvanceAdsView.loadAppInstallAd();
        }

        Log.e("LOADADS","initAdmobCustom");
    }
    /**
     * Follows the same id fallback as initAdmobCustom but requests a content ad instead of an
     * app-install ad.
     */
    private void initAdmobCustomContent()
    {
        String adsId = AnalyticWrapper.getOnlineKeyValue(mActivity, "convlist_am_custom_ad_id");
        if (TextUtils.isEmpty(adsId)) {
            adsId = BugleApplication.getAppContext().getAdmobAdsNativeCustomId();
        }
        if(!TextUtils.isEmpty(adsId))
        {
            LayoutInflater inflater = LayoutInflater.from(mActivity);
            mAbNativeAdvanceAdsView= (AbNativeAdvanceAdsView) inflater.inflate(R.layout.ab_native_advanced_ads, mRecyclerView, false);
            mAdapter.setAdsView(mAbNativeAdvanceAdsView);
            mAbNativeAdvanceAdsView.setConverListRowAdsListener(this);
            mAbNativeAdvanceAdsView.setAdUnitId(adsId);
            mAbNativeAdvanceAdsView.setRowNativeAdsThemeModel(getRowNativeAdsThemeModel());
            mAbNativeAdvanceAdsView.loadContentAd();
        }
    }
    /**
     * Builds the ad row colors and divider from the current wallpaper theme and follows the
     * hide-avatar preference, so the ad row matches the conversation rows. onApplyTheme rebuilds
     * it after a theme change.
     */
    private   RowNativeAdsThemeModel getRowNativeAdsThemeModel()
    {
        RowNativeAdsThemeModel rowNativeAdsThemeModel= new RowNativeAdsThemeModel();
        rowNativeAdsThemeModel.setTitleColor(WallpaperTheme.get().getColor("title_text_color","onemmstheme_conv_list_title_text_color"));
        rowNativeAdsThemeModel.setSummaryColor(WallpaperTheme.get().getColor("text_color","onemmstheme_conv_list_text_color"));
        rowNativeAdsThemeModel.setDividerDrawale(WallpaperTheme.get().getDrawable("list_drvider","onemmstheme_list_divider"));
        rowNativeAdsThemeModel.setHideAvatar(BuglePrefs.getApplicationPrefs().getBoolean(R.string.hide_conv_list_avatar_switch_key));
        return rowNativeAdsThemeModel;
    }
    /**
     * Divides by the display density and adds 0.5 before truncating, which rounds halves up. For
     * example, 1080 px at 2.75 gives 392.7 + 0.5, which is 393.
     */
    private int px2dip(float px){
        float scale = this.getResources().getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }
    /**
     * Uses the themed background when the style is not the iOS style and the theme type is
     * nonzero, or when the theme package name contains "black". Every other case gets the default
     * ad background.
     */
    private  void  initFbNativeAds()
    {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        mAdsView = (ConversationHeaderFbNativeAdsView) inflater.inflate(R.layout.conversation_new_row_native_ad, mRecyclerView, false);
        mAdapter.setAdsView(mAdsView);
        mAdsView.setConverListRowAdsListener(this);
        mAdsView.showAds();
        if (!ThemeManager.get().isCurrentIosStyle()
                && ThemeManager.get().getCurrentThemeType() != 0) {
            mAdsView.setAdBackground(getResources().getColor(R.color.row_native_ad_theme_bg_color));
        } else if (ThemeManager.get().getCurrentThemePkg().contains("black")) {
            mAdsView.setAdBackground(getResources().getColor(R.color.row_native_ad_theme_bg_color));
        } else {
            mAdsView.setAdBackground(getResources().getColor(R.color.row_native_ad_bg_color));
        }
        mAdsView.applyTheme();
    }
    /**
     * Stores the activity first because the ad, layout manager and adapter code all use mActivity.
     * The data is created with the archive flag only; forward mode affects just this fragment.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
        PrintlnLogUtil.i(getClass().getSimpleName(), "onAttach StartTime");
        final Bundle arguments = getArguments();
        if (arguments != null) {
            mArchiveMode = arguments.getBoolean("archived_mode", false);
            mForwardMessageMode = arguments.getBoolean("forward_message_mode", false);
        }

        mListBinding.bind(DataModel.get().createConversationListData(activity, this, mArchiveMode));
        PrintlnLogUtil.i(getClass().getSimpleName(), "onAttach EndTime");
    }

    /**
     * Nothing is saved when mListState is still null, that is when onPause never ran and no
     * earlier state was restored.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mListState != null) {
            // Save the RecyclerView state in the bundle.
            outState.putParcelable("conversationListViewState", mListState);
        }
    }

    /**
     * Captures the scroll position for a later restore. The newest-conversation flag is cleared
     * because the list is no longer on screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        mListState = mRecyclerView.getLayoutManager().onSaveInstanceState();
        mListBinding.getData().setScrolledToNewestConversation(false);
        if(mAbNativeExpressAdsView != null)
        {
            mAbNativeExpressAdsView.pause();
        }
    }

    /**
     * Asserts that no host is set yet, so it must be called once per fragment and before onResume.
     */
    public void setHost(final ConversationListFragmentHost host) {
        Assert.isNull(mHost);
        mHost = host;
    }

    /**
     * Called when the conversation list cursor is newly-loaded or updated.
     * Shows or hides the empty list message.
     */
    @Override
    public void onConversationListCursorUpdated(final ConversationListData data,
                                                final Cursor cursor) {
        PrintlnLogUtil.i(getClass().getSimpleName(), "onConversationListCursorUpdated StartTime");
        mListBinding.ensureBound(data);
        if (mAdapter == null) {
            mAdapter = new ConversationListAdapter(mActivity, cursor, this,this);
            mRecyclerView.setAdapter(mAdapter);
            if (mListState != null && cursor != null) {
                mRecyclerView.getLayoutManager().onRestoreInstanceState(mListState);
            }
        } else {
            Cursor oldCursor = mAdapter.swapCursor(cursor);
            if (mListState != null && cursor != null && oldCursor == null) {
                mRecyclerView.getLayoutManager().onRestoreInstanceState(mListState);
            }
        }
        // A null cursor counts as empty, like a cursor with zero rows.
        updateEmptyListUi(cursor == null || cursor.getCount() == 0);
        PrintlnLogUtil.i(getClass().getSimpleName(), "onConversationListCursorUpdated EndTime");
    }

    /**
     * Update UI that is directly tied to the blocked participants list.
     */
    @Override
    public void setBlockedParticipantsAvailable(final boolean blockedAvailable) {
        PrintlnLogUtil.i(getClass().getSimpleName(), "setBlockedParticipantsAvailable StartTime");
        mBlockedAvailable = blockedAvailable;
        if (mShowBlockedMenuItem != null) {
            mShowBlockedMenuItem.setVisible(blockedAvailable);
        }
        PrintlnLogUtil.i(getClass().getSimpleName(), "setBlockedParticipantsAvailable EndTime");
    }

    /**
     * Rebinds every visible row, for example after onResume, so per-row state such as selection is
     * redrawn.
     */
    public void updateUi() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private Activity mActivity;
    private MenuItem mShowBlockedMenuItem;
    private SharedPreferences mDefaultPref;

    /**
     * Drops the cached row views so they are rebuilt with the new theme, then re-themes the ad
     * views that exist.
     */
    public void onApplyTheme(){
        if(mRecyclerView != null){
            mRecyclerView.cleanCacheAndRebuildItem();
        }
         if(mAdsView != null)
         {
             mAdsView.applyTheme();
         }
         if(mAbNativeAdvanceAdsView != null)
         {
             mAbNativeAdvanceAdsView.applyTheme(getRowNativeAdsThemeModel());
         }
    }
    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        if (!isAdded()) {
            return;
        }
    }

    /**
     * Passes the currently bound list data along with the item so the host can act on the whole
     * list.
     */
    @Override
    public void onConversationClicked(final ConversationListItemData conversationListItemData, boolean isLongClick,
                                      ConversationListItemView conversationView) {
        final ConversationListData listData = mListBinding.getData();
        mHost.onConversationClick(listData, conversationListItemData, isLongClick, conversationView);
    }

    @Override
    public boolean isConversationSelected(final String conversationId) {
        return mHost.isConversationSelected(conversationId);
    }

    @Override
    public boolean isSwipeAnimatable() {
        return mHost.isSwipeAnimatable();
    }

    /**
     * Controls whether or not the list empty message is visible. It can become
     * visible if no conversations exist or it can be hidden if conversations
     * exist.
     */
    private void updateEmptyListUi(final boolean isEmpty) {
        if (isEmpty) {
            final int emptyListText;
            if (!mListBinding.getData().getHasFirstSyncCompleted()) {
                emptyListText = R.string.conversation_list_first_sync_text;
            } else if (mArchiveMode) {
                emptyListText = R.string.privated_conversation_list_empty_text;
            } else {
                emptyListText = R.string.conversation_list_empty_text;
            }
            mEmptyListMessageView.setTextHint(emptyListText);
            mEmptyListMessageView.setVisibility(View.VISIBLE);
            mEmptyListMessageView.setIsImageVisible(true);
            mEmptyListMessageView.setIsVerticallyCentered(true);
        } else {
            mEmptyListMessageView.setVisibility(View.GONE);

            if(isFirstInitFragment)
            {
                isFirstInitFragment = false;
                if(!LicenceUtils.isGobuyLicenceSuccess(getActivity())) {
                    AdsRefreshControl adsRefreshControl = BugleApplication.getAppContext().getmAdLoadControl();
                    // The ad refresh control is initialized right before asking whether ads are
                    // needed, since isNeedLoadAds is read from it on the next line.
                    adsRefreshControl.init("");
                    if (adsRefreshControl.isNeedLoadAds()&&mActivity instanceof  ConversationListActivity) {
                        ((ConversationListActivity) mActivity).initAdsView();
                        return;
                    }
                }
                LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                if(layoutManager != null)
                {
                    // Restores the first row seen before the view was destroyed. For example, a
                    // stored position 5 and offset -40 puts row 5 forty pixels above the top edge.
                    layoutManager.scrollToPositionWithOffset( BugleApplication.getAppContext().getConverListRVLastPosition(),BugleApplication.getAppContext().getConverListRVLastOffset());
                }

            }
        }
    }

    /**
     * Returns false when no host is attached, such as after onDestroy.
     */
    @Override
    public boolean isSelectionMode() {
        return mHost != null && mHost.isSelectionMode();
    }

    @Override
    public boolean isDefaultSmsApp() {
        return mIsDefaultSmsApp;
    }

    @Override
    public void launchDialConversation(ConversationListItemData conversationListItemData) {
        mHost.launchDialConversation(conversationListItemData);
    }

    @Override
    public void launchDeleteConversation(ConversationListItemData conversationListItemData) {
        mHost.launchDeleteConversation(conversationListItemData);
    }

    @Override
    public void addConversationData(ConversationListItemData conversationListItemData) {
        mHost.addConversationData(conversationListItemData);
    }

    private View mContentView;

    /**
     * Does nothing before onCreateView has set mContentView.
     */
    public void setContentViewShow(boolean isShow){
        if(null != mContentView){
            if(isShow){
                mContentView.setVisibility(View.VISIBLE);
            }else{
                mContentView.setVisibility(View.GONE);
            }
        }
    }

	/**
	 * Returns the search view kept by the adapter's search view holder, or null when the adapter,
	 * the holder or its view is missing.
	 */
	public ConversationListItemSearchView getListItemSearchView(){
		if(null != mAdapter && null != mAdapter.getmSearchViewHolder()){
			if(null != mAdapter.getmSearchViewHolder().getmView()){
				return mAdapter.getmSearchViewHolder().getmView();
			}
		}
		return null;
	}


    public  Cursor  getCursor()
    {
        return  mAdapter != null?mAdapter.getCursor():null;
    }

    /**
     * Needs the adapter, so it can only be used after the first cursor update.
     */
    public  void   setHideMessage(boolean hide)
    {
        mAdapter.setIsHideMessage(hide);
    }

    /**
     * Stores the adapter position of the first attached child and its top, which is negative when
     * partly scrolled off. The application object holds them so the next fragment instance can
     * restore the scroll in updateEmptyListUi.
     */
    @Override
    public void onDestroyView() {
        LinearLayoutManager layoutManager =
                (LinearLayoutManager) mRecyclerView.getLayoutManager();
        if(layoutManager != null)
        {
            View topView =  layoutManager.getChildAt(0);
            if(topView != null)
            {
                int position = layoutManager.getPosition(topView);
                BugleApplication.getAppContext().setConverListRVLastPosition(position);
                BugleApplication.getAppContext().setConverListRVLastOffset(topView.getTop());
            }
        }
        super.onDestroyView();
    }


    /**
     * When the register entrance is not needed, the reminder view is simply hidden. Otherwise a
     * task on the thread pool executor picks the first eligible reminder off the main thread, so
     * it does not wait behind tasks on the serial executor.
     */
    @SuppressLint("StaticFieldLeak")
    private void updateReminders(boolean enableSnooze) {

        if(!RegisterUtil.isNeedShowRegisterEntrance(getActivity())) {
                    if (mReminderView != null) {
                          mReminderView.setVisibility(View.GONE);
                    }

        } else {
            new AsyncTask<Context, Void, Optional<? extends Reminder>>() {
                @Override
                protected Optional<? extends Reminder> doInBackground(Context... params) {
                    // The context is the activity passed to executeOnExecutor below.
                    Context context = params[0];

                    // Checks the reminders in a fixed priority order, unauthorized, expired build,
                    // outdated build, push registration and then doze, and returns the first
                    // eligible one or absent.
                    return UnauthorizedReminder.isEligible(context)
                            ? Optional.of(new UnauthorizedReminder(context))
                            : ExpiredBuildReminder.isEligible()
                            ? Optional.of(new ExpiredBuildReminder(context))
                            : OutdatedBuildReminder.isEligible()
                            ? Optional.of(new OutdatedBuildReminder(context))
                            : PushRegistrationReminder.isEligible(context)
                            ? Optional.of(new PushRegistrationReminder(context))
                            : DozeReminder.isEligible(context)
                            ? Optional.of(new DozeReminder(context))
                            : Optional.absent();

                }

                // A found reminder is shown only while the fragment is still attached and not
                // being removed. When none is found the view is hidden either way.
                @Override
                protected void onPostExecute(Optional<? extends Reminder> reminder) {
                    //reminder is present and activity is valid
                    if (reminder.isPresent() && getActivity() != null && !isRemoving()) {
                        mReminderView.showReminder(reminder.get());
                    } else if (!reminder.isPresent()) {
                        mReminderView.hide();
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getActivity());
        }
    }

}
