/*
 * Handles ACTION_SEND only. It keeps the shared text, runs the permission check activity first if
 * permissions are missing or the app isn't the default SMS app, and otherwise shows the
 * conversation list at once. onActivityResult shows the list after a successful check and closes
 * otherwise. Picking a conversation opens it with the text as its draft and closes this activity.
 */
package com.selrorex.onemms.ui.conversationlist;

import android.content.Intent;
import android.os.Bundle;

import com.selrorex.onemms.code.R;
import com.selrorex.onemms.datamodel.data.ConversationListData;
import com.selrorex.onemms.datamodel.data.ConversationListItemData;
import com.selrorex.onemms.datamodel.data.MessageData;
import com.selrorex.onemms.ui.PermissionCheckActivity;
import com.selrorex.onemms.ui.UIIntents;
import com.selrorex.onemms.util.OsUtil;
import com.selrorex.onemms.util.PhoneUtils;

/**
 * Where other apps share text: the conversation list, and the picked conversation opens with the
 * text as its draft.
 */
public class ShareIntentActivity extends AbstractConversationListActivity {
    private static final String FRAGMENT_TAG = "share_list";
    private static final int REQUEST_PERMISSION_CHECK = 1;

    private String mSharedText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Any other action closes the activity before anything is shown.
        if (!Intent.ACTION_SEND.equals(intent.getAction())) {
            finish();
            return;
        }
        CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
        // A share without text still goes through, with an empty draft.
        mSharedText = text == null ? "" : text.toString();
        // A user who hasn't set the app up goes through the permission check first, as the list does.
        if (!OsUtil.hasRequiredPermissions() || !PhoneUtils.getDefault().isDefaultSmsApp()) {
            // Only on a fresh start, so a recreated activity does not launch a second check while
            // the first is pending.
            if (savedInstanceState == null) {
                startActivityForResult(new Intent(this, PermissionCheckActivity.class), REQUEST_PERMISSION_CHECK);
            }
            return;
        }
        showList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PERMISSION_CHECK) {
            if (resultCode == RESULT_OK) {
                showList();
            } else {
                finish();
            }
        }
    }

    private void showList() {
        setContentView(R.layout.conversation_list_activity);
        setTitle(R.string.share_intent_activity_label);
        // After recreation the fragment manager has restored the tagged fragment, and adding
        // another would stack a second list.
        if (getFragmentManager().findFragmentByTag(FRAGMENT_TAG) == null) {
            getFragmentManager().beginTransaction().add(R.id.conversation_list_content,
                    ConversationListFragment.createForwardMessageConversationListFragment(), FRAGMENT_TAG).commit();
        }
        onApplyTheme();
    }

    @Override
    public void onConversationClick(ConversationListData listData, ConversationListItemData item, boolean isLongClick,
                                    ConversationListItemView conversationView) {
        // A long press opens the conversation just as a tap does; the draft MessageData carries
        // the shared text.
        UIIntents.get().launchConversationActivity(this, item.getConversationId(),
                new MessageData(item.getConversationId(), mSharedText));
        // Closing here means going back from the conversation does not return to this list.
        finish();
    }

    @Override
    public boolean isSwipeAnimatable() {
        // Returns false; a host answering false here makes ConversationListItemView.onSwiped
        // ignore flings.
        return false;
    }
}
