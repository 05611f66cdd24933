/*
 * Drives the theme picker screen under Robolectric with a local content server running, and checks
 * what each kind of theme tile does when tapped. Local tiles change ThemeManager's current package
 * and colours. Online and no-install tiles either start another activity or first need a download.
 * The setup method opens the screen with the app's own launch intent and attaches a ThemeHost that
 * counts onApplyTheme calls. The tap helper finds a grid among the picker's tabs, waits for it to
 * fill and clicks the tile whose name matches. confirmDownload accepts the download dialog and
 * waits for its toast.
 */
package com.selrorex.onemms.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.selrorex.onemms.code.R;
import com.selrorex.onemms.theme.data.ThemeManager;
import com.selrorex.onemms.theme.ui.ThemeActivity;
import com.selrorex.onemms.ui.UIIntents;
import com.sms.common.thememodule.view.SmsThemePickerFragment;

import localserver.ContentServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThemeActivityTest {
    @Rule
    public final ContentServerRule mServer = new ContentServerRule();
    private ThemeActivity mActivity;
    /**
     * Counts onApplyTheme calls seen by the host attached in openThemeScreen. It starts at zero in
     * each test because JUnit builds a new test instance per test.
     */
    private int mRefreshes;

    @Before
    public void openThemeScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Launching through UIIntents makes the test use the intent the app itself sends. The
        // shadow application records that intent, and getNextStartedActivity then hands it back.
        UIIntents.get().launchThemeActivity(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        mActivity = Robolectric.buildActivity(ThemeActivity.class, intent).setup().get();
        // The host is attached only after setup, so the counter sees only applies that happen from
        // here on.
        ThemeManager.get().attachHost(new ThemeManager.ThemeHost() {
            @Override
            public void onApplyTheme() {
                mRefreshes++;
            }
        });
    }

    /**
     * Polls up to 200 times, sleeping 20 ms and idling the main looper on each try, so it waits
     * about four seconds at most. The final assertTrue checks the condition once more, so a
     * condition still false after the last try fails the test instead of returning quietly.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(20);
            // Idling runs work posted to the main thread, such as results of background loads
            // reaching the adapters; sleeping alone would not run it.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    /**
     * Searches each tab's container in list order for a view with the id and returns the first one
     * found. It throws an AssertionError naming the id if no tab has one.
     */
    private GridView grid(int id) {
        SmsThemePickerFragment picker = (SmsThemePickerFragment) mActivity.getSupportFragmentManager()
                .findFragmentById(R.id.sms_theme_picker_content);
        for (SmsThemePickerFragment.ContentData content : picker.getContentList()) {
            GridView grid = (GridView) content.getContainer().findViewById(id);
            if (grid != null) {
                return grid;
            }
        }
        throw new AssertionError("no tab with grid " + id);
    }

    /**
     * Waits until the grid's adapter has at least one item. It then builds each item view fresh
     * from getView with a null convertView and compares its name text with title exactly. The
     * first match is clicked with its position passed as both position and id. Because views come
     * from the adapter rather than the laid-out grid, the grid needs no measure or layout.
     */
    private void tap(final int gridId, final String title) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return grid(gridId).getAdapter().getCount() > 0;
            }
        });
        GridView grid = grid(gridId);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            if (title.equals(((TextView) item.findViewById(R.id.sms_theme_name)).getText().toString())) {
                grid.performItemClick(item, i, i);
                return;
            }
        }
        throw new AssertionError("no theme " + title);
    }

    @Test
    public void anInternalThemeIsAppliedAndAMissingPackageOpensTheStore() throws Exception {
        tap(R.id.sms_local_theme_gridview, "Blue");
        assertEquals(0xFF2196F3, ThemeManager.get().getColor("onemmstheme_action_bar_bk"));
        assertEquals(0xFF616161, ThemeManager.get().getColor("onemmstheme_conv_list_text_color"));
        assertFalse(ThemeManager.get().isCurrentIosStyle());
        // White flat, the default, is white and flat, with the iOS-style search row.
        tap(R.id.sms_local_theme_gridview, "White flat");
        assertEquals("whiteflat_com.selrorex.net.messenger", ThemeManager.get().getCurrentThemePkg());
        assertEquals(0xFFFFFFFF, ThemeManager.get().getColor("onemmstheme_action_bar_bk"));
        assertEquals(0xFF8E8E93, ThemeManager.get().getColor("onemmstheme_conv_list_text_color"));
        assertTrue(ThemeManager.get().isCurrentIosStyle());
        // One apply for the "Blue" tap and one for the "White flat" tap.
        assertEquals(2, mRefreshes);

        // A tile from the online grid starts an outside activity whose data names the package and
        // a referrer, and it leaves the current theme unchanged.
        tap(R.id.sms_online_theme_gridview, "Rose");
        Intent store = shadowOf(mActivity).getNextStartedActivity();
        assertTrue(store.getDataString(), store.getDataString().contains("id=com.selrorex.onemms.theme.rose&referrer"));
        assertEquals("whiteflat_com.selrorex.net.messenger", ThemeManager.get().getCurrentThemePkg());
    }

    @Test
    public void aNoInstallThemeIsDownloadedThenAppliedAndAVipOneIsRefused() throws Exception {
        // The first tap on a no-install tile only shows the download dialog. After
        // confirmDownload, the second tap on the same tile applies it.
        tap(R.id.sms_noinstall_theme_gridview, "Ocean");
        confirmDownload();
        tap(R.id.sms_noinstall_theme_gridview, "Ocean");
        assertEquals("com.selrorex.onemms.theme.ocean", ThemeManager.get().getCurrentThemePkg());
        assertEquals(0xFF00897B, ThemeManager.get().getColor("onemmstheme_primary_color"));

        tap(R.id.sms_noinstall_theme_gridview, "Gold");
        confirmDownload();
        tap(R.id.sms_noinstall_theme_gridview, "Gold");
        // The licence check refuses it: the theme stays, and the licence's store page opens.
        assertEquals("com.selrorex.onemms.theme.ocean", ThemeManager.get().getCurrentThemePkg());
        assertTrue(shadowOf(mActivity).getNextStartedActivity().getDataString().contains("licence"));
    }

    /**
     * Clicks the positive button of the latest alert dialog, then waits for the "Theme downloaded"
     * toast. Resetting ShadowToast afterwards stops a later wait from matching this same toast.
     */
    private void confirmDownload() throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "Theme downloaded".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        ShadowToast.reset();
    }
}
