/*
 * Opens the emoji plugin screen with one plugin package installed in the shadow package manager,
 * then reads the grid back as text. Each tile becomes its title, whether it shows a get mark or
 * counts as installed, and whether it is selected. Tapping a missing plugin starts an outside
 * activity, and tapping an installed one makes it the current emoji theme and moves the selected
 * mark.
 */
package com.selrorex.onemms.theme.ui;

import static com.selrorex.onemms.datamodel.SmsTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lantavel.common.hev.data.EmojiThemeManager;
import com.selrorex.onemms.code.R;

import localserver.ContentServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EmojiPluginActivityTest {
    @Rule
    public final ContentServerRule mServer = new ContentServerRule();

    /**
     * Lays the grid out exactly at 480x800 so its children exist. It turns each child into
     * "title:get" or "title:installed", with ":selected" added when the selected mark is visible.
     * Only children built by layout are listed.
     */
    private static List<String> items(GridView grid) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            items.add(((TextView) item.findViewById(R.id.more_app_title)).getText()
                    + (item.findViewById(R.id.more_app_get).getVisibility() == View.VISIBLE ? ":get" : ":installed")
                    + (item.findViewById(R.id.more_app_selected).getVisibility() == View.VISIBLE ? ":selected" : ""));
        }
        return items;
    }

    @Test
    public void pluginsAreListedAndAnInstalledOneIsChosenWhileAMissingOneOpensTheStore() {
        // Registers a package under the plugin's name so the screen lists the Blob plugin as
        // installed.
        PackageInfo blob = new PackageInfo();
        blob.packageName = "com.emoji.plugin.blob";
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(blob);
        EmojiPluginActivity activity = Robolectric.buildActivity(EmojiPluginActivity.class).setup().get();
        // settle lets the screen's loads finish before the grid is read.
        settle();
        GridView grid = (GridView) activity.findViewById(R.id.more_app_list);
        // Default counts as installed and starts out selected even though no package was
        // registered for it.
        assertEquals("[Twemoji:get, Blob:installed, Default:installed:selected]", items(grid).toString());

        // Twemoji has no installed package, so tapping it opens an outside page whose data names
        // the plugin and a referrer.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertTrue(store.getDataString(), store.getDataString().contains("id=com.emoji.plugin.twemoji&referrer"));

        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals("com.emoji.plugin.blob", EmojiThemeManager.getCurrentTheme(activity));
        // The items are read again after the tap to check that the selected mark has moved to
        // Blob.
        assertTrue(items(grid).get(1).endsWith(":selected"));
    }
}
