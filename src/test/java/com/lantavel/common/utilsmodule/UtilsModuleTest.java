/*
 * Checks three utilities under Robolectric: opening a store page for a package with
 * SuggestInfoUtils, and its installed-package check; keeping a red dot dismissed per key across
 * new view instances; and cleaning a directory over a size limit with StoreUtils. Packages are
 * added through the shadow package manager, and started intents are read back from the shadow
 * application in start order.
 */
package com.lantavel.common.utilsmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.lantavel.common.remotemodule.core.utils.InstalledPackageManager;
import com.lantavel.common.uimodule.reddot.CustomRedDotImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilsModuleTest {

    /**
     * A bare PackageInfo in the shadow package manager is enough for the code under test to see
     * the package as installed.
     */
    private static void install(Application app, String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void storePageWithReferrerOrBrowserWithoutPlay() {
        Application app = RuntimeEnvironment.getApplication();
        // No store package is installed yet, so the call falls back to a VIEW intent on the http
        // market link, with utm_source=messenger_ plus the last argument as a URL-encoded
        // referrer.
        SuggestInfoUtils.goToInstallApk(app, "com.theme.red", "com.selrorex.net.messenger", "7");
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://market.android.com/details?id=com.theme.red&referrer=utm_source%3Dmessenger_7",
                browser.getDataString());

        install(app, "com.android.vending");
        // Once the store package exists, the intent targets it; a package string that already
        // holds a referrer is kept as it is, and only feature=top-free is appended.
        SuggestInfoUtils.goToInstallApk(app, "com.theme.red&referrer=x", "com.selrorex.net.messenger", "7");
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("market://details?id=com.theme.red&referrer=x&feature=top-free", store.getDataString());

        assertFalse(SuggestInfoUtils.isApkInstalled(app, "com.theme.red"));
        install(app, "com.theme.red");
        // The referrer suffix does not stop the lookup from matching the plain package name
        // installed just above.
        assertTrue(SuggestInfoUtils.isApkInstalled(app, "com.theme.red&referrer=x"));
        // Installed, but it has no preview image: not a theme.
        assertFalse(InstalledPackageManager.isInstalledTheme(app, "com.theme.red"));
    }

    @Test
    public void redDotShowsUntilDismissedForThisVersion() {
        Application app = RuntimeEnvironment.getApplication();
        CustomRedDotImageView view = new CustomRedDotImageView(app);
        view.updateRedDotShow("theme");
        assertTrue(isDotShown(view));
        // The dismissal must be stored outside this view, since a fresh view for the same key
        // stays hidden while the other key still shows.
        view.setIsShowRedDot(false);
        CustomRedDotImageView again = new CustomRedDotImageView(app);
        again.updateRedDotShow("theme");
        assertFalse(isDotShown(again));
        again.updateRedDotShow("font");
        assertTrue(isDotShown(again));
    }

    private static boolean isDotShown(CustomRedDotImageView view) {
        try {
            // The flag is private to RedDotView, so it is read by reflection; a renamed field
            // fails the test through the AssertionError.
            java.lang.reflect.Field field = com.lantavel.common.uimodule.reddot.RedDotView.class.getDeclaredField("mRedDotEnable");
            field.setAccessible(true);
            return field.getBoolean(view);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void anOversizedDirectoryIsCleaned() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "images");
        new File(dir, "sub").mkdirs();
        writeBytes(new File(dir, "a.png"), 600);
        writeBytes(new File(dir, "sub/b.png"), 600);
        // The two 600-byte files make 1200 bytes. Under a 2000 limit the call returns false and
        // both entries, a.png and the sub folder, stay; under 1000 it returns true and the folder
        // is emptied, subfolder included.
        assertFalse(StoreUtils.checkDirSizeLimit(dir.getPath(), 2000, true));
        assertEquals(2, dir.list().length);
        assertTrue(StoreUtils.checkDirSizeLimit(dir.getPath(), 1000, true));
        assertEquals(0, dir.list().length);
    }

    private static void writeBytes(File file, int size) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }
}
