/*
 * Resolves the conversation from the intent: the conversation_id extra, or for an ACTION_SENDTO
 * from another app, a conversation found or made for the address. It then titles the screen from
 * the conversations table and hosts a single ConversationFragment under a fixed tag. The
 * see-through camera manager opens the camera on resume and closes it on pause or while the media
 * picker shows, and it is unbound on destroy. Back and the home arrow first ask the fragment to
 * close its media picker, and they leave the screen only when it reports nothing closed.
 */
package com.selrorex.onemms.ui.conversation;

import android.app.FragmentManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ActionMode;

import com.lantavel.common.imageloader.module.ImageLoaderWrapper;
import com.selrorex.onemms.code.R;
import com.selrorex.onemms.datamodel.DatabaseHelper;
import com.selrorex.onemms.datamodel.MessageStore;
import com.selrorex.onemms.datamodel.data.MessageData;
import com.selrorex.onemms.sms.MmsUtils;
import com.selrorex.onemms.ui.BugleActionBarActivity;
import com.selrorex.onemms.util.ImeUtil;

/**
 * The conversation screen: the conversation named by the extra "conversation_id", with the draft
 * of the extra "draft_data" in its compose box; behind it the see-through camera background when
 * that is switched on.
 */
public class ConversationActivity extends BugleActionBarActivity implements ConversationFragment.ConversationFragmentHost {
    public static final String EXTRA_CONVERSATION_ID = "conversation_id";
    public static final String EXTRA_DRAFT_DATA = "draft_data";
    /**
     * The fixed tag lets a recreated activity find the fragment the system restored instead of
     * adding a second one.
     */
    private static final String FRAGMENT_TAG = "conversation";

    /**
     * Stays null when onCreate finishes early for a missing conversation, so every lifecycle
     * method checks it first.
     */
    private TransparentViewSwitchManager mTransparentViewSwitchManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation_activity);
        Intent intent = getIntent();
        String conversationId = intent.getStringExtra(EXTRA_CONVERSATION_ID);
        // May be absent; the fragment then gets a null draft.
        MessageData draft = intent.getParcelableExtra(EXTRA_DRAFT_DATA);
        if (TextUtils.isEmpty(conversationId) && Intent.ACTION_SENDTO.equals(intent.getAction()) && intent.getData() != null) {
            // Another app asks to write to a number (sms:, smsto:...): its conversation, made if new,
            // with the sms_body extra as the draft.
            String address = intent.getData().getSchemeSpecificPart().split("\\?")[0];
            // The address is the scheme part before any '?': for "smsto:123?body=hi" it is "123".
            // An empty address leaves the id empty, and the screen finishes.
            if (!TextUtils.isEmpty(address)) {
                conversationId = MessageStore.getOrCreateConversation(this, MmsUtils.getOrCreateSmsThreadId(this, address), address);
                String body = intent.getStringExtra("sms_body");
                // A draft is built only when sms_body is present; otherwise any draft_data extra
                // read above stays.
                if (body != null) {
                    draft = new MessageData(conversationId, body);
                }
            }
        }
        // No id came from the extra or from a send-to request, so there is nothing to show.
        if (TextUtils.isEmpty(conversationId)) {
            finish();
            return;
        }
        // An unknown id gives an empty title, since the query then returns no row.
        setTitle(getConversationName(conversationId));
        FragmentManager fm = getFragmentManager();
        ConversationFragment fragment = (ConversationFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        // Conversation info and host are set below on a found fragment too, because after
        // recreation this is a new activity object.
        if (fragment == null) {
            fragment = new ConversationFragment();
            fm.beginTransaction().add(R.id.conversation_fragment_container, fragment, FRAGMENT_TAG).commit();
        }
        fragment.setConversationInfo(this, conversationId, draft);
        fragment.setHost(this);
        mTransparentViewSwitchManager = new TransparentViewSwitchManager(this);
        // The theme is applied once the layout and fragment exist, so the bar, wallpaper and
        // bubbles are themed from the start.
        onApplyTheme();
        setTranslucent(this);
    }

    private String getConversationName(String conversationId) {
        // try-with-resources closes the cursor on every path, including a failed read.
        try (Cursor cursor = DatabaseHelper.getInstance(this).getReadableDatabase().query("conversations",
                new String[] {"name"}, "_id = ?", new String[] {conversationId}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The image loader resumes with the screen and pauses again in onPause.
        ImageLoaderWrapper.resumeImageLoader();
        if (mTransparentViewSwitchManager != null) {
            mTransparentViewSwitchManager.openCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ImageLoaderWrapper.pauseImageLoader();
        if (mTransparentViewSwitchManager != null) {
            mTransparentViewSwitchManager.closeCamera();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTransparentViewSwitchManager != null) {
            mTransparentViewSwitchManager.unbind();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The manager learns only that a reply came; the request code and results are not passed
        // on.
        if (mTransparentViewSwitchManager != null) {
            mTransparentViewSwitchManager.onRequestPermissionsResult();
        }
    }

    @Override
    public void onStartComposeMessage() {
    }

    @Override
    public void onConversationMetadataUpdated() {
    }

    @Override
    public boolean shouldResumeComposeMessage() {
        return true;
    }

    @Override
    public void onFinishCurrentConversation() {
        finish();
    }

    @Override
    public void invalidateActionBar() {
        supportInvalidateOptionsMenu();
    }

    @Override
    public void dismissActionMode() {
    }

    /**
     * No action mode is kept here, so the fragment always gets null.
     */
    @Override
    public ActionMode getActionMode() {
        return null;
    }

    @Override
    public void onConversationMessagesUpdated(int numberOfMessages) {
    }

    @Override
    public void onConversationParticipantDataLoaded(int numberOfParticipants) {
    }

    @Override
    public boolean isActiveAndFocused() {
        // Window focus is lost while a dialog or the notification shade covers the screen.
        return hasWindowFocus();
    }

    @Override
    public void onConversationChangeMaxHeight(boolean isAdd) {
    }

    @Override
    public boolean isPopConversation() {
        return false;
    }

    /** The media picker closed: the see-through camera comes back. */
    @Override
    public void showCameraView() {
        if (mTransparentViewSwitchManager != null) {
            mTransparentViewSwitchManager.setHasShowMediaPicker(false);
            mTransparentViewSwitchManager.openCamera();
        }
    }

    /** The media picker opened: the see-through camera stops under it. */
    @Override
    public void hideCameraView() {
        if (mTransparentViewSwitchManager != null) {
            mTransparentViewSwitchManager.setHasShowMediaPicker(true);
            mTransparentViewSwitchManager.closeCamera();
        }
    }

    /** A new theme recolours the bar and the bubbles already shown. */
    @Override
    public void onApplyTheme() {
        super.onApplyTheme();
        ConversationFragment fragment = (ConversationFragment) getFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        // The fragment is looked up by tag each time, so a theme change while no fragment is
        // attached recolours only the bar and wallpaper.
        if (fragment != null) {
            fragment.onApplyTheme();
        }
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

    @Override
    public void onActionBarHome() {
        if (!dismissMediaPicker()) {
            super.onActionBarHome();
        }
    }

    @Override
    public void onBackPressed() {
        if (!dismissMediaPicker()) {
            super.onBackPressed();
        }
    }

    private boolean dismissMediaPicker() {
        ConversationFragment fragment = (ConversationFragment) getFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        // A missing fragment counts as nothing closed, so back then leaves the screen.
        return fragment != null && fragment.dismissMediaPicker();
    }
}
