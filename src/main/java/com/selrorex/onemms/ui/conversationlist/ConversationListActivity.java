package com.selrorex.onemms.ui.conversationlist;

import android.os.Bundle;

import com.selrorex.onemms.code.R;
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

    private ConversationListFragment mListFragment;
    private ShowLoadingManager mShowLoadingManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!OsUtil.hasRequiredPermissions() || !PhoneUtils.getDefault().isDefaultSmsApp()) {
            UIIntents.get().launchPermissionCheckActivity(this);
            finish();
            return;
        }
        setContentView(R.layout.conversation_list_activity);
        mListFragment = (ConversationListFragment) getFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (mListFragment == null) {
            mListFragment = ConversationListFragment.createConversationListFragment("main_mode");
            getFragmentManager().beginTransaction()
                    .add(R.id.conversation_list_content, mListFragment, FRAGMENT_TAG).commit();
        }
        mListFragment.setmIsDefaultSmsApp(true);
        onApplyTheme();
        setTranslucent(this);
        // Once per creation: the splash closes back to this list, which must not open it again.
        mShowLoadingManager = new ShowLoadingManager(this);
        mShowLoadingManager.checkNeedShowFullScreenAds(this);
    }

    @Override
    public void onApplyTheme() {
        super.onApplyTheme();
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
        actionBar.setDisplayHomeAsUpEnabled(false);
    }

    @Override
    public void onBackPressed() {
        if (isInConversationListSelectMode()) {
            exitMultiSelectState();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mShowLoadingManager != null) {
            mShowLoadingManager.uninitAdsControl();
        }
    }
}
