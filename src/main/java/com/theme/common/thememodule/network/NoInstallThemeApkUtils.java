/*
 * Keeps theme APKs in a private subdirectory of the app's files and reads their resources through
 * PackageManager without installing them. A file-name-to-package map, rebuilt by scanning that
 * directory, and a SharedPreferences set of packages offered by theme lists together decide
 * isNoInstallApkTheme. initContext must run before any other instance method, since every path
 * reads mContext. A download starts from the confirm dialog's positive button, runs on its own
 * thread, streams to a ".part" file, renames it, rescans the directory, and only then notifies the
 * UI handler.
 */
package com.theme.common.thememodule.network;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;

import com.lantavel.common.utilsmodule.AppUtils;
import com.lantavel.common.utilsmodule.SuggestInfoUtils;
import com.selrorex.onemms.code.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Themes used without installing them: a theme's APK file is downloaded into the app's files
 * (named after the last part of its package, with the theme suffix) and its resources are read
 * from there. The handler given hears 2000 when a download is done and 4000 when it failed.
 */
public class NoInstallThemeApkUtils {
    private static final String TAG = NoInstallThemeApkUtils.class.getSimpleName();
    private static final String DIR = "no_install_theme";
    private static final String PREFS = "no_install_theme";
    private static final String KEY_KNOWN_PKGS = "known_pkgs";
    public static final int MSG_DOWNLOAD_COMPLETE = 2000;
    public static final int MSG_DOWNLOAD_FAILED = 4000;

    /**
     * One shared instance; get() is synchronized so threads racing on first use still create only
     * one.
     */
    private static NoInstallThemeApkUtils sInstance;

    private Context mContext;
    /**
     * The suffix both names new files and filters the directory scan, so call setApkSuffix before
     * updateNoInstallFileNameList, or files saved under the old suffix are not matched.
     */
    private String mApkSuffix = ".apk";
    private Handler mUIHandler;
    /** Package of each theme file present, by file name without the suffix. */
    private final HashMap<String, String> mFilePkgs = new HashMap<String, String>();

    public static synchronized NoInstallThemeApkUtils get() {
        if (sInstance == null) {
            sInstance = new NoInstallThemeApkUtils();
        }
        return sInstance;
    }

    public void initContext(Context context) {
        mContext = context.getApplicationContext();
    }

    public void setApkSuffix(String apkSuffix) {
        mApkSuffix = apkSuffix;
    }

    public void setUIHandler(Handler handler) {
        mUIHandler = handler;
    }

    private File getDir() {
        File dir = new File(mContext.getFilesDir(), DIR);
        // Called on every lookup so the directory exists before it is listed or written to; the
        // mkdirs result is not checked.
        dir.mkdirs();
        return dir;
    }

    private File getThemeFile(String themeFileName) {
        return new File(getDir(), themeFileName + mApkSuffix);
    }

    private static String getFileName(String pkg) {
        // Keeps the text after the last dot, e.g. "com.x.theme.blue" gives "blue"; with no dot,
        // lastIndexOf is -1, the start index becomes 0 and the whole string is kept.
        return pkg.substring(pkg.lastIndexOf('.') + 1);
    }

    public void initNoInstallApkThemeFile() {
        updateNoInstallFileNameList();
    }

    /**
     * Reads again which theme files are present and which package each holds.
     */
    public synchronized void updateNoInstallFileNameList() {
        // Cleared first so entries for files deleted since the last scan disappear.
        mFilePkgs.clear();
        File[] files = getDir().listFiles();
        // listFiles returns null when the directory can't be listed; the map then stays empty.
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (name.endsWith(mApkSuffix)) {
                // Parses the APK in place; a file that is not a readable package returns null and
                // is left out of the map.
                PackageInfo info = mContext.getPackageManager().getPackageArchiveInfo(file.getPath(), 0);
                if (info != null) {
                    // Key is the file name minus the suffix, e.g. "blue.apk" is stored as "blue".
                    mFilePkgs.put(name.substring(0, name.length() - mApkSuffix.length()), info.packageName);
                }
            }
        }
    }

    public synchronized boolean isApkExist(String themeFileName) {
        // Requires both a map entry from the last scan and the file still on disk, so a file
        // removed after scanning reports false.
        return mFilePkgs.containsKey(themeFileName) && getThemeFile(themeFileName).isFile();
    }

    /**
     * True for a package whose theme file is here or that a no-install theme list named.
     */
    public synchronized boolean isNoInstallApkTheme(String pkg) {
        if (pkg == null || mContext == null) {
            return false;
        }
        // The same conversion is applied in getPluginResources, so both methods work from the same
        // package name.
        pkg = SuggestInfoUtils.getPkgNameFromInstallSource(pkg);
        // containsValue walks the whole map, so the cost grows with the number of theme files.
        return mFilePkgs.containsValue(pkg) || getKnownPkgs().contains(pkg);
    }

    private Set<String> getKnownPkgs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getStringSet(KEY_KNOWN_PKGS, new HashSet<String>());
    }

    /**
     * Remembers the packages that a no-install theme list offers.
     */
    public synchronized void addNoInstallThemePkgs(Set<String> pkgs) {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Copied because the set returned by getStringSet must not be modified in place; writing
        // back a new set also makes the change get saved.
        HashSet<String> known = new HashSet<String>(getKnownPkgs());
        known.addAll(pkgs);
        // apply() writes to disk asynchronously, but the in-memory preferences change at once, so
        // a following isNoInstallApkTheme already sees the new packages.
        prefs.edit().putStringSet(KEY_KNOWN_PKGS, known).apply();
    }

    /**
     * The resources of a downloaded theme file, or null when there is none.
     */
    public Resources getPluginResources(Context context, String pkg) {
        // Goes straight to the file rather than the scanned map, so it works even if no scan has
        // run since the file appeared.
        File file = getThemeFile(getFileName(SuggestInfoUtils.getPkgNameFromInstallSource(pkg)));
        if (!file.isFile()) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(file.getPath(), 0);
        if (info == null) {
            return null;
        }
        ApplicationInfo appInfo = info.applicationInfo;
        // Both source paths point at the downloaded file so getResourcesForApplication loads from
        // it instead of looking for an installed package.
        appInfo.sourceDir = file.getPath();
        appInfo.publicSourceDir = file.getPath();
        try {
            return pm.getResourcesForApplication(appInfo);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "can't read " + file, e);
            return null;
        }
    }

    /**
     * Asks before downloading the theme's file; the download then runs in the background.
     */
    public void showDownloadConfirmDialog(Context context, final String themePkg, final String downloadUrl,
                                          String previewUrl, String dialogTitle) {
        // Cancel only closes the dialog; only the positive button calls download().
        new AlertDialog.Builder(context)
                .setTitle(dialogTitle)
                .setMessage(AppUtils.getLastPkgName(themePkg))
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(themePkg, downloadUrl);
                    }
                })
                .show();
    }

    public void showDownloadFailedDialog(Context context) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.download_failed_dialog_message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Starts a new thread on each call; the result reaches the caller only through the handler
     * message.
     */
    void download(final String themePkg, final String downloadUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = downloadFile(downloadUrl, getThemeFile(getFileName(themePkg)));
                if (ok) {
                    // Rescanning before the message is sent means a handler reacting to
                    // MSG_DOWNLOAD_COMPLETE already gets true from isApkExist.
                    updateNoInstallFileNameList();
                }
                // Read once into a local so the null check and the send use the same handler even
                // if setUIHandler runs meanwhile.
                Handler handler = mUIHandler;
                if (handler != null) {
                    handler.sendEmptyMessage(ok ? MSG_DOWNLOAD_COMPLETE : MSG_DOWNLOAD_FAILED);
                }
            }
        }, "ThemeDownload").start();
    }

    private static boolean downloadFile(String downloadUrl, File target) {
        // With the ".apk" suffix, "blue.apk.part" does not end with ".apk", so a half-written file
        // is never picked up by the directory scan.
        File part = new File(target.getPath() + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(downloadUrl).openConnection();
            // Any status other than 200 fails before the part file is created.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // Both streams are closed before the rename below, so the rename sees the complete
            // file.
            try (InputStream in = connection.getInputStream(); FileOutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            }
            return part.renameTo(target);
        } catch (IOException e) {
            Log.w(TAG, "download failed: " + downloadUrl, e);
            // Removes the partial file so a failed attempt leaves nothing behind under the part
            // name.
            part.delete();
            return false;
        } finally {
            if (connection != null) {
                // Runs on every exit path, including the early non-200 return.
                connection.disconnect();
            }
        }
    }
}
