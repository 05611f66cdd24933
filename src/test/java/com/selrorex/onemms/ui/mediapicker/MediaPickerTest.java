/*
 * Robolectric tests of the media picker opened from a conversation, covering its GIF, gallery,
 * theme and wallpaper tabs. Before each test, a conversation with "+15550003" is opened with the
 * text "Hi" and the attach media button is tapped. The helpers lay the window out at 480 by 1600
 * and find grids inside the theme picker fragment's pages or in the activity itself. Most waits
 * poll up to 200 times with 20 ms real sleeps, settling or advancing the looper between tries.
 * Attachments are counted as the children of the attachments view, and a closed picker is checked
 * as the absence of the "media_picker" fragment.
 */
package com.selrorex.onemms.ui.mediapicker;

import static com.selrorex.onemms.datamodel.SmsTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.gif.view.GifGridView;
import com.lantavel.common.uimodule.swiperefreshlayout.SwipeRefreshLayout;
import com.selrorex.onemms.BugleApplication;
import com.selrorex.onemms.code.R;
import com.selrorex.onemms.datamodel.SmsTestSupport;
import com.selrorex.onemms.theme.data.ThemeManager;
import com.selrorex.onemms.ui.attachmentchooser.AttachmentChooserActivity;
import com.selrorex.onemms.ui.conversation.ConversationActivity;
import com.sms.common.thememodule.view.SmsThemePickerFragment;

import localserver.ContentServerRule;
import media.MediaStoreProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MediaPickerTest {
    @Rule
    public final ContentServerRule mServer = new ContentServerRule();
    private ConversationActivity mActivity;

    @Before
    public void openConversation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SmsTestSupport.installSmsStore();
        SmsTestSupport.makeDefaultSmsApp(app);
        // The conversation is opened before the picker button is tapped; settle() lets the picker
        // appear.
        mActivity = SmsTestSupport.openConversation(app, "+15550003", "Hi");
        mActivity.findViewById(R.id.attach_media_button).performClick();
        settle();
    }

    /**
     * Exact specs of 480 by 1600 give the grids a size, so their child views exist for getChildAt.
     */
    private void layout() {
        View root = mActivity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
    }

    /**
     * Lays the window out first. When the theme picker fragment exists, its page containers are
     * searched for the id before the activity; the result is null if no view has the id.
     */
    private GridView grid(int id) {
        layout();
        SmsThemePickerFragment picker = (SmsThemePickerFragment) mActivity.getSupportFragmentManager()
                .findFragmentById(R.id.sms_theme_picker_content);
        if (picker == null) {
            return (GridView) mActivity.findViewById(id);
        }
        for (SmsThemePickerFragment.ContentData content : picker.getContentList()) {
            GridView grid = (GridView) content.getContainer().findViewById(id);
            if (grid != null) {
                return grid;
            }
        }
        return (GridView) mActivity.findViewById(id);
    }

    private GridView awaitGrid(int id) throws Exception {
        // Waits until the grid exists, has an adapter and holds items, for at most 200 rounds; it
        // returns the grid even if it is still empty, and the caller asserts.
        for (int i = 0; i < 200 && (grid(id) == null || grid(id).getAdapter() == null || grid(id).getAdapter().getCount() == 0); i++) {
            Thread.sleep(20);
            settle();
        }
        return grid(id);
    }

    /**
     * Builds each item's view from the adapter with no view to reuse and clicks the first whose
     * theme name equals the title; an AssertionError is thrown if none match.
     */
    private void tapTheme(String title) throws Exception {
        GridView grid = awaitGrid(R.id.sms_noinstall_theme_gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            if (title.equals(((TextView) item.findViewById(R.id.sms_theme_name)).getText().toString())) {
                grid.performItemClick(item, i, i);
                return;
            }
        }
        throw new AssertionError("no theme " + title);
    }

    private void openTab(int index) {
        ((ViewGroup) mActivity.findViewById(R.id.mediapicker_tabstrip)).getChildAt(index).performClick();
        settle();
    }

    /** The GIF grid once it holds the given number of GIFs. */
    private GifGridView gifs(int count) throws Exception {
        // The grid is looked up again in each round, and each round moves the looper by 100 ms;
        // after up to 200 rounds the count is asserted.
        for (int i = 0; i < 200 && ((GifGridView) grid(R.id.gif_grid_view)).getAdapter().getCount() != count; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        GifGridView grid = (GifGridView) grid(R.id.gif_grid_view);
        assertEquals(count, grid.getAdapter().getCount());
        return grid;
    }

    private int attachments() {
        return ((ViewGroup) mActivity.findViewById(R.id.attachments)).getChildCount();
    }

    @Test
    public void theGifTabShowsTrendingSearchesLoadsMoreAndAttaches() throws Exception {
        assertEquals(mActivity.getString(R.string.mediapicker_gif_title), mActivity.getSupportActionBar().getTitle().toString());
        // The GIF tab first shows 4 GIFs.
        gifs(4);
        SwipeRefreshLayout pull = (SwipeRefreshLayout) mActivity.findViewById(R.id.gif_grid_swipe_refresh_widget);
        long now = android.os.SystemClock.uptimeMillis();
        // A drag from y 10 down to y 600 in steps of 20 px, with event times 20 ms apart, then
        // lifted at 700 ms, pulls the list to refresh.
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 600; y += 20) {
            pull.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 700, MotionEvent.ACTION_UP, 100, 600, 0));
        assertTrue(pull.isRefreshing());
        // The spinner's settle animation, which Robolectric doesn't run, ends by calling the listener.
        java.lang.reflect.Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        // The refresh adds one GIF, giving 5, and the spinner stops.
        gifs(5);
        assertFalse(pull.isRefreshing());

        // Each query replaces the grid: "cat" gives 2 GIFs, "zzz" none and "dog" 1.
        SearchView search = (SearchView) shadowOf(mActivity).getOptionsMenu().findItem(R.id.action_gif_search).getActionView();
        search.setQuery("cat", true);
        gifs(2);
        search.setQuery("zzz", true);
        gifs(0);
        search.setQuery("dog", true);
        GifGridView grid = gifs(1);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        settle();
        assertEquals(1, attachments());
        // A single tap attaches the GIF and also closes the picker.
        assertNull(mActivity.getSupportFragmentManager().findFragmentByTag("media_picker"));
    }

    @Test
    public void severalGifsAreCheckedThenAttachedTogether() throws Exception {
        GifGridView grid = gifs(4);
        // With multiselect on, taps on cells 0, 1 and 2 check them, and the second tap on cell 1
        // unchecks it, so 2 GIFs are attached.
        shadowOf(mActivity).clickMenuItem(R.id.action_gif_multiselect);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals(2, attachments());
        // Turning multiselect off closes the picker and keeps both attachments.
        shadowOf(mActivity).clickMenuItem(R.id.action_gif_multiselect);
        settle();
        assertNull(mActivity.getSupportFragmentManager().findFragmentByTag("media_picker"));
        assertEquals(2, attachments());

        // The user keeps only the second of them.
        mActivity.findViewById(R.id.attachments).performClick();
        // Tapping the attachments starts the chooser for a result; the same intent is used later
        // to hand the result back.
        Intent choose = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        AttachmentChooserActivity chooser = Robolectric.buildActivity(AttachmentChooserActivity.class, choose).setup().get();
        ListView list = (ListView) chooser.findViewById(R.id.attachment_list);
        // The list is measured and laid out so that getChildAt returns its rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Each row shows its attachment's picture.
        assertTrue(((TextView) list.getChildAt(1)).getCompoundDrawables()[0] instanceof android.graphics.drawable.BitmapDrawable);
        // Unchecking row 0 keeps only the second GIF.
        list.setItemChecked(0, false);
        chooser.findViewById(R.id.confirm_attachments).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // The result comes back with no data, and one attachment is left.
        shadowOf(mActivity).receiveResult(choose, Activity.RESULT_OK, null);
        assertEquals(1, attachments());
    }

    @Test
    public void theGalleryShowsThePhonesImagesNewestFirstAndATapAttachesOne() throws Exception {
        // MediaStoreProvider is registered under the "media" authority before any rows are
        // inserted.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        addImage("old.png", 1000, 0xFFE53935);
        addImage("new.png", 2000, 0xFF43A047);
        // Colour 0 marks a non-image row, which the gallery must leave out.
        addImage("notes.txt", 3000, 0);
        // The user allows the storage permission that the gallery asked for.
        assertEquals(android.Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(mActivity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // 0 is the granted result.
        answerPermissionRequest(0);
        openTab(1);
        GridView gallery = awaitGrid(R.id.gallery_grid_view);
        // 2 means both images are shown and the text file is left out.
        assertEquals(2, gallery.getAdapter().getCount());
        gallery.performItemClick(gallery.getChildAt(0), 0, 0);
        settle();
        assertEquals(1, attachments());
        android.graphics.Bitmap attached = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView)
                ((ViewGroup) mActivity.findViewById(R.id.attachments)).getChildAt(0)).getDrawable()).getBitmap();
        // The first cell is new.png, modified at 2000 after old.png at 1000, so the attached
        // picture is its green 0xFF43A047.
        assertEquals(0xFF43A047, attached.getPixel(0, 0));
    }

    @Test
    public void aGalleryRefusedOnceShowsItsImagesWhenAllowedInAReopenedPicker() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        addImage("new.png", 2000, 0xFF43A047);
        // -1 is the denied result.
        answerPermissionRequest(-1);
        // Back closes the picker; tapping the button again opens a new one.
        mActivity.onBackPressed();
        settle();
        mActivity.findViewById(R.id.attach_media_button).performClick();
        settle();
        openTab(1);
        // The permission is granted before the second answer, so the reopened gallery can load the
        // one image.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        answerPermissionRequest(0);
        assertEquals(1, awaitGrid(R.id.gallery_grid_view).getAdapter().getCount());
    }

    /** The user answers the system's permission dialog, as the platform hands the answer back. */
    private void answerPermissionRequest(int result) {
        // The permission request is taken as an activity started for a result, and the answer is
        // handed back as that activity's result. Result 0 grants the permission and -1 denies it.
        org.robolectric.shadows.ShadowActivity.IntentForResult ask = shadowOf(mActivity).getNextStartedActivityForResult();
        shadowOf(mActivity).receiveResult(ask.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {android.Manifest.permission.READ_EXTERNAL_STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {result}));
    }

    /**
     * Writes an 8 by 8 PNG filled with the colour into the cache folder and inserts a row for it
     * into the external Files table. A colour of 0 turns the row into text/plain with
     * MEDIA_TYPE_NONE, though the file itself is still a PNG.
     */
    private static void addImage(String name, long modified, int color) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        android.graphics.Bitmap image = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        image.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Files.FileColumns.DATA, file.getPath());
        values.put(MediaStore.Files.FileColumns.MIME_TYPE, color == 0 ? "text/plain" : "image/png");
        values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, color == 0 ? MediaStore.Files.FileColumns.MEDIA_TYPE_NONE
                : MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        values.put(MediaStore.Images.Media.WIDTH, 8);
        values.put(MediaStore.Images.Media.HEIGHT, 8);
        values.put(MediaStore.Files.FileColumns.DATE_MODIFIED, modified);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
    }

    @Test
    public void theThemeTabAppliesAThemeToTheBarAndTheShownBubbles() throws Exception {
        // The bubbles already shown are drawn again once the theme applies.
        final int[] redrawn = {0};
        ((ListView) mActivity.findViewById(R.id.conversation_messages)).getAdapter().registerDataSetObserver(
                new android.database.DataSetObserver() {
                    @Override
                    public void onChanged() {
                        redrawn[0]++;
                    }
                });
        openTab(2);
        assertEquals(mActivity.getString(R.string.mediapicker_theme_title), mActivity.getSupportActionBar().getTitle().toString());
        // The first tap on an Ocean theme that is not installed opens a dialog, and its positive
        // button starts the download.
        tapTheme("Ocean");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls until the toast reads "Theme downloaded", for at most 200 rounds of 20 ms.
        for (int i = 0; i < 200 && !"Theme downloaded".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            settle();
        }
        // Once downloaded, a second tap applies the theme; the message list must be redrawn
        // exactly once.
        tapTheme("Ocean");
        assertEquals("com.selrorex.onemms.theme.ocean", ThemeManager.get().getCurrentThemePkg());
        assertEquals(1, redrawn[0]);

        // Back closes the picker, and the bar shows the conversation's number again.
        mActivity.onBackPressed();
        settle();
        assertNull(mActivity.getSupportFragmentManager().findFragmentByTag("media_picker"));
        assertEquals("+15550003", mActivity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void theWallpaperTabSetsAWallpaperColourTheme() throws Exception {
        openTab(3);
        assertEquals(mActivity.getString(R.string.mediapicker_wall_title), mActivity.getSupportActionBar().getTitle().toString());
        GridView grid = awaitGrid(R.id.wall_gridview);
        // Tapping cell 1 of the wallpaper grid must switch the app to a wallpaper theme.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertTrue(BugleApplication.getAppContext().isWallpaperTheme());
    }
}
