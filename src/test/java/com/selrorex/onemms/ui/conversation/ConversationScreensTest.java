/*
 * Exercises the conversation screen and the new-message popup through real receivers and views
 * under Robolectric. Before each test, setUp installs a test SMS store and makes the app the
 * default SMS app. The receive helper runs the SMS deliver receiver directly and returns the popup
 * intent it starts. The send helper types into the compose box, taps send and settles. The tests
 * cover replying in a conversation, opening one from another app's smsto intent, the camera
 * preview under the media picker, the emoji panel with its Recent page, and the popup's paging,
 * dialing, replying and recreation.
 */
package com.selrorex.onemms.ui.conversation;

import static com.selrorex.onemms.datamodel.SmsTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lantavel.common.hev.data.EmojiPagerData;
import com.lantavel.common.hev.data.EmojiThemeManager;
import com.lantavel.common.hev.data.EmojiViewData;
import com.lantavel.common.uimodule.coolviewpager.CoolViewPager;
import com.selrorex.onemms.code.R;
import com.selrorex.onemms.datamodel.SmsTestSupport;
import com.selrorex.onemms.sms.SmsDeliverReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSmsManager;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConversationScreensTest {
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        SmsTestSupport.installSmsStore();
        SmsTestSupport.makeDefaultSmsApp(mApp);
    }

    /** An SMS arrives; returns the intent that opens the popup for it. */
    private Intent receive(String address, String text) {
        new SmsDeliverReceiver().onReceive(mApp, SmsTestSupport.deliverIntent(address, text));
        // The receiver must launch the popup right away, so the next activity started on the
        // application has to be ConversationPopupActivity. Its intent is returned so callers can
        // build a popup or pass it to onNewIntent.
        Intent popup = shadowOf(mApp).getNextStartedActivity();
        assertEquals(ConversationPopupActivity.class.getName(), popup.getComponent().getClassName());
        return popup;
    }

    private static void send(android.app.Activity activity, String text) {
        ((TextView) activity.findViewById(R.id.compose_message_text)).setText(text);
        activity.findViewById(R.id.send_message_button).performClick();
        // settle runs after the click so that the assertions which follow see the outcome of the
        // send.
        settle();
    }

    @Test
    public void aConversationShowsItsMessagesAndSendsAReply() {
        ConversationActivity activity = SmsTestSupport.openConversation(mApp, "+15550001", "Hello there");
        ListView messages = (ListView) activity.findViewById(R.id.conversation_messages);
        assertEquals(1, messages.getAdapter().getCount());
        assertEquals("+15550001", activity.getTitle().toString());

        // Text made only of spaces must not be sent, so the message count stays at 1.
        send(activity, "   ");
        assertEquals(1, messages.getAdapter().getCount());
        send(activity, "On my way");
        // The reply goes out through the default SmsManager, whose shadow records the last text's
        // destination and body. The list then grows from 1 to 2 and the compose box is emptied.
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("+15550001", sent.getDestinationAddress());
        assertEquals("On my way", sent.getText());
        assertEquals(2, messages.getAdapter().getCount());
        assertEquals("", ((TextView) activity.findViewById(R.id.compose_message_text)).getText().toString());
        // Analytics events are read back from the GATracker log tag. The whole log text doubles as
        // the failure message, so a missing recv_sms or send_sms event shows what was actually
        // logged.
        String hits = ShadowLog.getLogsForTag("GATracker").toString();
        assertTrue(hits, hits.contains("recv_sms") && hits.contains("send_sms"));
    }

    @Test
    public void anotherAppsSmsToOpensTheNumbersConversationWithItsBody() {
        // The smsto: URI carries the number and the sms_body extra carries the draft. The activity
        // must stay open, use the number as its title and prefill the compose box with See you.
        ConversationActivity activity = Robolectric.buildActivity(ConversationActivity.class,
                new Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("smsto:5554443333")).putExtra("sms_body", "See you")).setup().get();
        assertFalse(activity.isFinishing());
        assertEquals("5554443333", activity.getTitle().toString());
        assertEquals("See you", ((TextView) activity.findViewById(R.id.compose_message_text)).getText().toString());
        send(activity, "See you");
        assertEquals("5554443333", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
    }

    @Test
    public void theSeeThroughCameraIsAskedForAndStopsUnderTheMediaPicker() {
        android.content.pm.PackageInfo companion = new android.content.pm.PackageInfo();
        companion.packageName = "com.message.tranwallpaper.custom";
        // Installing the companion package and turning on bg_switch_key is the setup under which
        // opening a conversation requests the CAMERA permission. No toast may have appeared at
        // this point.
        shadowOf(mApp.getPackageManager()).installPackage(companion);
        mApp.getSharedPreferences("bugle", 0).edit().putBoolean(mApp.getString(R.string.bg_switch_key), true).commit();
        ConversationActivity activity = SmsTestSupport.openConversation(mApp, "+15550004", "Hi");
        assertEquals(android.Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(null, org.robolectric.shadows.ShadowToast.getLatestToast());

        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        // A camera at index 0 is registered and the permission granted before the result is
        // delivered. The grant value 0 is PackageManager.PERMISSION_GRANTED, and it leads to a
        // visible preview.
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
        shadowOf(mApp).grantPermissions(android.Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(100, new String[] {android.Manifest.permission.CAMERA}, new int[] {0});
        settle();
        View camera = activity.findViewById(R.id.camera_preview_layout);
        assertEquals(View.VISIBLE, camera.getVisibility());
        // Opening the media picker hides the preview, and backing out of the picker shows it
        // again.
        activity.findViewById(R.id.attach_media_button).performClick();
        settle();
        assertEquals(View.GONE, camera.getVisibility());
        activity.onBackPressed();
        settle();
        assertEquals(View.VISIBLE, camera.getVisibility());

        // Leaving while the camera is still being opened.
        ActivityController<ConversationActivity> leaving = Robolectric.buildActivity(ConversationActivity.class,
                activity.getIntent()).create().start().resume();
        // settle runs only after destroy, so whatever the activity queued during resume completes
        // after it is gone. The check is that this still produces no toast.
        leaving.pause().stop().destroy();
        settle();
        assertEquals(null, org.robolectric.shadows.ShadowToast.getLatestToast());
    }

    @Test
    public void theEmojiPanelInsertsATappedEmojiAndListsItUnderRecent() {
        ConversationActivity activity = SmsTestSupport.openConversation(mApp, "+15550002", "Hi");
        // The first emoji of the first page is read before the panel opens, while no Recent page
        // exists yet.
        EmojiViewData first = EmojiThemeManager.loadCurrentEmojiData(mApp).get(0).mViewDatas.get(0);
        activity.findViewById(R.id.emoji_button).performClick();
        ViewGroup pages = (ViewGroup) activity.findViewById(R.id.emoji_pages);
        int categories = pages.getChildCount();
        View decor = activity.getWindow().getDecorView();
        // A RecyclerView creates item views only after measure and layout, so the window is sized
        // to 480x800 here. Without this, getChildAt would find no cells. The same step is repeated
        // after each tap because the set of pages changes.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        RecyclerView grid = (RecyclerView) pages.getChildAt(0).findViewById(R.id.hev_pager_grid_view);
        grid.getChildAt(0).findViewById(R.id.hev_emoji_item).performClick();
        assertEquals(first.mCoding, ((TextView) activity.findViewById(R.id.compose_message_text)).getText().toString());

        // After one tap, the emoji data starts with a Recent page holding that emoji and the pager
        // gains one page. The original first category therefore moves to index 1.
        EmojiPagerData recent = EmojiThemeManager.loadCurrentEmojiData(mApp).get(0);
        assertEquals(mApp.getString(R.string.hev_recent), recent.mTitle);
        assertEquals(first.mCoding, recent.mViewDatas.get(0).mCoding);
        assertEquals(categories + 1, pages.getChildCount());

        // A second emoji goes first under Recent, and each Recent cell inserts the emoji it shows.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        ((RecyclerView) pages.getChildAt(1).findViewById(R.id.hev_pager_grid_view)).getChildAt(1)
                .findViewById(R.id.hev_emoji_item).performClick();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        TextView compose = (TextView) activity.findViewById(R.id.compose_message_text);
        RecyclerView recentGrid = (RecyclerView) pages.getChildAt(0).findViewById(R.id.hev_pager_grid_view);
        for (int cell = 0; cell < 2; cell++) {
            // The compose box is cleared before each tap, so its text must equal exactly the one
            // emoji the cell inserted.
            compose.setText("");
            TextView shown = (TextView) recentGrid.getChildAt(cell).findViewById(R.id.hev_emoji_item);
            shown.performClick();
            assertEquals(shown.getText().toString(), compose.getText().toString());
        }
    }

    @Test
    public void thePopupPagesNewMessagesDialsRepliesAndSurvivesRecreation() {
        // setup runs the full create-to-resume lifecycle on the intent that receive returned for
        // the first message.
        ActivityController<ConversationPopupActivity> controller =
                Robolectric.buildActivity(ConversationPopupActivity.class, receive("+15550001", "First")).setup();
        ConversationPopupActivity popup = controller.get();
        assertEquals("+15550001", ((TextView) popup.findViewById(R.id.conversation_name)).getText().toString());
        // No ad loads, so the banner under the popup stays empty.
        assertEquals(0, ((ViewGroup) popup.findViewById(R.id.conversation_ads_banner_view)).getChildCount());

        // A later message reaches the running popup through onNewIntent. It adds a page, and the
        // header switches to the newest sender.
        popup.onNewIntent(receive("+15550002", "Second"));
        CoolViewPager pager = (CoolViewPager) popup.findViewById(R.id.conversation_content_view_page);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("+15550002", ((TextView) popup.findViewById(R.id.conversation_name)).getText().toString());

        // After recreate the controller holds a new activity instance, so the popup and pager are
        // fetched again, and both pages must survive.
        controller.recreate();
        popup = controller.get();
        pager = (CoolViewPager) popup.findViewById(R.id.conversation_content_view_page);
        assertEquals(2, pager.getAdapter().getCount());

        // The telephony shadow is made voice capable before the dial button is tapped. The
        // expected URI is tel:%2B15550002 because the plus sign of +15550002 is percent-encoded as
        // %2B.
        shadowOf((TelephonyManager) mApp.getSystemService(TelephonyManager.class)).setVoiceCapable(true);
        popup.findViewById(R.id.dial_number_view).performClick();
        Intent dial = shadowOf(popup).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:%2B15550002", dial.getDataString());

        // Reply to the newest page: a message that comes in meanwhile leaves the call on it; after
        // the send, its page is gone and the others remain.
        popup.findViewById(R.id.reply_conversation).performClick();
        settle();
        // A third message arrives while the reply is open, so the pager now holds three pages. The
        // dial button still targets +15550002, the page being replied to.
        popup.onNewIntent(receive("+15550003", "Third"));
        popup.findViewById(R.id.dial_number_view).performClick();
        assertEquals("tel:%2B15550002", shadowOf(popup).getNextStartedActivity().getDataString());
        send(popup, "Thanks");
        assertEquals("Thanks", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        // After sending, the app starts an activity whose intent carries
        // conversation_send_message_success set to true. Passing it back through onNewIntent
        // removes the replied page, leaving 3 − 1 = 2 pages.
        Intent sent = shadowOf(mApp).getNextStartedActivity();
        assertTrue(sent.getBooleanExtra("conversation_send_message_success", false));
        popup.onNewIntent(sent);
        assertEquals(2, pager.getAdapter().getCount());
        assertFalse(popup.isFinishing());

        // The close button finishes the popup.
        popup.findViewById(R.id.close_conversation).performClick();
        assertTrue(popup.isFinishing());
    }
}
