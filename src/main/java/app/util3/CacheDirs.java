/*
 * Static helpers for the app's cache and files folders: the cache and files paths are looked up
 * once and then memoized in static fields, and getCacheFile builds on the cache path. Recursive
 * deletion and a free-space query sit alongside them.
 */
package app.util3;

import android.content.Context;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

public final class CacheDirs {
    public static String cacheDirPath;

    public static File getCacheFile(@NonNull Context context, @NonNull String name){
        // Creates the cache root and a fixed subfolder, one level each, if absent, ignoring the
        // mkdir results; the returned file itself is not created.
        File cacheDir = new File(getCachePath(context));
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }
        File localCacheCooCamera = new File(cacheDir, "cooCacheCamera");
        if (!localCacheCooCamera.exists()) {
            localCacheCooCamera.mkdir();
        }
        return new File(localCacheCooCamera, name);
    }

    public static void deleteRecursively(File path) {
        if (path.exists()) {
            // Depth first: files are deleted, subfolders recursed into, then the folder itself; a
            // null listing, as for a plain file, goes straight to deleting the path.
            File[] files = path.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.isDirectory()) {
                        deleteRecursively(f);
                    } else {
                        f.delete();
                    }
                }
            }
            path.delete();
        }
    }

    @Nullable
    public static String getCachePath(@NonNull Context context) {
        if (cacheDirPath != null) {
            return cacheDirPath;
        }

        File cacheDir = null;
        // External cache is used only when external storage is mounted and not removable;
        // otherwise, or if it is unavailable, the internal cache is used, and null comes back when
        // neither exists.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && !Environment.isExternalStorageRemovable()) {
            cacheDir = context.getExternalCacheDir();
        }

        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }

        if (cacheDir != null) {
            cacheDirPath = cacheDir.getPath();
        }
        return cacheDirPath;
    }

    public static String filesDirPath;
    public static String getFilesPath(@NonNull Context context) {
        if (filesDirPath != null) return filesDirPath;

        File cacheDir = context.getFilesDir();
        if (cacheDir != null) {
            filesDirPath = cacheDir.getPath();
        }

        return filesDirPath;
    }

    public static long getAvailableBytes(@NonNull Context context) {
        File file = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && !Environment.isExternalStorageRemovable()) {
            file = context.getExternalFilesDir(
                    Environment.DIRECTORY_PICTURES);
        }
        if (file == null) {
            file = context.getFilesDir();
        }
        // Free space is measured on the external Pictures folder under the same condition, else on
        // the internal files folder, and is 0 when neither is available.
        return file == null ? 0 : file.getUsableSpace();
    }
}
