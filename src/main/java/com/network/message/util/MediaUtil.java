/*
 * Reads an image's size without decoding its pixels.
 */
package com.network.message.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.util.Pair;

import java.io.IOException;
import java.io.InputStream;

public class MediaUtil {
    /**
     * An image's width and height, read from its header; (0, 0) for anything else or a bad image.
     */
    public static Pair<Integer, Integer> getDimensions(Context context, String contentType, Uri uri) {
        // For example, "video/mp4" or a null type returns (0, 0) without opening the uri.
        if (contentType == null || !contentType.startsWith("image/")) {
            return new Pair<Integer, Integer>(0, 0);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is parsed; no bitmap is allocated, so even very large images cost little
        // memory.
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | RuntimeException e) {
            Log.w("MediaUtil", "can't read " + uri, e);
        }
        // outWidth and outHeight are negative when the header could not be read, so clamping turns
        // a failed read into 0. A readable 640×480 PNG gives (640, 480).
        return new Pair<Integer, Integer>(Math.max(options.outWidth, 0), Math.max(options.outHeight, 0));
    }
}
