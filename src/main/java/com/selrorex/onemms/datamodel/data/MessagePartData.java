package com.selrorex.onemms.datamodel.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * A part of a message: its text or its attachment.
 */
public class MessagePartData {
    /** The image types a message can carry. */
    public static final String[] ACCEPTABLE_IMAGE_TYPES = {
            "image/jpeg", "image/jpg", "image/png", "image/gif", "image/bmp", "image/webp",
    };

    private final String mContentType;
    private final Uri mContentUri;

    public MessagePartData(String contentType, Uri contentUri) {
        mContentType = contentType;
        mContentUri = contentUri;
    }

    public String getContentType() {
        return mContentType;
    }

    public Uri getContentUri() {
        return mContentUri;
    }

    /** The attachment's picture, or null when it can't be read. */
    public Bitmap loadBitmap(Context context) {
        try (InputStream in = context.getContentResolver().openInputStream(mContentUri)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
