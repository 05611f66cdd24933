package com.selrorex.onemms.datamodel.data;

/**
 * A part of a message: its text or its attachment.
 */
public class MessagePartData {
    /** The image types a message can carry. */
    public static final String[] ACCEPTABLE_IMAGE_TYPES = {
            "image/jpeg", "image/jpg", "image/png", "image/gif", "image/bmp", "image/webp",
    };
}
