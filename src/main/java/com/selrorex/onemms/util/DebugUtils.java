package com.selrorex.onemms.util;

import com.selrorex.onemms.BugleApplication;

public class DebugUtils {
    /**
     * The debug menu items are offered in debug builds only.
     */
    public static boolean isDebugEnabled() {
        return BugleApplication.isDebugBuild();
    }
}
