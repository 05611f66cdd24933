/*
 * Turns an attachment's details into a Slide tagged with the media type on which createSlide is
 * called.
 */
package com.network.message.mms;

import android.content.Context;
import android.net.Uri;

public class AttachmentManager {
    public enum MediaType {
        IMAGE, GIF, AUDIO, VIDEO;

        public Slide createSlide(Context context, Uri uri, String fileName, String mimeType, long size, int width, int height) {
            return new Slide(this, uri, fileName, mimeType, size, width, height);
        }
    }
}
