/*
 * Checks two parts of BugleApplication. The first is that its image loader can load the app's own
 * drawables. The second is that it reads its wallpaper theme from a JSON file and tracks running
 * activities, both for its foreground state and for finishing them all at once.
 */
package com.selrorex.onemms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.common.wallpaper.module.data.AppJsonFileUtil;
import com.lantavel.common.imageloader.module.ImageLoaderWrapper;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selrorex.onemms.code.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BugleApplicationTest {

    @Test
    public void startReadiesTheImageLoaderForTheAppsDrawables() throws Exception {
        // getAppContext must return the very application Robolectric created.
        BugleApplication app = BugleApplication.getAppContext();
        assertTrue(app == RuntimeEnvironment.getApplication());
        final Bitmap[] loaded = new Bitmap[1];
        ImageView view = new ImageView(app);
        ImageLoaderWrapper.postDisplayTask("drawable://" + app.getPackageName() + "+" + R.drawable.ic_launcher, view,
                new ImageLoadingListener() {
                    public void onLoadingStarted(String uri, View v) { }
                    public void onLoadingFailed(String uri, View v, FailReason reason) { }
                    public void onLoadingComplete(String uri, View v, Bitmap bitmap) { loaded[0] = bitmap; }
                    public void onLoadingCancelled(String uri, View v) { }
                }, null);
        // Polls for up to about 5 seconds, idling the main looper each time so that callbacks
        // posted to it run.
        for (int i = 0; i < 100 && loaded[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(loaded[0]);
        assertEquals(96, loaded[0].getWidth());
    }

    @Test
    public void wallpaperThemeIsReadBackFromItsFileAndActivitiesAreTracked() {
        BugleApplication app = BugleApplication.getAppContext();
        AppJsonFileUtil.writeJson(app, "wallpaper_theme_list.json", "{\"action_bar_icon_color\":\"#ffffff\","
                + "\"action_bar_text_color\":\"#000000\",\"list_drvider\":\"#111111\",\"pressed_bk\":\"#222222\","
                + "\"sub_text_color\":\"#333333\",\"text_color\":\"#444444\",\"title_text_color\":\"#555555\"}");
        // Only text_color is read back from the file just written.
        assertEquals("#444444", app.getWallpaperThemeInfo().getmTextColor());

        assertFalse(app.isAppOnForeground());
        // Two resumed activities make the app count as in the foreground.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(app.isAppOnForeground());
        app.finishAllActivityForCustomizeLookActivity();
        assertTrue(first.get().isFinishing());
        assertTrue(second.get().isFinishing());
        // The activities are taken through pause and stop, after which the app must no longer
        // count as in the foreground.
        first.pause().stop();
        second.pause().stop();
        assertFalse(app.isAppOnForeground());
    }
}
