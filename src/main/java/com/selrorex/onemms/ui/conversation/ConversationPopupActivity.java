/*
 * Shows incoming messages in a small popup window, one swipeable pager page per received
 * conversation, newest at index 0; the header (avatar, name, time) and the page indicator follow
 * the selected page. Each intent from onCreate or onNewIntent is bound into a
 * ConversationReadListData and stored in mListData, the same list the pager adapter reads. Tapping
 * reply hides the read layout, enlarges the popup and hosts a ConversationFragment tagged
 * "conversation" for the current page, with this activity as its host. A send success or back
 * press in reply mode removes that conversation's pages and returns to read mode if other pages
 * remain. The list, minus its last entry, and the reply conversation id are kept across recreation
 * in the saved state bundle.
 */
package com.selrorex.onemms.ui.conversation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.ads.module.view.AdsBannerView;
import com.selrorex.onemms.BugleApplication;
import com.selrorex.onemms.code.R;
import com.selrorex.onemms.datamodel.data.ConversationReadListData;
import com.selrorex.onemms.datamodel.data.MessageData;
import com.selrorex.onemms.receiver.PopSendStatusReceiver;
import com.selrorex.onemms.theme.data.ThemeManager;
import com.selrorex.onemms.theme.data.ThemeUtils;
import com.selrorex.onemms.ui.ContactIconView;
import com.selrorex.onemms.ui.UIIntents;
import com.selrorex.onemms.util.Assert;
import com.selrorex.onemms.util.FirebaseEventUtils;
import com.selrorex.onemms.util.ImeUtil;
import com.selrorex.onemms.util.LicenceUtils;
import com.selrorex.onemms.util.OsUtil;
import com.selrorex.onemms.util.PhoneUtils;
import com.selrorex.onemms.util.StatsUtils;
import com.lantavel.common.imageloader.module.ImageLoaderWrapper;
import com.lantavel.common.uimodule.PageIndicator;
import com.lantavel.common.uimodule.coolviewpager.CoolViewPager;
import com.uk.co.chrisjenx.calligraphy.FontSet;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Serves as click listener for the header icons and bottom buttons, as host of the reply fragment,
 * and as page-change listener of the pager.
 */
public class ConversationPopupActivity extends Activity implements View.OnClickListener,
        ConversationFragment.ConversationFragmentHost, CoolViewPager.OnPageChangeListener {
    private static final String TAG = ConversationPopupActivity.class.getSimpleName();
    private View mConversationPopLayout;
    private View mConversationReadLayout;
    // for pop read one message.
    private TextView mConversationNameView;
    private CoolViewPager mConversationViewPager;
    private ImageView mDialNumberView;
    private ImageView mClosePopView;
    private ContactIconView mConversationIconView;
    private TextView mConversationTimeView;
    private Button mConversationClose;
    private Button mConversationReply;
    private View mConversationCloseWrapper;
    private View mConversationReplyWrapper;
    /**
     * Pages shown by the pager, newest first. initData hands this same instance to the adapter, so
     * any change here needs notifyDataSetChanged before the pager reflects it.
     */
    private ArrayList<ConversationReadListData> mListData = null;
    /**
     * Pages restored in onCreate; updateData merges them in front of the launch intent's page,
     * then clears this and drops it.
     */
    private ArrayList<ConversationReadListData> mSaveListData = null;
    // for supporting swipe.
    private ConversationPopViewPagerAdapter mViewAdapter;
    private PageIndicator mPageIndicator;
    private PopSendStatusReceiver mReceiver;
    /**
     * Set only in onRestoreInstanceState and read only when reporting an empty conversation id, to
     * tell whether the activity had been recreated.
     */
    private boolean mIsDestroy = false;
    /**
     * Keeps receiver registration paired: onResume registers only when this is false and onPause
     * unregisters only when it is true.
     */
    private boolean mHasRegisterReceiver = false;

    // it's for reply conversation.
    private boolean needContactPickerFragment;
    private boolean needRestoreFragment;
    /**
     * Conversation currently open in the reply fragment. It is saved in onSaveInstanceState and
     * decides which pages handleBackForMultipleMessages removes.
     */
    private String mConversationId;
    private View mTopBar;
    /**
     * Icon of the page shown in the header, rebuilt on each updateView call.
     */
    private Uri mIconUri;

    // for Admob Ad
    private AdsBannerView mConversationAdsBannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so that, on that single release, a translucent or floating
        // window already has an unspecified orientation when the platform checks it.
        if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.O) && isTranslucentOrFloating()) {
            fixOrientation();
        }

        super.onCreate(savedInstanceState);

        // Set the content view.
        setContentView(R.layout.new_conversation_read_pop_activity);

        // Touches outside the popup window do not close it; only the close views and back do.
        setFinishOnTouchOutside(false);

        try {
            // On recreation with a live reply fragment, the fragment is re-hosted here.
            // needRestoreFragment then pins the popup to the read-layout height in
            // onConversationChangeMaxHeight.
            if (savedInstanceState != null) {
                // May be null. onSaveInstanceState stores the list only when it holds more than
                // one page.
                mSaveListData = savedInstanceState.getParcelableArrayList("listdata");
                ConversationFragment conversationFragment = getConversationFragment();
                if (conversationFragment != null) {
                    mConversationId = savedInstanceState.getString("conversation_id");
                    // Without the saved id the re-hosted fragment cannot be rebound, so the popup
                    // closes instead.
                    if (TextUtils.isEmpty(mConversationId)) {
                        StatsUtils
                                .postPopupEmptyConversationEvent(this, "restore:" + "finish", mConversationId, null);
                        this.finish();
                    } else {
                        needRestoreFragment = true;
                        conversationFragment.setConversationInfo(this, mConversationId, null);
                        conversationFragment.setHost(this);
                        StatsUtils.postPopupEmptyConversationEvent(this, "restore", mConversationId, null);
                    }

                    // The reply container starts hidden even though the fragment is re-hosted.
                    if (findViewById(R.id.conversation_reply_fragment) != null) {
                        findViewById(R.id.conversation_reply_fragment).setVisibility(View.GONE);
                    }
                }
            } else {
                Intent intent = getIntent();
                // A fresh launch needs the "_id" extra; without it the popup logs whether this was
                // a send-success intent and closes.
                String conversationId = intent.getStringExtra("_id");
                if (TextUtils.isEmpty(conversationId)) {
                    boolean isSendSuccess = intent.getBooleanExtra("conversation_send_message_success", false);
                    if (isSendSuccess) {
                        StatsUtils.postPopupEmptyConversationEvent(this, "onCreate:" + "finish:" + "sendSucc",
                                conversationId, null);
                    } else {
                        StatsUtils.postPopupEmptyConversationEvent(this, "onCreate:" + "finish", conversationId, null);
                    }
                    this.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.finish();
        }

        // initView must come first because applyTheme and initData use the views it looks up.
        initView();
        applyTheme();
        initData();

        FirebaseEventUtils.postOpenActivityEvent(this, TAG);
        StatsUtils.postOpenActivityEvent(this, TAG);
        startAds();
    }

    /**
     * Listens for the message-sent broadcast only while the activity is resumed; onPause undoes
     * the registration.
     */
    private void initReceiver() {
        mReceiver = new PopSendStatusReceiver();
        // init the filter.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.selrorex.onemms.receiver.PopSendStatusReceiver.MESSAGE_SENT");
        this.registerReceiver(mReceiver, filter);
        mHasRegisterReceiver = true;
    }

    private void initView() {
        mConversationViewPager = (CoolViewPager) findViewById(R.id.conversation_content_view_page);
        mDialNumberView = (ImageView) findViewById(R.id.dial_number_view);
        mClosePopView = (ImageView) findViewById(R.id.close_view);
        mConversationIconView = (ContactIconView) findViewById(R.id.conversation_icon);
        mConversationNameView = (TextView) findViewById(R.id.conversation_name);
        mConversationTimeView = (TextView) findViewById(R.id.conversation_timestamp);

        mConversationClose = (Button) findViewById(R.id.close_conversation);
        mConversationReply = (Button) findViewById(R.id.reply_conversation);
        mConversationCloseWrapper = findViewById(R.id.close_conversation_wrapper);
        mConversationReplyWrapper = findViewById(R.id.reply_conversation_wrapper);

        mPageIndicator = (PageIndicator) findViewById(R.id.page_indicator);

        mConversationPopLayout = findViewById(R.id.conversation_pop_layout);
        mConversationReadLayout = findViewById(R.id.conversation_read_layout);
        mTopBar = findViewById(R.id.popup_top);

        mConversationAdsBannerView = (AdsBannerView) findViewById(R.id.conversation_ads_banner_view);

        mConversationViewPager.setFocusable(false);
    }

    /**
     * Wires the click listeners and applies theme colours and drawables. When both close-button
     * drawables exist, the buttons get pressed/normal state backgrounds and the three divider
     * views are hidden. Otherwise the dividers take the divider colour, the reply text uses the
     * sub-text colour and both buttons lose their backgrounds.
     */
    private void applyTheme() {
        mDialNumberView.setOnClickListener(this);
        mClosePopView.setOnClickListener(this);
        mConversationClose.setOnClickListener(this);
        mConversationReply.setOnClickListener(this);
        mConversationCloseWrapper.setOnClickListener(this);
        mConversationReplyWrapper.setOnClickListener(this);

        int color = ThemeManager.get().getColor("onemmstheme_popup_divider_color");
        int textColor = ThemeManager.get().getColor("onemmstheme_popup_text_color");
        int subTextColor = ThemeManager.get().getColor("onemmstheme_popup_sub_text_color");

        // INVISIBLE rather than GONE, so the header layout keeps the avatar's space.
        if (ThemeManager.get().isCurrentPopupHideAvatar()) {
            mConversationIconView.setVisibility(View.INVISIBLE);
        }

        mConversationClose.setTextColor(textColor);
        View view1 = findViewById(R.id.view1);
        View view2 = findViewById(R.id.view2);
        View view3 = findViewById(R.id.view3);
        Drawable closeNormalDrawable = ThemeManager.get().getDrawable("onemmstheme_popup_btn_close_normal_bk");
        Drawable closePressedDrawable = ThemeManager.get().getDrawable("onemmstheme_popup_btn_close_pressed_bk");

        if (closeNormalDrawable != null && closePressedDrawable != null) {
            mConversationReply.setTextColor(textColor);
            view1.setVisibility(View.INVISIBLE);
            view2.setVisibility(View.INVISIBLE);
            view3.setVisibility(View.INVISIBLE);

            mConversationClose.setBackgroundDrawable(ThemeUtils.assemblePressedStateDrawable(closePressedDrawable, closeNormalDrawable));
            mConversationReply.setBackgroundDrawable(ThemeUtils.assemblePressedStateDrawable(ThemeManager.get()
                    .getDrawable("onemmstheme_popup_btn_reply_pressed_bk"), ThemeManager.get().getDrawable(
                    "onemmstheme_popup_btn_reply_normal_bk")));
        } else {
            mConversationReply.setTextColor(subTextColor);
            view1.setBackgroundColor(color);
            view2.setBackgroundColor(color);
            view3.setBackgroundColor(color);

            mConversationClose.setBackgroundDrawable(null);
            mConversationReply.setBackgroundDrawable(null);
        }

        mConversationNameView.setTextColor(textColor);
        mConversationTimeView.setTextColor(ThemeManager.get().getColor("onemmstheme_popup_sub_text_color"));

        mDialNumberView.setImageDrawable(ThemeManager.get().getDrawable("onemmstheme_popup_ic_call"));
        mClosePopView.setImageDrawable(ThemeManager.get().getDrawable("onemmstheme_popup_ic_close"));

        mConversationPopLayout.setBackgroundDrawable(ThemeManager.get().getDrawable("onemmstheme_popup_bk"));

        mPageIndicator.setIndicatorDrawable(ThemeManager.get().getDrawable("onemmstheme_indicator_normal"), ThemeManager.get().getDrawable("onemmstheme_indicator_selected"));
    }

    /**
     * The adapter gets the empty list before updateData fills it, so both share one instance.
     * updateView(0) then fills the header for the first page.
     */
    private void initData() {
        needContactPickerFragment = false;
        mListData = new ArrayList<ConversationReadListData>();
        mViewAdapter = new ConversationPopViewPagerAdapter(this);
        mViewAdapter.setConversationReadData(mListData);
        updateData();
        mConversationViewPager.setAdapter(mViewAdapter);
        mConversationViewPager.setOnPageChangeListener(this);
        updateView(0);
    }

    /**
     * Builds the launch intent's page and appends it. Restored pages go in front: restored [B, C]
     * plus intent page A gives [B, C, A], so the intent page is always last. That is why
     * onSaveInstanceState drops the last entry, since getIntent() rebuilds it on recreation.
     */
    private void updateData() {
        Intent intent = getIntent();
        if (intent == null) {
            this.finish();
        }
        boolean isSendSuccess = intent.getBooleanExtra("conversation_send_message_success", false);
        // A send-success intent carries no message to show, so the popup closes.
        if (isSendSuccess) {
            this.finish();
        } else {
            ConversationReadListData newIntentData = new ConversationReadListData();
            newIntentData.bind(intent);
            mListData.add(newIntentData);
            // The indicator appears only when restored pages add to the single intent page.
            if ((mSaveListData != null) && (mSaveListData.size() != 0)) {
                mPageIndicator.setVisibility(View.VISIBLE);
                mListData.addAll(0, mSaveListData);
                mPageIndicator.setTotalPage(mListData.size());
                mSaveListData.clear();
                mSaveListData = null;
            } else {
                mPageIndicator.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Ads load only when the licence check fails. Any existing banner is destroyed first, so
     * repeated calls from onNewIntent reload it rather than stacking loads.
     */
    private void startAds() {
        if (!LicenceUtils.isGobuyLicenceSuccess(this)) {
            stopAds();
            mConversationAdsBannerView.setAdsId(BugleApplication.getAppContext().getAdmobAdsPopupId());
            mConversationAdsBannerView.loadAds();
        }
    }

    private void stopAds() {
        if (mConversationAdsBannerView != null) {
            mConversationAdsBannerView.destroy();
        }
    }

    /**
     * setIntent is not called, so getIntent() keeps returning the launch intent; updateUiState's
     * draft lookup and the null-id report still read that one.
     */
    @Override
    protected void onNewIntent(Intent intent) {

        if (intent != null) {
            // In reply mode a send-success broadcast leaves reply mode; if no other conversations
            // remain, the popup closes.
            if (needContactPickerFragment) {
                boolean isSendSuccess = intent.getBooleanExtra("conversation_send_message_success", false);
                if (isSendSuccess) {
                    if (!handleBackForMultipleMessages()) {
                        this.finish();
                    }
                    return;
                }
            }
            ConversationReadListData newIntentData = new ConversationReadListData();
            newIntentData.bind(intent);
            // Intents without a conversation id add no page but are still logged below.
            if (!TextUtils.isEmpty(newIntentData.getConversationId())) {
                // New messages go to index 0 so the pager shows newest first. In reply mode the
                // pager stays on the page being replied to, one index further on.
                mListData.add(0, newIntentData);
                if (needContactPickerFragment) {
                    mViewAdapter.notifyDataSetChanged();
                    // The new page is inserted before the one being replied to. Replying on B in
                    // [A, B, C] (index 1) and receiving D gives [D, A, B, C], so B is now at index
                    // 2, the current index plus one. The jump has no animation.
                    mConversationViewPager.setCurrentItem(mConversationViewPager.getCurrentItem() + 1, false);
                } else {
                    // In read mode the pager jumps to the new page at index 0 and the header and
                    // indicator update.
                    startAds();
                    mPageIndicator.setVisibility(View.VISIBLE);
                    mViewAdapter.notifyDataSetChanged();
                    mConversationViewPager.setCurrentItem(0);
                    mPageIndicator.setTotalPage(mListData.size());
                    updateView(0);
                }
            }

            StatsUtils.postPopupEmptyConversationEvent(this, "onNewIntent", newIntentData.getConversationId(),
                    newIntentData.getOtherParticipantNormalizedDestination());
        }

    }

    /**
     * Saves every page except the last, which getIntent() rebuilds. For example, [D, A] saves [D];
     * on recreation updateData gives [D, A] again. A single page saves nothing.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if ((mListData != null) && (1 < mListData.size())) {
            ArrayList<ConversationReadListData> saveListData = new ArrayList<ConversationReadListData>(mListData);
            saveListData.remove(saveListData.size() - 1);
            outState.putParcelableArrayList("listdata", saveListData);
        }
        if (!TextUtils.isEmpty(mConversationId)) {
            outState.putString("conversation_id", mConversationId);
        }

    }

    /**
     * Skips the superclass call, so the saved view hierarchy state is not reapplied. It only marks
     * the activity as recreated for later event reports.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        mIsDestroy = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Clears the page lists, releases the adapter, detaches the fragment's host and pager
     * listener, and destroys the ad banner, so none of them keeps a reference to this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mListData != null) {
            mListData.clear();
        }

        if (mSaveListData != null) {
            mSaveListData.clear();
        }
        if (mViewAdapter != null) {
            mViewAdapter.onDestroy();
        }
        if (getConversationFragment() != null) {
            getConversationFragment().setHost(null);
        }

        if (mConversationViewPager != null) {
            mConversationViewPager.setOnPageChangeListener(null);
        }
        stopAds();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        updateView(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * The fragment handles back first, for example to close its own inputs. In reply mode
     * handleBackForMultipleMessages may fall back to read mode; otherwise the default behaviour
     * finishes the activity.
     */
    @Override
    public void onBackPressed() {
        ConversationFragment conversationFragment = getConversationFragment();
        if (conversationFragment == null || !conversationFragment.onBackPressed()) {
            if (!needContactPickerFragment || !handleBackForMultipleMessages()) {
                super.onBackPressed();
            }
        }
    }

    /**
     * Leaves reply mode by removing every page of mConversationId and showing what remains. It
     * returns false, so the caller finishes, when there is no list or id, when no page is left, or
     * when something throws. For example, replying to A in [A, B, A] leaves [B], read mode and a
     * hidden indicator.
     */
    private boolean handleBackForMultipleMessages() {
        boolean needHandle = true;
        try {
            if ((mListData == null) || TextUtils.isEmpty(mConversationId)) {
                needHandle = false;
            } else {
                // Matches are collected first and removed afterwards, because removing while
                // iterating would throw a ConcurrentModificationException.
                ArrayList<ConversationReadListData> willDelete = new ArrayList<ConversationReadListData>();
                for (ConversationReadListData conversationReadListData : mListData) {
                    if (TextUtils.equals(conversationReadListData.getConversationId(), mConversationId)) {
                        willDelete.add(conversationReadListData);
                    }
                }
                mListData.removeAll(willDelete);
                if (mListData.size() <= 0) {
                    needHandle = false;
                } else {
                    mConversationReadLayout.setVisibility(View.VISIBLE);
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    if (getConversationFragment() != null) {
                        getConversationFragment().hideAllComposeInputs();
                        fragmentTransaction.remove(getConversationFragment());
                        // Allows state loss because this also runs from onNewIntent, which can
                        // arrive after the state has been saved.
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                    findViewById(R.id.conversation_reply_fragment).setVisibility(View.GONE);
                    needContactPickerFragment = false;
                    // Puts the popup back to its read-mode height after the larger reply height.
                    ViewGroup.LayoutParams lp = mConversationPopLayout.getLayoutParams();
                    lp.height = getResources().getDimensionPixelSize(R.dimen.conversation_pop_activity_height);
                    mConversationPopLayout.setLayoutParams(lp);
                    if (1 < mListData.size()) {
                        mPageIndicator.setVisibility(View.VISIBLE);
                    } else {
                        mPageIndicator.setVisibility(View.GONE);
                    }
                    mViewAdapter.notifyDataSetChanged();
                    mConversationViewPager.setCurrentItem(0);
                    mPageIndicator.setTotalPage(mListData.size());
                    updateView(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            needHandle = false;
        }

        return needHandle;
    }

    /**
     * Registers the receiver and resumes image loading each time the popup returns to the
     * foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!mHasRegisterReceiver) {
            initReceiver();
        }
        ImageLoaderWrapper.resumeImageLoader();
    }

    /**
     * Unregisters the receiver so it is never registered twice across pause and resume cycles, and
     * pauses image loading.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mHasRegisterReceiver) {
            this.unregisterReceiver(mReceiver);
            mHasRegisterReceiver = false;
        }
        ImageLoaderWrapper.pauseImageLoader();
    }

    /**
     * The wrapper views forward to their buttons through performClick, so the larger tap area acts
     * exactly like the button.
     */
    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.dial_number_view) {
            dialNumber();
        } else if (vId == R.id.close_view) {
            finish();
        } else if (vId == R.id.close_conversation) {
            finish();
        } else if (vId == R.id.reply_conversation) {
            startReplyConversationPage();
        } else if (vId == R.id.close_conversation_wrapper) {
            mConversationClose.performClick();
        } else if (vId == R.id.reply_conversation_wrapper) {
            mConversationReply.performClick();
        }
    }

    /**
     * Switches the layout into reply mode and opens the current page's conversation. If that page
     * has no conversation id, it reports diagnostic details, opens the conversation list and
     * closes the popup.
     */
    private void startReplyConversationPage() {
        needContactPickerFragment = true;
        needRestoreFragment = false;
        mConversationReadLayout.setVisibility(View.GONE);
        ViewGroup.LayoutParams lp = mConversationPopLayout.getLayoutParams();
        lp.height = getResources().getDimensionPixelSize(R.dimen.conversation_pop_reply_height);
        mConversationPopLayout.setLayoutParams(lp);

        int currentItemIndex = mConversationViewPager.getCurrentItem();
        // The pager's current index is valid in mListData because the adapter shares this list.
        String conversationId = mListData.get(currentItemIndex).getConversationId();

        if (TextUtils.isEmpty(conversationId)) {
            String conversationIdInfo = null;
            Intent intent = getIntent();
            if (intent != null) {
                conversationIdInfo = intent.getStringExtra("_id");
            }
            FirebaseEventUtils.postConvIdNullEvent(
                    this,
                    conversationIdInfo,
                    mIsDestroy,
                    currentItemIndex,
                    mListData.size());
            StatsUtils.postConvIdNullEvent(
                    this,
                    conversationIdInfo,
                    mIsDestroy,
                    currentItemIndex,
                    mListData.size());
            UIIntents.get().launchConversationListActivity(this);
            this.finish();
        } else {
            updateUiState(conversationId);
            findViewById(R.id.conversation_reply_fragment).setVisibility(View.VISIBLE);

        }
    }

    /**
     * Always builds a new fragment: add when none exists, replace otherwise. This keeps exactly
     * one fragment tagged "conversation" in the container. Reply-mode theme drawables are applied
     * only when the theme provides them.
     */
    private void updateUiState(String conversationId) {
        mConversationId = conversationId;
        Intent intent = getIntent();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        ConversationFragment conversationFragment = getConversationFragment();

        ConversationFragment insertedFragment = null;
        if (conversationFragment == null) {
            insertedFragment = new ConversationFragment();
            fragmentTransaction.add(R.id.conversation_reply_fragment, insertedFragment, "conversation");
        } else {
            insertedFragment = new ConversationFragment();
            fragmentTransaction.replace(R.id.conversation_reply_fragment, insertedFragment, "conversation");
        }

        // Any draft comes from the launch intent, because onNewIntent never replaces it.
        MessageData draftMessage = (MessageData) intent.getParcelableExtra("draft_data");
        insertedFragment.setHost(this);
        insertedFragment.setConversationInfo(this, conversationId, draftMessage);
        fragmentTransaction.commitAllowingStateLoss();
        Drawable bg = ThemeManager.get().getDrawable("onemmstheme_popup_reply_bk_top");
        if (bg != null) {
            mConversationPopLayout.setBackgroundDrawable(null);
            mTopBar.setBackgroundDrawable(bg);
        }
        bg = ThemeManager.get().getDrawable("onemmstheme_popup_reply_ic_call");
        if (bg != null) {
            mDialNumberView.setImageDrawable(bg);
        }
        bg = ThemeManager.get().getDrawable("onemmstheme_popup_reply_ic_close");
        if (bg != null) {
            mClosePopView.setImageDrawable(bg);
        }
    }

    /**
     * Returns null whenever no reply fragment is attached, which callers rely on to tell whether
     * reply mode has a fragment.
     */
    public ConversationFragment getConversationFragment() {
        return ((ConversationFragment) getFragmentManager().findFragmentByTag("conversation"));
    }

    /**
     * Calls only when the device can make voice calls and the current page has a destination. The
     * display centre is passed to the call screen launcher.
     */
    private void dialNumber() {
        if (PhoneUtils.getDefault().isVoiceCapable()
                && mListData.get(mConversationViewPager.getCurrentItem())
                .getOtherParticipantNormalizedDestination() != null) {
            String phoneNumber = mListData.get(mConversationViewPager.getCurrentItem())
                    .getOtherParticipantNormalizedDestination();
            Assert.notNull(phoneNumber);
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point centerPoint = new Point(display.getWidth() / 2, display.getHeight() / 2);
            UIIntents.get().launchPhoneCallActivity(this, phoneNumber, centerPoint);
        }
    }

    /**
     * Positions beyond the list are ignored, so a stale index after pages were removed leaves the
     * header unchanged.
     */
    private void updateView(int position) {
        if (mListData.size() > position) {
            // A page without an icon clears the previous page's icon URI.
            mIconUri = null;
            if (mListData.get(position).getIcon() != null) {
                mIconUri = Uri.parse(mListData.get(position).getIcon());
            }

            mConversationIconView.setImageResourceUri(mIconUri, mListData.get(position).getParticipantContactId(),
                    mListData.get(position).getParticipantLookupKey(), mListData.get(position)
                    .getOtherParticipantNormalizedDestination());
            mConversationNameView.setText(mListData.get(position).getName());
            mConversationTimeView.setText(mListData.get(position).getFormattedTimestamp());
            mPageIndicator.setCurrentPage(position);
        }
    }

    /**
     * The popup has no action bar, action mode, camera view or IME tracking, so this and the
     * following host callbacks do nothing or return fixed values.
     */
    @Override
    public void onStartComposeMessage() {
    }

    @Override
    public void onConversationMetadataUpdated() {
    }

    @Override
    public boolean shouldResumeComposeMessage() {
        return false;
    }

    /**
     * From Android L on, the exit transition runs before the activity closes.
     */
    @Override
    public void onFinishCurrentConversation() {
        if (OsUtil.isAtLeastL()) {
            finishAfterTransition();
        } else {
            finish();
        }
    }

    @Override
    public void invalidateActionBar() {
    }

    @Override
    public void dismissActionMode() {
    }

    @Override
    public ActionMode getActionMode() {
        return null;
    }

    @Override
    public void onConversationMessagesUpdated(int oldSize) {
    }

    @Override
    public void onConversationParticipantDataLoaded(int count) {
    }

    /**
     * The fragment treats the popup as active only while its window has focus.
     */
    @Override
    public boolean isActiveAndFocused() {
        return hasWindowFocus();
    }

    /**
     * isAdd selects the larger reply height, otherwise the normal reply height; after restoration
     * needRestoreFragment forces the read-layout height instead. The bottom margin keeps room for
     * the ad banner. For example, isAdd true with needRestoreFragment false gives
     * conversation_pop_reply_max_height.
     */
    @Override
    public void onConversationChangeMaxHeight(boolean isAdd) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mConversationPopLayout.getLayoutParams();
        int height = 0;
        if (isAdd) {
            height = getResources().getDimensionPixelSize(R.dimen.conversation_pop_reply_max_height);
        } else {
            height = getResources().getDimensionPixelSize(R.dimen.conversation_pop_reply_height);
        }

        if (needRestoreFragment) {
            height = getResources().getDimensionPixelSize(R.dimen.conversation_pop_activity_height);
        }

        lp.height = height;
        lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.popup_margin_ads_height);
        mConversationPopLayout.setLayoutParams(lp);
    }

    /**
     * Tells the fragment it is hosted in the popup rather than a full conversation screen.
     */
    @Override
    public boolean isPopConversation() {
        return true;
    }

    @Override
    public void showCameraView() {
    }

    @Override
    public void hideCameraView() {
    }

    @Override
    public void onDisplayHeightChanged(int heightDifference) {
    }

    @Override
    public void registerImeStateObserver(ImeUtil.ImeStateObserver observer) {
    }

    @Override
    public void unregisterImeStateObserver(ImeUtil.ImeStateObserver observer) {
    }

    @Override
    public boolean isImeOpen() {
        return false;
    }

    /**
     * Wraps the context for the Calligraphy font library only when a bubble font path is set and
     * is not "default"; otherwise the system fonts stay.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        if (!TextUtils.isEmpty(FontSet.get().getFontPath("bubble_font"))
                && !TextUtils.equals("default", FontSet.get().getFontPath("bubble_font"))) {
            super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    /**
     * Sets the orientation in Activity's private mActivityInfo field to unspecified through
     * reflection. Failures are only printed, so the activity keeps its declared orientation.
     */
    private void fixOrientation() {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo) field.get(this);
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the platform's internal Window style attributes from the theme and passes them to
     * ActivityInfo's static isTranslucentOrFloating through reflection. It returns false whenever
     * any reflective step fails.
     */
    private boolean isTranslucentOrFloating() {
        boolean isTranslucentOrFloating = false;
        try {
            @SuppressLint("PrivateApi") int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable")
                    .getField("Window").get(null);
            final TypedArray ta = obtainStyledAttributes(styleableRes);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            isTranslucentOrFloating = (Boolean) m.invoke(null, ta);
            ta.recycle();
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTranslucentOrFloating;
    }
}
