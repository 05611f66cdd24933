package com.selrorex.onemms.datamodel.data;

import android.graphics.Rect;
import android.net.Uri;

/**
 * An attachment picked in the media picker, with where it stood on screen when picked.
 */
public class MediaPickerMessagePartData extends MessagePartData {
    private final Rect mStartRect;

    public MediaPickerMessagePartData(Rect startRect, String contentType, Uri contentUri, int width, int height) {
        super(contentType, contentUri, width, height);
        mStartRect = startRect;
    }
}
