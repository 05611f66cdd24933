/*
 * Colours an activity's status bar, doing nothing before Lollipop.
 */
package com.selrorex.onemms.util;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class UiUtils {
    /**
     * Colours the status bar on Android 5 and later.
     */
    public static void setStatusBarColor(Activity activity, int color) {
        if (OsUtil.isAtLeastL()) {
            Window window = activity.getWindow();
            // Without this flag the window does not draw the system bar background, so the colour
            // set next would not show.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }
}
