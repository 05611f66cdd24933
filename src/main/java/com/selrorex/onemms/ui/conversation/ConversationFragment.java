package com.selrorex.onemms.ui.conversation;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrorex.onemms.code.R;
import com.selrorex.onemms.datamodel.MessageStore;
import com.selrorex.onemms.datamodel.MessagingContentProvider;
import com.selrorex.onemms.datamodel.data.MessageData;
import com.selrorex.onemms.sms.SmsSender;
import com.selrorex.onemms.theme.data.ThemeManager;
import com.selrorex.onemms.ui.PlainTextEditText;
import com.selrorex.onemms.util.ImeUtil;
import com.uk.co.chrisjenx.calligraphy.FontSet;

/**
 * One conversation: its messages in bubbles, oldest first, and a compose box that sends SMS.
 */
public class ConversationFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    public static final String ACTION_MESSAGE_SENT = "com.selrorex.onemms.receiver.PopSendStatusReceiver.MESSAGE_SENT";
    private static final int MESSAGES_LOADER = 1;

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

        void onConversationchangMaxHeight(boolean isAdd);

        boolean isPopConversation();

        void showCameraView();

        void hideCameraView();

        void onDisplayHeightChanged(int heightDifference);

        void registerImeStateObserver(ImeUtil.ImeStateObserver observer);

        void unregisterImeStateObserver(ImeUtil.ImeStateObserver observer);

        boolean isImeOpen();
    }

    private Context mContext;
    private String mConversationId;
    private MessageData mDraft;
    private ConversationFragmentHost mHost;
    private ListView mMessages;
    private PlainTextEditText mCompose;
    private MessagesAdapter mAdapter;
    private int mMessageCount;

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
        if (mDraft != null && savedInstanceState == null) {
            mCompose.setText(mDraft.getText());
        }
        mAdapter = new MessagesAdapter(getActivity());
        mMessages.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!TextUtils.isEmpty(mConversationId)) {
            getLoaderManager().initLoader(MESSAGES_LOADER, null, this);
            MessageStore.markConversationRead(getActivity(), mConversationId);
            MessagingContentProvider.notifyConversationListChanged();
        }
    }

    private void sendMessage() {
        String text = mCompose.getText().toString();
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        if (mHost != null) {
            mHost.onStartComposeMessage();
        }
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
            ImeUtil.get().hideImeKeyboard(getActivity(), mCompose);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), MessagingContentProvider.buildConversationMessagesUri(mConversationId),
                new String[] {"_id", "text", "type", "received_timestamp"}, null, null, "received_timestamp ASC, _id ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.swapCursor(data);
        if (data != null) {
            mMessages.setSelection(data.getCount() - 1);
            if (mHost != null && data.getCount() != mMessageCount) {
                int oldCount = mMessageCount;
                mMessageCount = data.getCount();
                mHost.onConversationMessagesUpdated(oldCount);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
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
            boolean incoming = cursor.getInt(2) == MessageStore.TYPE_RECEIVED;
            TextView text = (TextView) view.findViewById(R.id.message_text);
            text.setText(cursor.getString(1));
            text.setTypeface(FontSet.get().getFont("bubble_font"));
            ThemeManager theme = ThemeManager.get();
            text.setBackgroundDrawable(theme.getDrawableWithState(incoming ? "onemmstheme_conv_in_bubble" : "onemmstheme_conv_out_bubble"));
            int textColor = theme.getColor(incoming ? "onemmstheme_conv_in_text_color" : "onemmstheme_conv_list_title_text_color");
            if (textColor != 0) {
                text.setTextColor(textColor);
            }
            ((FrameLayout.LayoutParams) text.getLayoutParams()).gravity = incoming ? Gravity.START : Gravity.END;
        }
    }
}
