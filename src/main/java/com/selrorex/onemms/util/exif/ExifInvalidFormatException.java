/*
 * Checked exception that carries only a message string, with no cause attached.
 */
package com.selrorex.onemms.util.exif;

public class ExifInvalidFormatException extends Exception {
    public ExifInvalidFormatException(String msg) {
        super(msg);
    }
}
