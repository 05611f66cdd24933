/*
 * Main list screen. It sets up the drawer, adds the list fragment once under a tag, routes the
 * search text into the list's query, applies the theme and checks for a full-screen ad. Without
 * the required permissions or the default SMS role, it launches the permission check and finishes
 * before any view is built, which leaves the drawer and list fields null.
 */
package com.selrorex.onemms.ui.conversationlist;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;

import com.selrorex.onemms.code.R;
import com.selrorex.onemms.theme.data.ThemeManager;
import com.selrorex.onemms.ui.drawer.OneSmsDrawer;
import com.selrorex.onemms.util.RingtoneUtil;
import com.selrorex.onemms.ui.ShowLoadingManager;
import com.selrorex.onemms.ui.UIIntents;
import com.selrorex.onemms.util.OsUtil;
import com.selrorex.onemms.util.PhoneUtils;

/**
 * The launcher: the main conversation list. Without the SMS permissions or the default SMS role
 * it sends the user to the permission check first.
 */
public class ConversationListActivity extends AbstractConversationListActivity {
    private static final String FRAGMENT_TAG = "conversation_list";

    /**
     * Kept separately from the base class's private field, which onAttachFragment sets.
     */
    private ConversationListFragment mListFragment;
    private ShowLoadingManager mShowLoadingManager;
    private DrawerLayout mDrawerLayout;
    private OneSmsDrawer mDrawer;
    private ActionBarDrawerToggle mDrawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The early return skips all view setup, so the fields below stay null for this instance.
        if (!OsUtil.hasRequiredPermissions() || !PhoneUtils.getDefault().isDefaultSmsApp()) {
            UIIntents.get().launchPermissionCheckActivity(this);
            finish();
            return;
        }
        setContentView(R.layout.conversation_list_activity);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawer = (OneSmsDrawer) findViewById(R.id.one_sms_drawer);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                mDrawer.showOneSmsDrawerSV(ConversationListActivity.this);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                mDrawer.hideOneSmsDrawer(ConversationListActivity.this);
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Draws the toggle icon for the drawer's current state.
        mDrawerToggle.syncState();
        // After a recreation, the fragment manager restores the fragment under its tag, so this
        // lookup avoids adding a second one.
        mListFragment = (ConversationListFragment) getFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (mListFragment == null) {
            mListFragment = ConversationListFragment.createConversationListFragment("main_mode");
            getFragmentManager().beginTransaction()
                    .add(R.id.conversation_list_content, mListFragment, FRAGMENT_TAG).commit();
        }
        mListFragment.setmIsDefaultSmsApp(true);
        // The search row (iOS-style themes) filters the list by name and last message.
        mListFragment.setmSearchChangeListener(new ConversationListFragment.SearchChangeListener() {
            @Override
            public void afterTextChanged(Editable s) {
                // Every edit replaces the list data's query with the full current text.
                mListFragment.getmListBinding().getData().setQuery(s.toString());
            }
        });
        onApplyTheme();
        setTranslucent(this);
        // Once per creation: the splash closes back to this list, which must not open it again.
        mShowLoadingManager = new ShowLoadingManager(this);
        mShowLoadingManager.checkNeedShowFullScreenAds(this);
    }

    @Override
    public void onApplyTheme() {
        super.onApplyTheme();
        // The drawer's menu icon takes the bar's text colour, so it shows on a light bar too.
        int iconColor = ThemeManager.get().getColor("onemmstheme_action_bar_text_color");
        // 0 is treated as no theme colour. The toggle can still be null when the theme is applied
        // before onCreate creates it.
        if (mDrawerToggle != null && iconColor != 0) {
            mDrawerToggle.getDrawerArrowDrawable().setColor(iconColor);
        }
        if (mDrawer != null) {
            mDrawer.onApplyTheme();
        }
        if (mListFragment != null) {
            mListFragment.onApplyTheme();
        }
    }

    /**
     * The list asks for its ad row when it is due.
     */
    public void initAdsView() {
        if (mListFragment != null) {
            mListFragment.initAdsView();
        }
    }

    @Override
    protected void updateActionBar(android.support.v7.app.ActionBar actionBar) {
        super.updateActionBar(actionBar);
        // The drawer's menu icon instead of the theme's back icon.
        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onActionBarHome() {
        // The home button toggles the drawer instead of navigating up.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            mDrawerLayout.openDrawer(GravityCompat.START);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mDrawer != null) {
            mDrawer.showOrHidePayMessage();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        // Only successful results arrive here. Codes 100 and 101 go to the drawer's avatar
        // handling, and 1000 goes to RingtoneUtil.
        if (requestCode == 100 || requestCode == 101) {
            mDrawer.onPickAvatarResult(requestCode, data);
        } else if (requestCode == 1000) {
            RingtoneUtil.handleRingtoneResult(this, data);
        }
    }

    @Override
    public void onBackPressed() {
        // A showcase shown over the drawer consumes back.
        if (mDrawer.isShowShowcaseview()) {
            return;
        }
        // Back closes the drawer first, then leaves selection, and only then falls through to the
        // default.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else if (isInConversationListSelectMode()) {
            exitMultiSelectState();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The fields are null when onCreate finished early.
        if (mDrawer != null) {
            mDrawer.release();
        }
        if (mShowLoadingManager != null) {
            mShowLoadingManager.uninitAdsControl();
        }
    }
}
