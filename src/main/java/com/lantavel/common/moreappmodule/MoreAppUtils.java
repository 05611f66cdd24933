package com.lantavel.common.moreappmodule;

import com.selrorex.onemms.BugleApplication;

public class MoreAppUtils {
    /** The list's debug log is written in debug builds only. */
    public static boolean isDebugBuild() {
        return BugleApplication.isDebugBuild();
    }
}
