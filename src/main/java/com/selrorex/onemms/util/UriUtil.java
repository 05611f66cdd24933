/*
 * Turns a file path into a uri with the "file" scheme for that file.
 */
package com.selrorex.onemms.util;

import android.net.Uri;

import java.io.File;

public class UriUtil {
    public static Uri getUriForResourceFile(String path) {
        return Uri.fromFile(new File(path));
    }
}
