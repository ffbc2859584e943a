package com.drasato.pocket.utils;

import android.content.Context;

import com.drasato.pocket.XDFApplication;

import java.io.File;

public class FileUtils {

    /** A directory under the app's external files (internal files when there is none), created if missing. */
    public static File getDir(String relDir) {
        Context context = XDFApplication.getContext();
        // getExternalFilesDir returns null when external storage is unavailable.
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, relDir);
        if (!dir.exists()) {
            // The result of mkdirs is not checked, so the returned directory may not exist.
            dir.mkdirs();
        }
        return dir;
    }

    public static File getCacheDir(Context context) {
        return context.getCacheDir();
    }

    /** Deletes the file, or the directory with everything in it. */
    public static void RecursionDeleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            // listFiles returns null on an I/O error. The children go first because a directory
            // that still has entries is not deleted.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    RecursionDeleteFile(child);
                }
            }
        }
        // A failed delete is not reported.
        file.delete();
    }

    /** The part after the last '/'. */
    public static String getNameFromPath(String path) {
        if (path == null) {
            return "";
        }
        // With no '/' the whole path is returned; a trailing '/' gives "".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The part after the last '.', lower case; "" when there is none. */
    public static String getExtension(String name) {
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        // Example: "Photo.JPG" gives "jpg" and "a.tar.gz" gives "gz"; a trailing dot gives "".
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }
}
