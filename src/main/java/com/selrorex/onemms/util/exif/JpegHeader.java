/*
 * Classifies a signed 16-bit marker: true for 0xFFC0 through 0xFFCF except 0xFFC4, 0xFFC8 and
 * 0xFFCC.
 */
package com.selrorex.onemms.util.exif;

class JpegHeader {
    public static final boolean isSofMarker(short marker) {
        // The casts make every bound negative, so the signed short comparison keeps hex order; an
        // int-promoted 0xFFC0 literal would never match a short.
        return (marker >= (short)0xffc0 && marker <= (short)0xffcf && marker != (short)0xffc4 && marker !=
        (short)0xFFC8 && marker != (short)0xffcc);
    }
}
