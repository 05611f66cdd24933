/*
 * Tests the private box: the PIN screen's layout, setting, checking and changing a PIN, and the
 * box list, which moves conversations back out, clears them and locks again. pinScreen builds
 * PasswordSettingAcivity with the mIsSetPass and isExitPass extras, and type taps digits on its
 * keypad grid. savedPin reads the stored PIN from the private_box_password_file preferences and
 * gives an empty string when none is stored. archived counts conversations by archive_status
 * through the messaging content provider.
 */
package com.selrorex.onemms.ui.conversationlist;

import static com.selrorex.onemms.datamodel.SmsTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.selrorex.onemms.code.R;
import com.selrorex.onemms.datamodel.MessagingContentProvider;
import com.selrorex.onemms.datamodel.SmsTestSupport;
import com.selrorex.onemms.datamodel.action.UpdateConversationArchiveStatusAction;
import com.selrorex.onemms.sms.SmsDeliverReceiver;
import com.selrorex.onemms.theme.ui.PasswordSettingAcivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrivateBoxTest {
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        SmsTestSupport.installSmsStore();
        SmsTestSupport.makeDefaultSmsApp(mApp);
    }

    private static PasswordSettingAcivity pinScreen(boolean setPin, boolean askExisting) {
        // mIsSetPass alone sets a new PIN, and isExitPass alone asks for the existing one. With
        // both set, the screen changes the PIN after asking for the old one.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PasswordSettingAcivity.class)
                .putExtra("mIsSetPass", setPin).putExtra("isExitPass", askExisting);
        return Robolectric.buildActivity(PasswordSettingAcivity.class, intent).setup().get();
    }

    /** Types the digits on the keypad, then lets a shake run to its end. */
    private static void type(PasswordSettingAcivity screen, String digits) {
        GridView keypad = (GridView) screen.findViewById(R.id.numbers_gv);
        for (char digit : digits.toCharArray()) {
            // Keys 1 to 9 sit at positions 0 to 8 and the 0 key at position 10, so '1' maps to 0,
            // '9' to 8 and '0' to 10. Position 9 is never tapped.
            int position = digit == '0' ? 10 : digit - '1';
            keypad.performItemClick(keypad.getChildAt(position), position, position);
        }
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    private static String savedPin(Context context) {
        return context.getSharedPreferences("private_box_password_file", Context.MODE_PRIVATE).getString("save_password", "");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theDoneKeyFitsOnOneLine() {
        PasswordSettingAcivity screen = pinScreen(true, false);
        View decor = screen.getWindow().getDecorView();
        DisplayMetrics metrics = screen.getResources().getDisplayMetrics();
        decor.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        TextView done = (TextView) screen.findViewById(R.id.sure_tv);
        assertEquals("Done", done.getText().toString());
        // getLayout returns a layout only because the decor was measured and laid out above.
        assertEquals(1, done.getLayout().getLineCount());
    }

    @Test
    public void theFirstVisitOffersAPinWhichIsSetTwiceThenAsked() {
        PrivatedConversationListActivity box = Robolectric.buildActivity(PrivatedConversationListActivity.class,
                new Intent().putExtra("isNullPass", true)).setup().get();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent setIntent = shadowOf(box).getNextStartedActivity();
        assertTrue(setIntent.getBooleanExtra("mIsSetPass", false));

        PasswordSettingAcivity set = Robolectric.buildActivity(PasswordSettingAcivity.class, setIntent).setup().get();
        type(set, "1234");
        set.findViewById(R.id.sure_tv).performClick();
        // The confirmation differs from 1234, so a toast shows and nothing is saved. The first
        // entry is kept, which is why typing 1234 once more saves it.
        type(set, "1235");
        set.findViewById(R.id.sure_tv).performClick();
        assertEquals("The two PINs differ", ShadowToast.getTextOfLatestToast());
        assertEquals("", savedPin(mApp));
        type(set, "1234");
        set.findViewById(R.id.sure_tv).performClick();
        assertEquals("1234", savedPin(mApp));
        assertTrue(set.isFinishing());

        // Next time the PIN is asked: wrong ones shake, the third closes; the right one opens the box.
        PasswordSettingAcivity ask = pinScreen(false, true);
        // A wrong PIN is rejected after its fourth digit, with no Done tap, and shows Wrong PIN.
        // The third wrong PIN finishes the screen.
        type(ask, "0000");
        assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast());
        type(ask, "1111");
        assertFalse(ask.isFinishing());
        type(ask, "2222");
        assertTrue(ask.isFinishing());
        // Leaving while a wrong PIN still shakes.
        ActivityController<PasswordSettingAcivity> leaving = Robolectric.buildActivity(PasswordSettingAcivity.class,
                new Intent(mApp, PasswordSettingAcivity.class).putExtra("isExitPass", true)).setup();
        GridView keypad = (GridView) leaving.get().findViewById(R.id.numbers_gv);
        for (int i = 0; i < 4; i++) {
            // Position 10 is the 0 key, so this types 0000, a wrong PIN. The activity is then
            // destroyed without idling the looper, so its shake is still pending.
            keypad.performItemClick(keypad.getChildAt(10), 10, 10);
        }
        leaving.pause().stop().destroy();
        PasswordSettingAcivity right = pinScreen(false, true);
        type(right, "1234");
        // The right PIN opens the box with isNullPass false, since a PIN now exists.
        Intent open = shadowOf(right).getNextStartedActivity();
        assertEquals(PrivatedConversationListActivity.class.getName(), open.getComponent().getClassName());
        assertFalse(open.getBooleanExtra("isNullPass", true));

        // Changing the PIN asks the old one first.
        PasswordSettingAcivity change = pinScreen(true, true);
        // 9999 is a wrong old PIN and 1234 the right one, and both are checked as they are typed.
        // The new PIN 4321 needs Done after it is entered and again after it is repeated.
        type(change, "9999");
        type(change, "1234");
        type(change, "4321");
        change.findViewById(R.id.sure_tv).performClick();
        type(change, "4321");
        change.findViewById(R.id.sure_tv).performClick();
        assertEquals("4321", savedPin(mApp));
    }

    @Test
    public void theBoxMovesOutAndCleansAllAndLeavingTheAppLocksIt() {
        SmsDeliverReceiver receiver = new SmsDeliverReceiver();
        receiver.onReceive(mApp, SmsTestSupport.deliverIntent("5551", "a"));
        receiver.onReceive(mApp, SmsTestSupport.deliverIntent("5552", "b"));
        // The archive action is called with ids 1 and 2 for the two conversations just created,
        // and archived(true) later counts 2.
        UpdateConversationArchiveStatusAction.archiveConversation("1");
        UpdateConversationArchiveStatusAction.archiveConversation("2");
        settle();
        // A PIN is stored directly, without going through the PIN screen.
        mApp.getSharedPreferences("private_box_password_file", Context.MODE_PRIVATE).edit().putString("save_password", "1234").commit();

        ActivityController<PrivatedConversationListActivity> controller = Robolectric.buildActivity(
                PrivatedConversationListActivity.class, new Intent().putExtra("isNullPass", false)).setup();
        // A rotation keeps the one list.
        int fragments = controller.get().getFragmentManager().getFragments().size();
        controller.recreate();
        settle();
        PrivatedConversationListActivity box = controller.get();
        // Recreation must not add another fragment, so the count must equal the one taken before.
        assertEquals(fragments, box.getFragmentManager().getFragments().size());
        assertEquals(2, archived(true));
        // The selection bar of the box moves a conversation back out.
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) box.findViewById(android.R.id.list);
        // OR-ing a size with MeasureSpec.EXACTLY builds the same spec as makeMeasureSpec for small
        // sizes such as 480 and 800.
        list.measure(480 | android.view.View.MeasureSpec.EXACTLY, 800 | android.view.View.MeasureSpec.EXACTLY);
        list.layout(0, 0, 480, 800);
        list.getChildAt(1).performLongClick();
        android.view.View decor = box.getWindow().getDecorView();
        decor.measure(480 | android.view.View.MeasureSpec.EXACTLY, 800 | android.view.View.MeasureSpec.EXACTLY);
        decor.layout(0, 0, 480, 800);
        // Inside the box the selection bar offers unprivatize but not privatize. Unprivatizing one
        // conversation moves it to the main list, so 2 archived become 1 archived and 1 not.
        assertEquals(null, decor.findViewById(R.id.action_privatize));
        decor.findViewById(R.id.action_unprivatize).performClick();
        settle();
        assertEquals(1, archived(true));
        assertEquals(1, archived(false));
        // The clean_all menu item removes every remaining archived conversation.
        shadowOf(box).clickMenuItem(R.id.clean_all);
        settle();
        assertEquals(0, archived(true));

        // Away from the app and back: the PIN is asked again.
        controller.pause().stop();
        // Earlier started activities are cleared, so the next one read is the one launched on
        // return: the PIN screen with from_conversation set to true.
        shadowOf(box).clearNextStartedActivities();
        controller.restart().resume();
        Intent lock = shadowOf(box).getNextStartedActivity();
        assertEquals(PasswordSettingAcivity.class.getName(), lock.getComponent().getClassName());
        assertTrue(lock.getBooleanExtra("from_conversation", false));
    }

    private int archived(boolean archivedBox) {
        try (Cursor cursor = mApp.getContentResolver().query(MessagingContentProvider.CONVERSATIONS_URI,
                null, "archive_status = ?", new String[] {archivedBox ? "1" : "0"}, null)) {
            return cursor.getCount();
        }
    }
}
