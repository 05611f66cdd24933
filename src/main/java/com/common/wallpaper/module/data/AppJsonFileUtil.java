package com.common.wallpaper.module.data;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class AppJsonFileUtil {
	

	
	/**
	 * Reads the whole app-private file into a String using the platform default charset. It
	 * returns null when the file cannot be opened or read. The stream is closed in every case.
	 */
	public static String readJson(Context context, String fileName) {
		String content = null;
		try (FileInputStream inStream = context.openFileInput(fileName)) {

			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			byte[] content_byte = outStream.toByteArray();
			content = new String(content_byte);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return content;
	}

	/**
	 * Replaces the file's contents. MODE_PRIVATE truncates the file. Write errors are only logged,
	 * so the caller cannot detect a failure. Only IOException is caught. The stream is closed in
	 * every case.
	 */
	public static void writeJson(Context context,final String fileName,final String json) {
		try (FileOutputStream fout = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
			byte[] bytes = json.getBytes();
			fout.write(bytes);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return;
	}
	
	/**
	 * Returns true only when every byte was copied. dest is overwritten. Both streams are closed
	 * in every case, and close errors are ignored.
	 */
	public static boolean copyFile(File src, File dest) {
		boolean ret = false;
		FileInputStream inputStream = null;
		FileOutputStream outputStream = null;
		try {
			inputStream = new FileInputStream(src);
			outputStream = new FileOutputStream(dest);
			byte[] buffer = new byte[1024];
			int byteRead;
			while ((byteRead = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, byteRead);
			}
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
				}
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Exception e) {
				}
			}
		}
		return ret;
	}
}
