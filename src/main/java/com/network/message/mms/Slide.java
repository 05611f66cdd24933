/*
 * An immutable value object for one attachment. Every field is set once in the package-private
 * constructor and read back unchanged by a getter. Slides are built through
 * AttachmentManager.MediaType.createSlide.
 */
package com.network.message.mms;

import android.net.Uri;

/**
 * One attachment of a message: what kind it is, its name, type and size.
 */
public class Slide {
    private final AttachmentManager.MediaType mMediaType;
    private final String mFileName;
    private final String mContentType;
    private final long mFileSize;
    private final int mWidth;
    private final int mHeight;

    /**
     * Width and height are stored exactly as given, with no range check.
     */
    Slide(AttachmentManager.MediaType mediaType, Uri uri, String fileName, String contentType, long fileSize, int width, int height) {
        mMediaType = mediaType;
        mFileName = fileName;
        mContentType = contentType;
        mFileSize = fileSize;
        mWidth = width;
        mHeight = height;
    }

    public AttachmentManager.MediaType getMediaType() {
        return mMediaType;
    }

    public String getFileName() {
        return mFileName;
    }

    public String getContentType() {
        return mContentType;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
