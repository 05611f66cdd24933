/*
 * Checks on external storage and on the total size of a directory tree, with an optional clean-up
 * of that tree.
 */
package com.lantavel.common.utilsmodule;

import android.os.Environment;

import java.io.File;

public class StoreUtils {
    public static boolean externalStoreAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * True when the files under the directory take more than limitSize bytes; then, if asked, the
     * directory's contents are deleted.
     */
    public static boolean checkDirSizeLimit(String dirPath, int limitSize, boolean cleanIfOver) {
        File dir = new File(dirPath);
        // A missing path or a plain file is never over the limit; sizeOf sums file lengths at
        // every depth.
        if (!dir.isDirectory() || sizeOf(dir) <= limitSize) {
            return false;
        }
        // Only the contents are deleted and the directory itself stays; the result is still true.
        if (cleanIfOver) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return true;
    }

    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void delete(File file) {
        // Children are deleted first because a directory can only be deleted when it is empty; a
        // plain file has no listing and is deleted directly.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
