package com.selrorex.onemms.datamodel.media;

import android.graphics.Bitmap;

/**
 * Bitmaps of one cache, handed out cleared to a background colour.
 */
public class BitmapPool {
    public Bitmap createOrReuseBitmap(int width, int height, int backgroundColor) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(backgroundColor);
        return bitmap;
    }
}
