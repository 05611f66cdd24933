/*
 * Tests the conversation list flow: first-run permission and default-SMS setup, import of messages
 * already on the phone, reminders, an empty list, selection actions, the search row, and sharing
 * text into a conversation. setUp installs a test SMS store and adds three phone messages at times
 * 1000, 2000 and 3000, which the list shows newest first as 5553, 5552, 5551. rows lays out the
 * RecyclerView and returns each conversation row as name:snippet. row picks a conversation row
 * past the search row. Tests that skip the permission screen make the app the default SMS app and
 * call onRequiredPermissionsAcquired themselves before starting the list.
 */
package com.selrorex.onemms.ui.conversationlist;

import static com.selrorex.onemms.datamodel.SmsTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Telephony;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selrorex.onemms.code.R;
import com.selrorex.onemms.datamodel.SmsTestSupport;
import com.selrorex.onemms.datamodel.data.MessageData;
import com.selrorex.onemms.ui.PermissionCheckActivity;
import com.selrorex.onemms.ui.conversation.ConversationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelephony;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConversationListActivityTest {
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        SmsTestSupport.installSmsStore();
        // The timestamps 1000, 2000 and 3000 fix the order. The third message is a sent one, yet
        // its conversation is still listed with its body as the snippet.
        SmsTestSupport.addPhoneSms(mApp, "5551", "first", 1000, Telephony.Sms.MESSAGE_TYPE_INBOX);
        SmsTestSupport.addPhoneSms(mApp, "5552", "second", 2000, Telephony.Sms.MESSAGE_TYPE_INBOX);
        SmsTestSupport.addPhoneSms(mApp, "5553", "third", 3000, Telephony.Sms.MESSAGE_TYPE_SENT);
    }

    private ConversationListActivity startList() {
        // setup creates, starts and resumes the list, and settle runs before returning so callers
        // read the loaded rows.
        ConversationListActivity activity = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
        settle();
        return activity;
    }

    private static List<String> rows(ConversationListActivity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(android.R.id.list);
        // A RecyclerView creates item views only when measured and laid out, so the list is sized
        // to 480x800. Only rows that fit in that height become children and get counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only ConversationListItemView children are read, so the search row and any other
            // view types are left out. Each entry is the name, a colon, then the snippet, for
            // example 5553:third.
            if (row instanceof ConversationListItemView) {
                rows.add(((TextView) row.findViewById(R.id.conversation_name)).getText() + ":"
                        + ((TextView) row.findViewById(R.id.conversation_snippet)).getText());
            }
        }
        return rows;
    }

    /** The index-th conversation row, after the search row of the default (iOS-style) theme. */
    private static ConversationListItemView row(ConversationListActivity activity, int index) {
        rows(activity);
        // rows is called for its layout side effect. After that, index 0 maps to child 1.
        return (ConversationListItemView) ((RecyclerView) activity.findViewById(android.R.id.list)).getChildAt(index + 1);
    }

    @Test
    public void aNewUserGrantsThePermissionsAndLandsOnTheImportedList() {
        ConversationListActivity gate = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
        // Without the default SMS role and the permissions, the list starts
        // PermissionCheckActivity instead of showing conversations.
        Intent check = shadowOf(gate).getNextStartedActivity();
        assertEquals(PermissionCheckActivity.class.getName(), check.getComponent().getClassName());

        PermissionCheckActivity permissions = Robolectric.buildActivity(PermissionCheckActivity.class, check).setup().get();
        permissions.findViewById(R.id.next).performClick();
        // The first Next tap asks to change the default SMS app via ACTION_CHANGE_DEFAULT.
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, shadowOf(permissions).getNextStartedActivity().getAction());
        // The user makes it the default SMS app, then taps Next again and allows the permissions.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(mApp.getPackageName());
        permissions.findViewById(R.id.next).performClick();
        String[] asked = shadowOf(permissions).getLastRequestedPermission().requestedPermissions;
        shadowOf(mApp).grantPermissions(asked);
        // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // requested permission is reported as granted.
        int[] granted = new int[asked.length];
        permissions.onRequestPermissionsResult(1, asked, granted);
        settle();
        assertEquals(ConversationListActivity.class.getName(),
                shadowOf(permissions).getNextStartedActivity().getComponent().getClassName());
        // The list started afterwards shows the phone messages added in setUp, newest first.
        assertEquals("[5553:third, 5552:second, 5551:first]", rows(startList()).toString());
    }

    @Test
    public void permissionsGrantedInSettingsImportTheList() {
        ActivityController<PermissionCheckActivity> check = Robolectric.buildActivity(PermissionCheckActivity.class).setup();
        // Tapping settings leaves the screen, and the app becomes the default while the screen is
        // stopped. On restart and resume, the screen moves on to the list.
        check.get().findViewById(R.id.settings).performClick();
        check.pause().stop();
        SmsTestSupport.makeDefaultSmsApp(mApp);
        check.restart().resume();
        settle();
        assertEquals(ConversationListActivity.class.getName(),
                shadowOf(check.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals("[5553:third, 5552:second, 5551:first]", rows(startList()).toString());
    }

    @Test
    public void onlyTheRegistrationReminderOffersDismiss() throws Exception {
        SmsTestSupport.makeDefaultSmsApp(mApp);
        shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName()).lastUpdateTime =
                System.currentTimeMillis() - 85L * 24 * 60 * 60 * 1000;
        ConversationListActivity outdated = startList();
        assertEquals(mApp.getString(R.string.reminder_outdated_build_title),
                ((TextView) outdated.findViewById(R.id.reminder_title)).getText().toString());
        assertEquals(View.GONE, outdated.findViewById(R.id.reminder_dismiss).getVisibility());

        // With a fresh build time, the push registration reminder shows instead, and its dismiss
        // button hides the whole reminder view.
        shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName()).lastUpdateTime =
                System.currentTimeMillis();
        ConversationListActivity list = startList();
        assertEquals(mApp.getString(R.string.reminder_push_registration_title),
                ((TextView) list.findViewById(R.id.reminder_title)).getText().toString());
        list.findViewById(R.id.reminder_dismiss).performClick();
        settle();
        assertEquals(View.GONE, list.findViewById(R.id.reminder_view).getVisibility());
    }

    @Test
    public void anEmptyListSaysSoAndATapOpensTheConversation() {
        // The store is installed again after setUp filled it. The list is then expected to start
        // empty, with the empty hint and the no-conversations view shown.
        SmsTestSupport.installSmsStore();
        SmsTestSupport.makeDefaultSmsApp(mApp);
        com.selrorex.onemms.Factory.get().onRequiredPermissionsAcquired();
        settle();
        ConversationListActivity empty = startList();
        assertEquals(mApp.getString(R.string.conversation_list_empty_text),
                ((TextView) empty.findViewById(R.id.empty_text_hint)).getText().toString());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.no_conversations_view).getVisibility());

        SmsTestSupport.addPhoneSms(mApp, "5559", "late", 5000, Telephony.Sms.MESSAGE_TYPE_INBOX);
        // A message delivered through the receiver adds its conversation to the list already on
        // screen. Its snippet is the delivered text hi, not the phone row's text late.
        new com.selrorex.onemms.sms.SmsDeliverReceiver().onReceive(mApp, SmsTestSupport.deliverIntent("5559", "hi"));
        settle();
        assertEquals("[5559:hi]", rows(empty).toString());
        row(empty, 0).performClick();
        Intent open = shadowOf(empty).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), open.getComponent().getClassName());
        // Tapping the row opens ConversationActivity with a non-null conversation id extra.
        assertTrue(open.getStringExtra(ConversationActivity.EXTRA_CONVERSATION_ID) != null);
    }

    @Test
    public void aLongPressSelectsThenPrivatizeAndDeleteMoveOrRemoveIt() {
        SmsTestSupport.makeDefaultSmsApp(mApp);
        com.selrorex.onemms.Factory.get().onRequiredPermissionsAcquired();
        settle();
        ConversationListActivity list = startList();
        // A long press on the first row, 5553, enters selection mode, and privatizing that row
        // removes it from this list.
        row(list, 0).performLongClick();
        assertTrue(list.isSelectionMode());
        clickSelectionAction(list, R.id.action_privatize);
        settle();
        assertEquals("[5552:second, 5551:first]", rows(list).toString());

        row(list, 1).performLongClick();
        // Row 1 is now 5551. Delete removes it only after the confirmation dialog's positive
        // button is clicked.
        clickSelectionAction(list, R.id.action_delete);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("[5552:second]", rows(list).toString());
    }

    @Test
    public void theDefaultThemesSearchRowKeepsTheConversationsThatMatchUntilBlueHidesIt() {
        SmsTestSupport.makeDefaultSmsApp(mApp);
        com.selrorex.onemms.Factory.get().onRequiredPermissionsAcquired();
        settle();
        ConversationListActivity list = startList();
        rows(list);
        View search = ((RecyclerView) list.findViewById(android.R.id.list)).getChildAt(0);
        TextView query = (TextView) search.findViewById(R.id.search_view);
        // ECO keeps only 5552:second, whose snippet contains eco in lower case. No other name or
        // snippet contains it.
        query.setText("ECO");
        settle();
        assertEquals("[5552:second]", rows(list).toString());
        search.findViewById(R.id.search_view_clean).performClick();
        settle();
        assertEquals("[5553:third, 5552:second, 5551:first]", rows(list).toString());
        // A query with no match leaves no rows and shows the no-conversations view.
        query.setText("zzz");
        settle();
        assertEquals("[]", rows(list).toString());
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_conversations_view).getVisibility());

        // Blue, chosen on the theme screen, has no search row.
        query.setText("");
        settle();
        com.selrorex.onemms.theme.ui.ThemeActivity themes = Robolectric.buildActivity(
                com.selrorex.onemms.theme.ui.ThemeActivity.class).setup().get();
        settle();
        android.widget.GridView local = (android.widget.GridView) themes.findViewById(R.id.sms_local_theme_gridview);
        // Each theme cell is built from the adapter, and the one named Blue is clicked at its
        // position.
        for (int i = 0; i < local.getAdapter().getCount(); i++) {
            View theme = local.getAdapter().getView(i, null, local);
            if ("Blue".equals(((TextView) theme.findViewById(R.id.sms_theme_name)).getText().toString())) {
                local.performItemClick(theme, i, i);
            }
        }
        settle();
        assertEquals("[5553:third, 5552:second, 5551:first]", rows(list).toString());
        // Under Blue the list holds exactly the three conversation rows, with no search row.
        assertEquals(3, ((RecyclerView) list.findViewById(android.R.id.list)).getChildCount());
    }

    private static void clickSelectionAction(ConversationListActivity activity, int id) {
        // The selection actions are found on the window's decor view. The decor is measured and
        // laid out at 480x800 first, so those views have a size when clicked.
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        decor.findViewById(id).performClick();
    }

    @Test
    public void sharedTextGoesThroughSetUpThenOpensTheChosenConversationWithItAsDraft() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "look at this");
        ShareIntentActivity share = Robolectric.buildActivity(ShareIntentActivity.class, send).setup().get();
        // Shared text first sends the user through PermissionCheckActivity, started for a result.
        Intent check = shadowOf(share).getNextStartedActivityForResult().intent;
        assertEquals(PermissionCheckActivity.class.getName(), check.getComponent().getClassName());
        SmsTestSupport.makeDefaultSmsApp(mApp);
        ActivityController<PermissionCheckActivity> permissions = Robolectric.buildActivity(PermissionCheckActivity.class, check);
        // The calling activity is set before setup. Since the app is already the default here, the
        // permission screen finishes with RESULT_OK for the share screen.
        shadowOf(permissions.get()).setCallingActivity(share.getComponentName());
        permissions.setup();
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(permissions.get()).getResultCode());
        // The result is handed to the share screen by hand, because Robolectric does not route one
        // activity's result to another.
        shadowOf(share).receiveResult(check, android.app.Activity.RESULT_OK, null);
        settle();
        RecyclerView list = (RecyclerView) share.findViewById(android.R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Child 1 is tapped. The intent it starts carries the shared text as draft MessageData,
        // and the share screen finishes.
        list.getChildAt(1).performClick();
        Intent open = shadowOf(share).getNextStartedActivity();
        MessageData draft = open.getParcelableExtra(ConversationActivity.EXTRA_DRAFT_DATA);
        assertEquals("look at this", draft.getText());
        assertTrue(share.isFinishing());
    }
}
