/*
 * Builds an explicit intent for each screen and starts it through one helper. The helper adds the
 * new-task flag when the context is not an activity, which Android requires when starting from an
 * application or service context. The dial request adds the same flag itself and goes to the
 * system dialer through AppUtils.startActivitySafely.
 */
package com.selrorex.onemms.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;

import com.lantavel.common.utilsmodule.AppUtils;
import com.selrorex.onemms.datamodel.data.MessageData;
import com.selrorex.onemms.theme.ui.CustomizeLookActivity;
import com.selrorex.onemms.theme.ui.ThemeActivity;
import com.selrorex.onemms.ui.appsettings.NotificationSettingsActivity;
import com.selrorex.onemms.ui.conversation.ConversationActivity;
import com.selrorex.onemms.ui.conversationlist.ConversationListActivity;

public class UIIntentsImpl extends UIIntents {

    private static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void launchConversationListActivity(Context context) {
        // Clear-top with single-top returns to a list screen already in the task. It closes the
        // screens above the list and reuses it instead of stacking a second one.
        startActivity(context, new Intent(context, ConversationListActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    @Override
    public void launchPermissionCheckActivity(Context context) {
        startActivity(context, new Intent(context, PermissionCheckActivity.class));
    }

    @Override
    public void launchConversationActivity(Context context, String conversationId, MessageData draft) {
        Intent intent = new Intent(context, ConversationActivity.class)
                .putExtra(ConversationActivity.EXTRA_CONVERSATION_ID, conversationId);
        // The draft extra is put only when there is a draft, so the conversation screen reads null
        // otherwise.
        if (draft != null) {
            intent.putExtra(ConversationActivity.EXTRA_DRAFT_DATA, draft);
        }
        startActivity(context, intent);
    }

    /**
     * Opens the dialer with the number; the tap's position is not needed for it.
     */
    @Override
    public void launchPhoneCallActivity(Context context, String phoneNumber, Point clickPosition) {
        // The number is URI-encoded so characters such as '#' keep their meaning in the tel: URI.
        // ACTION_DIAL only fills in the dialer and places no call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(phoneNumber)));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        AppUtils.startActivitySafely(context, intent);
    }

    @Override
    public void launchThemeActivity(Context context) {
        startActivity(context, new Intent(context, ThemeActivity.class));
    }

    @Override
    public void launchSettingsActivity(Context context) {
        startActivity(context, new Intent(context, NotificationSettingsActivity.class));
    }

    @Override
    public void launchCustomizeActivity(Context context) {
        startActivity(context, new Intent(context, CustomizeLookActivity.class));
    }
}
