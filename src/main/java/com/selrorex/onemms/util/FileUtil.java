/*
 * Copies a file by handing both files to AppJsonFileUtil.copyFile and passing its boolean result
 * through.
 */
package com.selrorex.onemms.util;

import com.common.wallpaper.module.data.AppJsonFileUtil;

import java.io.File;

public class FileUtil {
    public static boolean copyFile(File src, File dest) {
        return AppJsonFileUtil.copyFile(src, dest);
    }
}
