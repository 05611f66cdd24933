/*
 * Reopens the conversation popup with a flag saying the reply went out.
 */
package com.selrorex.onemms.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selrorex.onemms.ui.conversation.ConversationPopupActivity;

/**
 * Tells the popup that its reply was sent.
 */
public class PopSendStatusReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent popup = new Intent(context, ConversationPopupActivity.class);
        // NEW_TASK is needed to start an activity from a receiver. SINGLE_TOP hands the intent to
        // a popup already on top instead of stacking another.
        popup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        popup.putExtra("conversation_send_message_success", true);
        context.startActivity(popup);
    }
}
