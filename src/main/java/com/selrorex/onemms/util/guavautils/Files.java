package com.selrorex.onemms.util.guavautils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Files {
	// File IO

	public static byte[] toByteArray(File file) throws IOException {
		return read(file);
	}

	// Reads the whole file, using the channel size as the expected length; close errors are ignored
	private static byte[] read(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		try {
			// The channel size is used as the expected length and is read before any bytes are
			// consumed.
			return readFile(in, in.getChannel().size());
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
	}

	private static byte[] readFile(InputStream in, long expectedSize) throws IOException {
		// Java arrays are indexed by int, so a larger file cannot be returned.
		if (expectedSize > Integer.MAX_VALUE) {
			throw new OutOfMemoryError("file is too large to fit in a byte array: " + expectedSize
					+ " bytes");
		}

		// A size of 0 reads with no expected length.
		return expectedSize == 0 ? ByteStreams.toByteArray(in) : ByteStreams.toByteArray(
				in, (int) expectedSize);
	}
}
