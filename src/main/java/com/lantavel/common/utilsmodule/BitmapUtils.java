/*
 * Helpers for making bitmaps and writing them to files; each reports failure as a null or false
 * result rather than an exception.
 */
package com.lantavel.common.utilsmodule;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    private static final String TAG = BitmapUtils.class.getSimpleName();

    /**
     * Null for a size of 0 or less, or when memory runs out.
     */
    public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        try {
            return Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            Log.w(TAG, "no memory for a " + width + "x" + height + " bitmap");
            return null;
        }
    }

    public static boolean saveBitmapToFile(Bitmap bitmap, Bitmap.CompressFormat format, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            File folder = new File(path).getParentFile();
            if (folder != null) {
                // Creates missing parent folders so the stream can open. The result of mkdirs
                // isn't checked, and a failure surfaces as the IOException below.
                folder.mkdirs();
            }
            out = new FileOutputStream(path);
            // Returns compress's own result; quality 100 asks a lossy format for its best quality.
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            Log.w(TAG, "can't save " + path, e);
            return false;
        } finally {
            // The stream is closed on every path, and a failure to close doesn't change the
            // result.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // Ignore.
                }
            }
        }
    }
}
