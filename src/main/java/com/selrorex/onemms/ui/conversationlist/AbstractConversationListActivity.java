/*
 * Shared base for screens that host a conversation list. It keeps the selection as an
 * insertion-ordered set of conversation ids, with a support ActionMode open exactly while that set
 * is non-empty. The list fragment registers through onAttachFragment and is asked to redraw after
 * each selection change, reading isConversationSelected for each row. Deleting goes through a
 * confirmation dialog that removes each conversation's SMS thread from the system provider, then
 * the app's own record.
 */
package com.selrorex.onemms.ui.conversationlist;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.lantavel.common.imageloader.module.ImageLoaderWrapper;
import com.selrorex.onemms.code.R;
import com.selrorex.onemms.datamodel.MessageStore;
import com.selrorex.onemms.datamodel.MessagingContentProvider;
import com.selrorex.onemms.datamodel.action.UpdateConversationArchiveStatusAction;
import com.selrorex.onemms.datamodel.data.ConversationListData;
import com.selrorex.onemms.datamodel.data.ConversationListItemData;
import com.selrorex.onemms.ui.BugleActionBarActivity;
import com.selrorex.onemms.ui.UIIntents;

import java.util.LinkedHashSet;

/**
 * Base of the screens that host a conversation list: a tap opens a conversation, a long press
 * starts selection, whose bar moves the selected conversations into or out of the private box or
 * deletes them.
 */
public abstract class AbstractConversationListActivity extends BugleActionBarActivity
        implements ConversationListFragment.ConversationListFragmentHost {
    /** Whether this screen lists the private box. */
    protected boolean mArchiveMode;
    /**
     * Set in onAttachFragment; refreshList skips the redraw while it is null.
     */
    private ConversationListFragment mListFragment;
    /**
     * Keeps the order of selection and drops duplicates; actions copy it to an array in that
     * order.
     */
    private final LinkedHashSet<String> mSelected = new LinkedHashSet<String>();
    /**
     * Non-null exactly while selection mode is on; isSelectionMode reads this field.
     */
    private ActionMode mSelectionMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Image loading runs only while the screen is resumed and is paused again in onPause.
        ImageLoaderWrapper.resumeImageLoader();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ImageLoaderWrapper.pauseImageLoader();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof ConversationListFragment) {
            mListFragment = (ConversationListFragment) fragment;
            mListFragment.setHost(this);
            // The selection bar moves out of the private box when the list shown is that box.
            mArchiveMode = fragment.getArguments() != null && fragment.getArguments().getBoolean("archived_mode", false);
        }
    }

    @Override
    public void onConversationClick(ConversationListData listData, ConversationListItemData item, boolean isLongClick,
                                    ConversationListItemView conversationView) {
        // Once selection mode is on, short taps also toggle selection instead of opening a
        // conversation.
        if (isLongClick || isSelectionMode()) {
            toggleSelection(item);
        } else {
            UIIntents.get().launchConversationActivity(this, item.getConversationId(), null);
        }
    }

    private void toggleSelection(ConversationListItemData item) {
        String id = item.getConversationId();
        // remove returns false when the id was absent, so the id is added instead. For example,
        // with A and B selected, tapping A leaves {B}, and tapping B then empties the set and ends
        // selection mode.
        if (!mSelected.remove(id)) {
            mSelected.add(id);
        }
        if (mSelected.isEmpty()) {
            exitMultiSelectState();
            return;
        }
        if (mSelectionMode == null) {
            // The first selection starts the bar. Later selections invalidate it so that
            // onPrepareActionMode runs again, and the title shows the count.
            mSelectionMode = startSupportActionMode(new SelectionCallback());
        } else {
            mSelectionMode.invalidate();
        }
        mSelectionMode.setTitle(String.valueOf(mSelected.size()));
        refreshList();
    }

    private void refreshList() {
        if (mListFragment != null) {
            mListFragment.updateUi();
        }
    }

    @Override
    public boolean isSelectionMode() {
        return mSelectionMode != null;
    }

    public boolean isInConversationListSelectMode() {
        return isSelectionMode();
    }

    /**
     * Whether a first-run showcase is shown over the selection bar; this build shows none there.
     */
    public boolean isShowSvForMultiSelectActionModeCallback() {
        return false;
    }

    public void exitMultiSelectState() {
        mSelected.clear();
        if (mSelectionMode != null) {
            // The field is cleared before finish, so the onDestroyActionMode call that finish
            // leads to sees null and skips its own clearing.
            ActionMode mode = mSelectionMode;
            mSelectionMode = null;
            mode.finish();
        }
        refreshList();
    }

    @Override
    public boolean isConversationSelected(String conversationId) {
        return mSelected.contains(conversationId);
    }

    @Override
    public boolean isSwipeAnimatable() {
        return !isSelectionMode();
    }

    @Override
    public void launchDialConversation(ConversationListItemData item) {
        String number = item.getOtherParticipantNormalizedDestination();
        if (!TextUtils.isEmpty(number)) {
            UIIntents.get().launchPhoneCallActivity(this, number, null);
        }
    }

    @Override
    public void launchDeleteConversation(final ConversationListItemData item) {
        confirmDelete(new String[] {item.getConversationId()});
    }

    private void confirmDelete(final String[] conversationIds) {
        new AlertDialog.Builder(this)
                .setMessage(getResources().getQuantityString(R.plurals.delete_conversations_confirmation,
                        conversationIds.length, conversationIds.length))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (String id : conversationIds) {
                            // A thread id of 0 or less skips the system delete, but the app's
                            // record is still deleted.
                            long threadId = MessageStore.getSmsThreadId(AbstractConversationListActivity.this, id);
                            if (threadId > 0) {
                                getContentResolver().delete(android.provider.Telephony.Sms.CONTENT_URI,
                                        android.provider.Telephony.Sms.THREAD_ID + " = ?", new String[] {String.valueOf(threadId)});
                            }
                            MessageStore.deleteConversation(AbstractConversationListActivity.this, id);
                        }
                        MessagingContentProvider.notifyConversationListChanged();
                        // This also runs for a single delete from a row, where no selection exists
                        // and only a redraw happens.
                        exitMultiSelectState();
                    }
                })
                .show();
    }

    /**
     * The conversations that a forward or share target collects; a plain list collects none.
     */
    @Override
    public void addConversationData(ConversationListItemData item) {
    }

    /**
     * True when the selection bar has the menu, so the screen adds none of its own.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return isSelectionMode();
    }

    /** Debug options of the list; this build has none beyond its log. */
    protected void onActionBarDebug() {
        android.util.Log.d(getTag(), "selected: " + mSelected);
    }

    private class SelectionCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.conversation_list_select_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Exactly one of the two move actions shows, chosen by mArchiveMode.
            menu.findItem(R.id.action_privatize).setVisible(!mArchiveMode);
            menu.findItem(R.id.action_unprivatize).setVisible(mArchiveMode);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // The ids are copied before exitMultiSelectState clears the set. Delete returns
            // without leaving selection, so cancelling the dialog keeps the selection.
            String[] ids = mSelected.toArray(new String[mSelected.size()]);
            int itemId = item.getItemId();
            if (itemId == R.id.action_delete) {
                confirmDelete(ids);
                return true;
            }
            for (String id : ids) {
                if (itemId == R.id.action_privatize) {
                    UpdateConversationArchiveStatusAction.archiveConversation(id);
                } else if (itemId == R.id.action_unprivatize) {
                    UpdateConversationArchiveStatusAction.unarchiveConversation(id);
                }
            }
            exitMultiSelectState();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Reached when the user closes the bar. When exitMultiSelectState caused this call,
            // the field is already null and nothing happens.
            if (mSelectionMode != null) {
                mSelectionMode = null;
                mSelected.clear();
                refreshList();
            }
        }
    }
}
