/*
 * Drives the wallpaper screens with a local content server running. Picking a wallpaper makes the
 * app a wallpaper theme, sets its colours and shows its picture behind the conversation list and a
 * conversation, and restoring the default undoes this. Grids are laid out at a fixed 480x800 and
 * settle runs pending work so item views and loaded images exist. One test stops the server to
 * reach the error state. Another saves a matched colour and reads it back after the singletons are
 * reset.
 */
package com.selrorex.onemms.theme.ui;

import static com.selrorex.onemms.datamodel.SmsTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrorex.net.messenger.TestMmsApp;
import com.selrorex.onemms.BugleApplication;
import com.selrorex.onemms.code.R;
import com.selrorex.onemms.datamodel.SmsTestSupport;
import com.selrorex.onemms.theme.data.WallpaperTheme;
import com.selrorex.onemms.ui.NewMyLoadingActivity;
import com.selrorex.onemms.ui.conversationlist.ConversationListActivity;

import localserver.ContentServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WallpaperScreensTest {
    @Rule
    public final ContentServerRule mServer = new ContentServerRule();

    /**
     * Measures and lays out the wallpaper grid exactly at 480x800. Without this, getChildAt
     * returns null, and the layout is also what lets more items load, as the count check below
     * relies on.
     */
    private static GridView grid(CustomWallpaperSettingActivity activity) {
        GridView grid = (GridView) activity.findViewById(R.id.wall_gridview);
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        return grid;
    }

    @Test
    public void pickingAWallpaperColoursTheListAndRestoreDefaultClearsIt() {
        CustomWallpaperSettingActivity activity = Robolectric.buildActivity(CustomWallpaperSettingActivity.class).setup().get();
        settle();
        // Page 1 holds four, the scrolled grid adds page 2's last one.
        GridView grid = grid(activity);
        settle();
        // Five items are expected once layout and a second settle have run.
        assertEquals(5, grid.getAdapter().getCount());

        // Tapping the second wallpaper switches the app to a wallpaper theme with its own list
        // text colour.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertTrue(BugleApplication.getAppContext().isWallpaperTheme());
        // The key passed first is looked up in the wallpaper's colours. When no wallpaper theme is
        // set, the result comes from the theme key passed second, as the 0xFF8E8E93 check after
        // restore shows.
        assertEquals(0xFFFFFFFF, WallpaperTheme.get().getColor("text_color", "onemmstheme_conv_list_text_color"));
        assertFalse(BugleApplication.getAppContext().isWallpaperSmallViewEmpty());

        // The list and the conversation show the wallpaper's picture behind them.
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The SMS store is installed and the app made the default before a conversation and the
        // list are opened.
        SmsTestSupport.installSmsStore();
        SmsTestSupport.makeDefaultSmsApp(app);
        ImageView conversationWallpaper = (ImageView) SmsTestSupport.openConversation(app, "+15550005", "Hi")
                .findViewById(R.id.wallpaper_view);
        ConversationListActivity list = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
        settle();
        ImageView listWallpaper = (ImageView) list.findViewById(R.id.wallpaper_view);
        assertTrue(listWallpaper.getDrawable() instanceof BitmapDrawable);
        assertTrue(conversationWallpaper.getDrawable() instanceof BitmapDrawable);

        // Restore default hides the list's wallpaper view, turns the wallpaper theme off and sends
        // the text colour back to the value from the theme key.
        shadowOf(activity).clickMenuItem(R.id.restore_default);
        assertEquals(View.GONE, listWallpaper.getVisibility());
        assertFalse(BugleApplication.getAppContext().isWallpaperTheme());
        assertEquals(0xFF8E8E93, WallpaperTheme.get().getColor("text_color", "onemmstheme_conv_list_text_color"));
    }

    @Test
    public void imagesLoadAfterTheEmojiPluginsScreenAndAfterTheSplash() {
        // The emoji plugin screen goes through its full lifecycle first. The test then checks that
        // wallpaper posters still load as bitmaps once that screen is destroyed.
        Robolectric.buildActivity(EmojiPluginActivity.class).setup().pause().stop().destroy();
        CustomWallpaperSettingActivity wallpapers = Robolectric.buildActivity(CustomWallpaperSettingActivity.class).setup().get();
        settle();
        grid(wallpapers);
        settle();
        assertTrue(((ImageView) grid(wallpapers).getChildAt(0).findViewById(R.id.wallpaper_poster)).getDrawable()
                instanceof BitmapDrawable);

        // The same check after the loading activity has been created and destroyed, this time on
        // the theme picker's previews.
        Robolectric.buildActivity(NewMyLoadingActivity.class).setup().pause().stop().destroy();
        ThemeActivity themes = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        settle();
        GridView local = (GridView) themes.findViewById(R.id.sms_local_theme_gridview);
        local.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        local.layout(0, 0, 480, 800);
        settle();
        assertTrue(((ImageView) local.getChildAt(0).findViewById(R.id.sms_theme_preview)).getDrawable()
                instanceof BitmapDrawable);
    }

    @Test
    public void aServerErrorWithNothingCachedShowsTheErrorState() {
        // Stopping the server before the screen opens, with nothing cached, should leave the
        // wall_view visible.
        mServer.stop();
        CustomWallpaperSettingActivity activity = Robolectric.buildActivity(CustomWallpaperSettingActivity.class).setup().get();
        settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wall_view).getVisibility());
    }

    @Test
    public void colourMatchingSavesAColourThatOutlivesARestart() {
        CustomWallpaperSettingActivity wallpapers = Robolectric.buildActivity(CustomWallpaperSettingActivity.class).setup().get();
        settle();
        GridView grid = grid(wallpapers);
        // A wallpaper is picked first so the colour-matching screen has a wallpaper theme to edit.
        grid.performItemClick(grid.getChildAt(2), 2, 2);

        WallpaperColorMatchActivity matching = Robolectric.buildActivity(WallpaperColorMatchActivity.class).setup().get();
        ListView colours = (ListView) matching.findViewById(R.id.wall_color_setting_listview);
        colours.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        colours.layout(0, 0, 480, 800);
        // Confirms that row 5 is the message-text colour before clicking it, so a change in row
        // order fails here rather than later.
        assertEquals("Message text", ((TextView) colours.getChildAt(5).findViewById(R.id.title)).getText().toString());
        colours.performItemClick(colours.getChildAt(5), 5, 5);
        // The palette sits inside the alert dialog's view tree, so findGrid walks down from the
        // decor view to reach it.
        GridView palette = findGrid(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
        // A null view is passed, so the result depends on the position alone.
        palette.performItemClick(null, 3, 3);
        shadowOf(matching).clickMenuItem(R.id.save_color_bt);
        assertEquals("Saved", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // A new process reads the saved colours back.
        TestMmsApp.resetSingletons();
        // Clearing the info the application holds makes the asserts below read what was saved, not
        // the object already in memory.
        BugleApplication.getAppContext().setmWallpaperThemeInfo(null);
        // The saved text colour is the string "#fff44336", the same value the next line expects as
        // the int 0xFFF44336.
        assertEquals("#fff44336", BugleApplication.getAppContext().getWallpaperThemeInfo().getmTextColor());
        assertEquals(0xFFF44336, WallpaperTheme.get().getColor("text_color", "onemmstheme_conv_list_text_color"));
    }

    /**
     * Depth-first search that returns the first GridView found in pre-order: the view itself, then
     * each child in index order. It returns null if there is none, and the caller would then throw
     * when it uses the result.
     */
    private static GridView findGrid(View view) {
        if (view instanceof GridView) {
            return (GridView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                GridView found = findGrid(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
