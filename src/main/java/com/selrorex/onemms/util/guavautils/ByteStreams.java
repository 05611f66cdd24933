/*
 * Reads an InputStream to its end into a byte array, either collecting 8 KB chunks or first
 * filling an array of the expected size.
 */
package com.selrorex.onemms.util.guavautils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ByteStreams {
    private static final int BUFFER_SIZE = 8192;

    public static byte[] toByteArray(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    /**
     * Reads the expected number of bytes, then whatever follows if the stream was longer.
     */
    public static byte[] toByteArray(InputStream in, int expectedSize) throws IOException {
        // A negative expectedSize makes this allocation throw NegativeArraySizeException.
        byte[] bytes = new byte[expectedSize];
        int read = 0;
        while (read < expectedSize) {
            int count = in.read(bytes, read, expectedSize - read);
            // The stream ended early: with expectedSize 10 and only 6 bytes available, a 6-byte
            // copy is returned.
            if (count == -1) {
                byte[] shorter = new byte[read];
                System.arraycopy(bytes, 0, shorter, 0, read);
                return shorter;
            }
            read += count;
        }
        ByteArrayOutputStream rest = new ByteArrayOutputStream();
        copy(in, rest);
        // When the size was exact, the filled array is returned without another copy.
        if (rest.size() == 0) {
            return bytes;
        }
        ByteArrayOutputStream all = new ByteArrayOutputStream(expectedSize + rest.size());
        all.write(bytes);
        rest.writeTo(all);
        return all.toByteArray();
    }

    /**
     * Reads until -1 and leaves the stream open; closing it is up to the caller.
     */
    private static void copy(InputStream in, ByteArrayOutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }
}
