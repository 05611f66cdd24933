/*
 * Shows one conversation's messages and a compose box with send, attachment and emoji controls.
 * The host must call setConversationInfo before the view is created, because onCreateView reads
 * the draft and conversation id, and onActivityCreated starts the message loader only for a
 * non-empty id. Attachments live in the per-conversation DraftMessageData. The media picker
 * callbacks and the attachment chooser's result change or reread that draft, then rebuild the
 * preview row. Messages arrive through a cursor loader into a bubble adapter. Sending goes through
 * SmsSender, and in popup mode a successful send is also broadcast within the app's own package.
 */
package com.selrorex.onemms.ui.conversation;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantavel.common.hev.data.EmojiDataFactory;
import com.lantavel.common.hev.data.EmojiPagerData;
import com.lantavel.common.hev.data.EmojiThemeManager;
import com.lantavel.common.hev.data.EmojiViewData;
import com.lantavel.common.hev.view.oldhori.HorizontalEmojiPagerView;
import com.selrorex.onemms.code.R;
import com.selrorex.onemms.datamodel.MessageStore;
import com.selrorex.onemms.datamodel.MessagingContentProvider;
import com.selrorex.onemms.datamodel.data.DraftMessageData;
import com.selrorex.onemms.datamodel.data.MessageData;
import com.selrorex.onemms.datamodel.data.MessagePartData;
import com.selrorex.onemms.sms.SmsSender;
import com.selrorex.onemms.theme.data.ThemeManager;
import com.selrorex.onemms.ui.PlainTextEditText;
import com.selrorex.onemms.ui.attachmentchooser.AttachmentChooserActivity;
import com.selrorex.onemms.ui.mediapicker.MediaPicker;
import com.selrorex.onemms.util.ColorEmojiHelper;
import com.selrorex.onemms.util.ImeUtil;
import com.uk.co.chrisjenx.calligraphy.FontSet;

import java.util.ArrayList;

/**
 * One conversation: its messages in bubbles, oldest first, and a compose box that sends SMS.
 */
public class ConversationFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        MediaPicker.MediaPickerListener {
    /**
     * Broadcast after a successful send, only when the host reports a popup conversation;
     * sendMessage limits it to this app's package.
     */
    public static final String ACTION_MESSAGE_SENT = "com.selrorex.onemms.receiver.PopSendStatusReceiver.MESSAGE_SENT";
    /**
     * Loader id for the message cursor; onCreateLoader ignores the id it is given.
     */
    private static final int MESSAGES_LOADER = 1;
    /**
     * Tag used both to add the picker and to find it again in dismissMediaPicker, so both places
     * must use the same value.
     */
    private static final String MEDIA_PICKER_TAG = "media_picker";
    /**
     * Request code that onActivityResult matches before it rebuilds the attachment previews.
     */
    private static final int CHOOSE_ATTACHMENTS_REQUEST = 2;

    /**
     * Callbacks the hosting screen implements. This fragment calls onStartComposeMessage,
     * onConversationMessagesUpdated, isPopConversation, showCameraView and hideCameraView, and it
     * checks for a null host before each call.
     */
    public interface ConversationFragmentHost {
        void onStartComposeMessage();

        void onConversationMetadataUpdated();

        boolean shouldResumeComposeMessage();

        void onFinishCurrentConversation();

        void invalidateActionBar();

        void dismissActionMode();

        ActionMode getActionMode();

        void onConversationMessagesUpdated(int numberOfMessages);

        void onConversationParticipantDataLoaded(int numberOfParticipants);

        boolean isActiveAndFocused();

        void onConversationChangeMaxHeight(boolean isAdd);

        boolean isPopConversation();

        void showCameraView();

        void hideCameraView();

        void onDisplayHeightChanged(int heightDifference);

        void registerImeStateObserver(ImeUtil.ImeStateObserver observer);

        void unregisterImeStateObserver(ImeUtil.ImeStateObserver observer);

        boolean isImeOpen();
    }

    private Context mContext;
    /**
     * Key for the loader URI, the draft store and the attachment chooser extra; when it is null or
     * empty, onActivityCreated loads nothing and marks nothing read.
     */
    private String mConversationId;
    /**
     * Seeds the compose box only when there is no saved instance state.
     */
    private MessageData mDraft;
    private ConversationFragmentHost mHost;
    private ListView mMessages;
    private PlainTextEditText mCompose;
    private MessagesAdapter mAdapter;
    /**
     * Cursor count last reported to the host; it starts at 0, so the first non-empty load reports
     * a change.
     */
    private int mMessageCount;
    private View mEmojiPanel;
    private LinearLayout mAttachmentsView;
    private LinearLayout mEmojiPages;

    /**
     * Stores the application context so the field does not hold the activity; must run before
     * onCreateView.
     */
    public void setConversationInfo(Context context, String conversationId, MessageData draft) {
        mContext = context.getApplicationContext();
        mConversationId = conversationId;
        mDraft = draft;
    }

    public void setHost(ConversationFragmentHost host) {
        mHost = host;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.conversation_fragment, container, false);
        mMessages = (ListView) view.findViewById(R.id.conversation_messages);
        mCompose = (PlainTextEditText) view.findViewById(R.id.compose_message_text);
        ImageButton send = (ImageButton) view.findViewById(R.id.send_message_button);
        send.setImageDrawable(ThemeManager.get().getDrawable("onemmstheme_conv_ic_send"));
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
        ImageButton attach = (ImageButton) view.findViewById(R.id.attach_media_button);
        // getSupportFragmentManager casts the activity to AppCompatActivity, so the attach button
        // is wired only when that cast holds.
        if (getActivity() instanceof AppCompatActivity) {
            attach.setImageDrawable(ThemeManager.get().getDrawable("onemmstheme_conv_ic_attach"));
            attach.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A second tap closes an open picker instead of adding another. The camera
                    // view is hidden while the picker is shown, and dismissMediaPicker shows it
                    // again.
                    if (!dismissMediaPicker()) {
                        MediaPicker picker = new MediaPicker();
                        picker.setMediaPickerListener(ConversationFragment.this);
                        getSupportFragmentManager().beginTransaction()
                                .add(R.id.mediapicker_container, picker, MEDIA_PICKER_TAG).commit();
                        if (mHost != null) {
                            mHost.hideCameraView();
                        }
                    }
                }
            });
        } else {
            // The picker's theme and wallpaper pages need an AppCompat host.
            attach.setVisibility(View.GONE);
        }
        mAttachmentsView = (LinearLayout) view.findViewById(R.id.attachments);
        // A tap on the attachments lets the user choose which of them stay.
        mAttachmentsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On RESULT_OK, onActivityResult rebuilds the previews from the draft for this
                // conversation id.
                startActivityForResult(new Intent(getActivity(), AttachmentChooserActivity.class)
                        .putExtra("conversation_id", mConversationId), CHOOSE_ATTACHMENTS_REQUEST);
            }
        });
        // showAttachments looks up the draft by this id, so it is skipped until there is one.
        if (mConversationId != null) {
            showAttachments();
        }
        mEmojiPanel = view.findViewById(R.id.emoji_panel);
        mEmojiPages = (LinearLayout) view.findViewById(R.id.emoji_pages);
        view.findViewById(R.id.emoji_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEmojiPanel();
            }
        });
        // A restored instance keeps the compose box's saved text rather than resetting it to the
        // draft.
        if (mDraft != null && savedInstanceState == null) {
            mCompose.setText(mDraft.getText());
        }
        // The adapter starts with no cursor; onLoadFinished swaps one in.
        mAdapter = new MessagesAdapter(getActivity());
        mMessages.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // TextUtils.isEmpty covers both null and "". The read marking also runs again whenever the
        // activity is recreated.
        if (!TextUtils.isEmpty(mConversationId)) {
            getLoaderManager().initLoader(MESSAGES_LOADER, null, this);
            MessageStore.markConversationRead(getActivity(), mConversationId);
            MessagingContentProvider.notifyConversationListChanged();
        }
    }

    /**
     * Valid only for an AppCompatActivity host; otherwise the cast throws ClassCastException. Each
     * caller checks the host type or is reached only through a listener set for that case.
     */
    private FragmentManager getSupportFragmentManager() {
        return ((AppCompatActivity) getActivity()).getSupportFragmentManager();
    }

    /** Closes the media picker; false when it wasn't open. */
    public boolean dismissMediaPicker() {
        if (!(getActivity() instanceof AppCompatActivity)) {
            return false;
        }
        android.support.v4.app.Fragment picker = getSupportFragmentManager().findFragmentByTag(MEDIA_PICKER_TAG);
        if (picker == null) {
            return false;
        }
        getSupportFragmentManager().beginTransaction().remove(picker).commit();
        if (mHost != null) {
            mHost.showCameraView();
        }
        return true;
    }

    @Override
    public void onItemsSelected(MessagePartData item, boolean dismissPicker) {
        // The picker's add and remove callbacks edit the shared draft for this conversation and
        // then redraw every preview. dismissPicker lets a single pick close the picker.
        DraftMessageData.get(mConversationId).addAttachment(item);
        showAttachments();
        if (dismissPicker) {
            dismissMediaPicker();
        }
    }

    @Override
    public void onItemUnselected(MessagePartData item) {
        DraftMessageData.get(mConversationId).removeAttachment(item);
        showAttachments();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, such as a cancelled chooser, leaves the previews as they were.
        if (requestCode == CHOOSE_ATTACHMENTS_REQUEST && resultCode == Activity.RESULT_OK) {
            showAttachments();
        }
    }

    @Override
    public void onConfirmItemSelection() {
        dismissMediaPicker();
    }

    /**
     * Rebuilds the row from scratch on each call. All old views are removed, then one square
     * CENTER_CROP image of attachment_preview_size is added per part in draft order, with each
     * bitmap loaded on the calling thread. The row hides when the list is empty.
     */
    private void showAttachments() {
        mAttachmentsView.removeAllViews();
        int size = getResources().getDimensionPixelSize(R.dimen.attachment_preview_size);
        java.util.List<MessagePartData> attachments = DraftMessageData.get(mConversationId).getAttachments();
        for (MessagePartData part : attachments) {
            ImageView preview = new ImageView(getActivity());
            preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
            preview.setImageBitmap(part.loadBitmap(getActivity()));
            mAttachmentsView.addView(preview, new LinearLayout.LayoutParams(size, size));
        }
        mAttachmentsView.setVisibility(attachments.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows the chosen emoji plugin's pages, the recently used first, one grid a page: drawn with
     * the plugin's colour emoji font when it has one, else with its images.
     */
    private void toggleEmojiPanel() {
        if (mEmojiPanel.getVisibility() == View.VISIBLE) {
            mEmojiPanel.setVisibility(View.GONE);
            return;
        }
        // The listener captures this list, so addRecentEmoji updates it in place across clicks
        // while the panel stays open.
        final ArrayList<EmojiPagerData> pages = EmojiThemeManager.loadCurrentEmojiData(getActivity());
        final boolean fontMode = ColorEmojiHelper.get().isSupportColorEmojiFont();
        // In font mode the typeface draws each coding as text. Otherwise the plugin is loaded in
        // image mode so that onLoading can return drawables by URL.
        if (!fontMode) {
            EmojiThemeManager.loadCurrentEmojiFont(getActivity(), EmojiThemeManager.LOAD_EMOJI_IMAGE_MODE);
        }
        HorizontalEmojiPagerView.EmojiPagerListener listener = new HorizontalEmojiPagerView.EmojiPagerListener() {
            @Override
            public void onPagerItemClick(View v, EmojiViewData emoji) {
                // Replaces the selected range, or inserts at the cursor when start equals end,
                // with the emoji's coding.
                mCompose.getText().replace(mCompose.getSelectionStart(), mCompose.getSelectionEnd(), emoji.mCoding);
                boolean newPage = addRecentEmoji(pages, emoji);
                // The Recent grid draws its new order, so that each cell inserts what it shows.
                if (!newPage) {
                    // An existing Recent grid at index 0 is removed before it is rebuilt. A Recent
                    // page that was just created has no grid yet, so its grid is only inserted.
                    mEmojiPages.removeViewAt(0);
                }
                addEmojiPage(pages.get(0), 0, fontMode, this);
            }

            @Override
            public Drawable onLoading(String imgUrl) {
                return EmojiThemeManager.getEmojiDrawableByUrl(imgUrl);
            }
        };
        // Each opening reloads the pages and rebuilds every grid rather than reusing the previous
        // ones.
        mEmojiPages.removeAllViews();
        for (EmojiPagerData page : pages) {
            addEmojiPage(page, -1, fontMode, listener);
        }
        mEmojiPanel.setVisibility(View.VISIBLE);
    }

    /** Shows a page's grid at the index (-1 for last). */
    private void addEmojiPage(EmojiPagerData page, int index, boolean fontMode, HorizontalEmojiPagerView.EmojiPagerListener listener) {
        int height = getResources().getDimensionPixelSize(R.dimen.emoji_panel_height);
        HorizontalEmojiPagerView pager = new HorizontalEmojiPagerView(getActivity());
        pager.setItemLayoutMode(fontMode ? 1 : 0);
        pager.setTextLayoutModeTypeface(EmojiThemeManager.getCurrentEmojiFont());
        pager.setEmojiPagerListener(listener);
        // Index -1 appends the grid and index 0 puts it in front. The pager is attached before
        // setEmojiPagerView fills it.
        mEmojiPages.addView(pager, index, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height));
        pager.setEmojiPagerView(page, height, 0, 4, null);
    }

    /**
     * Moves the emoji to the front of the recent list, which keeps at most the recent count; true
     * when the Recent page is new.
     */
    private boolean addRecentEmoji(ArrayList<EmojiPagerData> pages, EmojiViewData emoji) {
        // The Recent page is recognised only by index 0 having a title equal to hev_recent.
        boolean newPage = pages.isEmpty() || !getString(R.string.hev_recent).equals(pages.get(0).mTitle);
        if (newPage) {
            EmojiPagerData page = new EmojiPagerData();
            page.mTitle = getString(R.string.hev_recent);
            pages.add(0, page);
        }
        ArrayList<EmojiViewData> recent = new ArrayList<EmojiViewData>();
        recent.add(emoji);
        // The list is rebuilt with the picked emoji first and older entries after it, minus any
        // equal coding, up to the recent count. For example, with a count of 3 and a list [B, A,
        // C], picking A gives [A, B, C], and picking D gives [D, B, A].
        for (EmojiViewData old : pages.get(0).mViewDatas) {
            if (recent.size() < EmojiThemeManager.getRecentCount() && !TextUtils.equals(old.mCoding, emoji.mCoding)) {
                recent.add(old);
            }
        }
        pages.get(0).mViewDatas = recent;
        // The new order is written out on every pick.
        EmojiDataFactory.saveRecentJsonFile(getActivity(), recent);
        return newPage;
    }

    /** Draws the shown messages again in the current theme. */
    public void onApplyTheme() {
        // Null until onCreateView has run.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void sendMessage() {
        String text = mCompose.getText().toString();
        // Whitespace-only text is not sent, but non-blank text is sent untrimmed.
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        if (mHost != null) {
            // The host is told before the send, whatever its outcome.
            mHost.onStartComposeMessage();
        }
        // On success the box is cleared. On failure the text stays in the box and a toast shows.
        if (SmsSender.sendMessage(getActivity(), mConversationId, text)) {
            mCompose.setText("");
            if (mHost != null && mHost.isPopConversation()) {
                Intent sent = new Intent(ACTION_MESSAGE_SENT);
                sent.setPackage(getActivity().getPackageName());
                getActivity().sendBroadcast(sent);
            }
        } else {
            Toast.makeText(getActivity(), R.string.send_message_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Back is not consumed here: the keyboard closes by itself.
     */
    public boolean onBackPressed() {
        return false;
    }

    public void hideAllComposeInputs() {
        if (mCompose != null) {
            // Null before onCreateView.
            ImeUtil.get().hideImeKeyboard(getActivity(), mCompose);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // bindView reads columns by position, text at 1 and type at 2, so the projection order
        // must stay. Sorting on _id after the timestamp fixes the order of messages that share a
        // timestamp.
        return new CursorLoader(getActivity(), MessagingContentProvider.buildConversationMessagesUri(mConversationId),
                new String[] {"_id", "text", "type", "received_timestamp"}, null, null, "received_timestamp ASC, _id ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // CursorAdapter.swapCursor leaves the old cursor open for the loader, which owns it.
        mAdapter.swapCursor(data);
        if (data != null) {
            // The sort is ascending, so the last row is the newest message.
            mMessages.setSelection(data.getCount() - 1);
            // The host is called only when the count changes, with the previous count. For
            // example, reloads of 5 then 5 make no call, and 5 then 6 calls it with 5 and stores
            // 6.
            if (mHost != null && data.getCount() != mMessageCount) {
                int oldCount = mMessageCount;
                mMessageCount = data.getCount();
                mHost.onConversationMessagesUpdated(oldCount);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference when the loader's cursor is about to go away.
        mAdapter.swapCursor(null);
    }

    /** A message as a bubble: received ones on the left, sent ones on the right. */
    private static class MessagesAdapter extends CursorAdapter {
        MessagesAdapter(Context context) {
            super(context, null, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.conversation_message_item, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Column 2 is the message type; any type other than TYPE_RECEIVED is drawn as a sent
            // bubble.
            boolean incoming = cursor.getInt(2) == MessageStore.TYPE_RECEIVED;
            TextView text = (TextView) view.findViewById(R.id.message_text);
            text.setText(cursor.getString(1));
            text.setTypeface(FontSet.get().getFont("bubble_font"));
            ThemeManager theme = ThemeManager.get();
            text.setBackgroundDrawable(theme.getDrawableWithState(incoming ? "onemmstheme_conv_in_bubble" : "onemmstheme_conv_out_bubble"));
            int textColor = theme.getColor(incoming ? "onemmstheme_conv_in_text_color" : "onemmstheme_conv_list_title_text_color");
            // 0 is treated as no theme colour, so the layout's own colour stays.
            if (textColor != 0) {
                text.setTextColor(textColor);
            }
            ((FrameLayout.LayoutParams) text.getLayoutParams()).gravity = incoming ? Gravity.START : Gravity.END;
        }
    }
}
