package com.selrorex.onemms.datamodel.data;

import android.graphics.Rect;
import android.net.Uri;

/**
 * An attachment picked in the media picker. Where it stood on screen and its size are given for an
 * attach animation, which this app doesn't play.
 */
public class MediaPickerMessagePartData extends MessagePartData {
    public MediaPickerMessagePartData(Rect startRect, String contentType, Uri contentUri, int width, int height) {
        super(contentType, contentUri);
    }
}
