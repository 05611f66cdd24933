package com.selrorex.onemms.datamodel.data;

import android.net.Uri;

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
}
