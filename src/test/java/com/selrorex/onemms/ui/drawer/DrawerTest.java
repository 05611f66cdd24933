/*
 * Robolectric tests of the navigation drawer on the conversation list. setUp builds the list, lays
 * its window out at 480 by 800, opens the drawer through the home item and draws frames so the
 * drawer finishes sliding in. The tests then tap drawer views and check the intents the list
 * started, the results it was handed, the preferences it wrote and what the drawer shows. The
 * helpers view, click, rename, crop and tourPoint all act on the one list held in mList, and
 * click() depends on setUp having cleared the intents started during setup.
 */
package com.selrorex.onemms.ui.drawer;

import static com.selrorex.onemms.datamodel.SmsTestSupport.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.selrorex.onemms.Factory;
import com.selrorex.onemms.code.R;
import com.selrorex.onemms.datamodel.CustomUserProvider;
import com.selrorex.onemms.datamodel.SmsTestSupport;
import com.selrorex.onemms.theme.data.DumpTintedThemeElementAvtivity;
import com.selrorex.onemms.ui.conversationlist.ConversationListActivity;
import com.showcaseview.module.onesms.ShowcaseViewForOneMmsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    private Application mApp;
    /**
     * The list whose drawer setUp opens; every helper reads its views and its started intents from
     * this one activity.
     */
    private ConversationListActivity mList;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        SmsTestSupport.installSmsStore();
        SmsTestSupport.makeDefaultSmsApp(mApp);
        Factory.get().onRequiredPermissionsAcquired();
        settle();
        mList = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
        settle();
        // Drops the intents the list started while it was being built, so the first click()
        // returns only the intent of the tapped item.
        shadowOf(mList).clearNextStartedActivities();
        View decor = mList.getWindow().getDecorView();
        // Exact 480 by 800 specs give the window a size; without a layout the drawer has no width
        // to slide across.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        // Selecting the home item is what opens the drawer.
        mList.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // The drawer slides in frame by frame as it is drawn.
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888));
        // Twenty rounds of 50 ms move the looper clock by one second in all, with a draw after
        // each step.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            decor.draw(canvas);
        }
    }

    private TextView view(int id) {
        return (TextView) mList.findViewById(id);
    }

    /**
     * Returns null when the tap started no activity.
     */
    private Intent click(int id) {
        mList.findViewById(id).performClick();
        return shadowOf(mList).getNextStartedActivity();
    }

    @Test
    public void theDrawerShowsTheNameAndAvatarAndSavesANewNameButNotAnEmptyOne() {
        assertTrue(((DrawerLayout) mList.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        assertEquals(CustomUserProvider.getUserName(mApp), view(R.id.drawer_user_name).getText().toString());
        // The avatar file must already exist and hold bytes before any picture is picked.
        assertTrue(new File(CustomUserProvider.getAvatarUri().getPath()).length() > 0);

        rename("Ann");
        assertEquals("Ann", view(R.id.drawer_user_name).getText().toString());
        // An empty name is ignored: both the shown name and the stored name stay "Ann".
        rename("");
        assertEquals("Ann", view(R.id.drawer_user_name).getText().toString());
        assertEquals("Ann", CustomUserProvider.getUserName(mApp));
    }

    /**
     * Taps the name, types into the latest dialog's edit_input, presses the positive button and
     * settles so the drawer shows the result.
     */
    private void rename(String name) {
        view(R.id.drawer_user_name).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_input)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void anAvatarIsPickedCroppedAndSavedAndEachCropShowsAtOnce() throws Exception {
        // Two sizes are used so the second crop gives a different width; if the drawer kept the
        // first picture, the width check would fail.
        crop(3);
        crop(5);
    }

    /** The user picks a picture and crops it to a square of the size; the drawer shows it. */
    private void crop(int size) throws Exception {
        mList.findViewById(R.id.drawer_custom_avatar).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(mList).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The pick result carries a media content URI, which the list then hands to the crop step.
        shadowOf(mList).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        ShadowActivity.IntentForResult crop = shadowOf(mList).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop is started with request code 101.
        assertEquals(101, crop.requestCode);
        // The crop screen is not run, so the test writes a size by size PNG to the output path
        // itself, creating the parent folders first.
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        new File(output.getPath()).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        byte[] cropped = Files.readAllBytes(new File(output.getPath()).toPath());
        shadowOf(mList).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // The saved avatar must hold the same bytes as the file written at the crop output.
        assertArrayEquals(cropped, Files.readAllBytes(new File(CustomUserProvider.getAvatarUri().getPath()).toPath()));
        settle();
        // The shown drawable's width must equal the crop size, for example 3 after the first crop
        // and 5 after the second.
        assertEquals(size, ((ImageView) mList.findViewById(R.id.drawer_custom_avatar)).getDrawable().getIntrinsicWidth());
    }

    @Test
    public void theChosenNotificationSoundIsStoredAndNamed() {
        // Before it is tapped, the item's label ends with the new mark; the tap drops the mark.
        assertTrue(view(R.id.item_ringtone).getText().toString().endsWith(mApp.getString(R.string.drawer_new_mark)));
        view(R.id.item_ringtone).performClick();
        assertEquals(mApp.getString(R.string.item_ringtone), view(R.id.item_ringtone).getText().toString());
        ShadowActivity.IntentForResult chooser = shadowOf(mList).getNextStartedActivityForResult();
        // The sound chooser is started with request code 1000.
        assertEquals(1000, chooser.requestCode);
        // The chooser answers with a name and a URI string under the extras "ringtone_name" and
        // "ringtone_uri_str".
        Intent chosen = new Intent().putExtra("ringtone_name", "Chime").putExtra("ringtone_uri_str", "content://chime");
        shadowOf(mList).receiveResult(chooser.intent, Activity.RESULT_OK, chosen);
        assertEquals("Chime", ShadowToast.getTextOfLatestToast());
        assertEquals("Chime+content://chime", mApp.getSharedPreferences("bugle", Context.MODE_PRIVATE)
                .getString(mApp.getString(R.string.notification_sound_pref_key), null));
    }

    @Test
    public void eachItemOpensItsScreenOrSendsItsIntent() {
        // items and screens are parallel arrays: the item at index i must open the screen whose
        // class name ends with screens[i].
        int[] items = {R.id.item_setting, R.id.item_theme, R.id.item_customize, R.id.item_bubble,
                R.id.item_wallpaper, R.id.item_emoji_plugin, R.id.item_font, R.id.item_privatebox};
        String[] screens = {"NotificationSettingsActivity", "ThemeActivity", "CustomizeLookActivity",
                "CustomBubbleSettingActivity", "CustomWallpaperSettingActivity", "EmojiPluginActivity",
                "FontSettingActivity", "PrivatedConversationListActivity"};
        for (int i = 0; i < items.length; i++) {
            assertTrue(screens[i], click(items[i]).getComponent().getClassName().endsWith("." + screens[i]));
        }
        // Once a password is saved, the private box item opens the password screen instead of the
        // private list.
        mApp.getSharedPreferences("private_box_password_file", Context.MODE_PRIVATE).edit()
                .putString("save_password", "1234").commit();
        assertTrue(click(R.id.item_privatebox).getComponent().getClassName().endsWith(".PasswordSettingAcivity"));

        Intent share = click(R.id.item_share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(mApp.getString(R.string.share_content), share.getStringExtra(Intent.EXTRA_TEXT));
        // The rating link must contain the app's package name.
        assertTrue(click(R.id.item_rate).getDataString().contains(mApp.getPackageName()));
        Uri mail = click(R.id.item_feedback).getData();
        assertEquals("mailto", mail.getScheme());
        // The feedback mail URI must hold the encoded address and begin a subject query.
        assertTrue(mail.toString().startsWith("mailto:" + Uri.encode(mApp.getString(R.string.feedback_address)) + "?subject="));
        assertEquals("https://play.google.com/apps/testing/" + mApp.getPackageName(),
                click(R.id.item_beta_version).getDataString());
    }

    @Test
    public void theFirstRunTourShowsOnePointAtATimeAndBackHidesItForGood() {
        // The tour is still marked as not yet shown before the looper runs.
        assertTrue(ShowcaseViewForOneMmsUtils.isFirstShowOneSmsDrawerSV(mApp));
        // One second of looper time lets the first tour point appear.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ShowcaseView first = tourPoint();
        // The button moves the tour on; tourPoint() then checks that only the second point is in
        // the window.
        first.findViewById(R.id.showcase_button).performClick();
        ShowcaseView second = tourPoint();
        assertTrue(first != second);
        // Moving to the next point does not yet mark the tour as shown.
        assertTrue(ShowcaseViewForOneMmsUtils.isFirstShowOneSmsDrawerSV(mApp));
        mList.onBackPressed();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Back hid the tour and left the drawer open; the tour is not shown again.
        assertTrue(((DrawerLayout) mList.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        assertFalse(ShowcaseViewForOneMmsUtils.isFirstShowOneSmsDrawerSV(mApp));
    }

    /** The one tour point in the window. */
    private ShowcaseView tourPoint() {
        // Scans only the direct children of the content view; assertNull fails if two tour points
        // are present at once, and null is returned if there are none.
        ViewGroup content = (ViewGroup) mList.findViewById(android.R.id.content);
        ShowcaseView point = null;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ShowcaseView) {
                assertNull(point);
                point = (ShowcaseView) content.getChildAt(i);
            }
        }
        return point;
    }

    @Test
    public void theDumpToolOpensOnALongPressOfTheNameInADebugBuildOnly() {
        // false means the name has no long-click handler in a build that is not debuggable, and no
        // activity is started.
        assertFalse(mList.findViewById(R.id.drawer_user_name).performLongClick());
        assertNull(shadowOf(mList).getNextStartedActivity());

        // The flag is set before a new list is built, so only that list sees a debuggable build.
        mApp.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        ConversationListActivity debug = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
        // Clears the intents started while building this list, so the next read returns the one
        // from the long press.
        shadowOf(debug).clearNextStartedActivities();
        debug.findViewById(R.id.drawer_user_name).performLongClick();
        Intent dump = shadowOf(debug).getNextStartedActivity();
        assertEquals(DumpTintedThemeElementAvtivity.class.getName(), dump.getComponent().getClassName());

        // A tap on a row saves its picture under the dump folder.
        DumpTintedThemeElementAvtivity tool = Robolectric.buildActivity(DumpTintedThemeElementAvtivity.class, dump).setup().get();
        android.widget.ListView rows = (android.widget.ListView) tool.findViewById(R.id.dump_tinted_element_list);
        // Clicks row 0 without passing a row view.
        rows.performItemClick(null, 0, 0);
        String said = ShadowToast.getTextOfLatestToast();
        // The toast reads "dump to " and then a path; the file at that path must hold bytes.
        assertTrue(said, said.startsWith("dump to ") && new File(said.substring("dump to ".length())).length() > 0);
    }
}
