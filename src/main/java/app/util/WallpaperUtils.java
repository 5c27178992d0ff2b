/*
 * Sets an image file as wallpaper by a route chosen per device: a gallery activity on Huawei, the
 * theme manager when a MIUI version is reported, a direct background set on vivo, and the platform
 * crop-and-set intent elsewhere. Activity launches go through the fragment with request code 1001,
 * so any result arrives in that fragment. An empty path or a failed launch falls back to
 * startWallpaperThread, which runs WallpaperSetterTask on a new thread. The fragment must be
 * attached, since its activity supplies every context used here.
 */
package app.util;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public final class WallpaperUtils {

    static {
        new Handler(Looper.getMainLooper());
    }

    public static Uri getWallpaperUri(Context context, String path, String authority) {
        if (Build.VERSION.SDK_INT >= 24) {
            return FileProvider.getUriForFile(context.getApplicationContext(), authority, new File(path));
        } else {
            return Uri.fromFile(new File(path));
        }
    }

    /**
     * Returns false after launching an activity and true for most background fallbacks, but the
     * Huawei and generic branches return false when an empty path goes to the thread, and vivo
     * returns false if starting the thread throws.
     */
    public static boolean applyWallpaper(Fragment fragment, String path) {
        boolean isHuawei;
        Context context = fragment.getActivity();
        PackageManager pm;
        String packageName = null;
        // If the package lookup throws, the trace is printed and packageName stays null.
        synchronized (WallpaperUtils.class) {
            try {
                pm = context.getPackageManager();
                packageName = pm.getPackageInfo(context.getPackageName(), 0).packageName;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        final WallpaperManager instance = WallpaperManager.getInstance(fragment.getActivity());
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        // Matches only the exact uppercase string, unlike the vivo check, which uses the
        // lowercased manufacturer from the line above.
        if ("HUAWEI".equals(Build.BRAND) || "HUAWEI".equals(Build.MANUFACTURER)) {
            isHuawei = true;
        } else {
            isHuawei = false;
        }
        if (isHuawei) {
            try {
                if (!TextUtils.isEmpty(path)) {
                    // This branch parses path directly as a URI instead of wrapping it through
                    // getWallpaperUri.
                    Uri uri = Uri.parse(path);
                    ComponentName componentName = new ComponentName("com.android.gallery3d", "com.android.gallery3d.app.Wallpaper");
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setDataAndType(uri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.setComponent(componentName);
                    if (Build.VERSION.SDK_INT >= 24) {
                        // Flag value 1 is FLAG_GRANT_READ_URI_PERMISSION, letting the receiving
                        // activity read the URI.
                        intent.addFlags(1);
                    }
                    fragment.startActivityForResult(intent, 1001, null);
                } else {
                    context = fragment.getActivity();
                    startWallpaperThread(path, instance);
                }
            } catch (Exception e) {
                e.printStackTrace();
                context = fragment.getActivity();
                startWallpaperThread(path, instance);
                return true;
            }
        } else {
            // MIUI reports its version through this system property
            BufferedReader bufferedReader = null;
            String miuiVersion = null;
            try {
                // getprop prints the MIUI version name or nothing; any non-empty line selects the
                // MIUI branch, and a failed read leaves the version null.
                bufferedReader = new BufferedReader(new InputStreamReader(Runtime.getRuntime().exec("getprop ro.miui.ui.version.name").getInputStream()), 1024);
                miuiVersion = bufferedReader.readLine();
                bufferedReader.close();
                try {
                    bufferedReader.close();
                } catch (IOException ignored) {
                }
            } catch (IOException e) {
                miuiVersion = null;
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException ignored) {
                    }
                }
            } catch (Throwable throwable) {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException ignored) {
                    }
                }
                // Errors other than IOException are rethrown once the reader is closed.
                throw throwable;
            }
            if (!TextUtils.isEmpty(miuiVersion)) {
                try {
                    if (TextUtils.isEmpty(path)) {
                        context = fragment.getActivity();
                        startWallpaperThread(path, instance);
                        return true;
                    } else {
                        Uri uri = getWallpaperUri(fragment.getActivity(), path, packageName + ".fileprovider");
                        ComponentName componentName = new ComponentName("com.android.thememanager", "com.android.thememanager.activity.WallpaperDetailActivity");
                        Intent intent = new Intent("miui.intent.action.START_WALLPAPER_DETAIL");
                        intent.addFlags(1);
                        intent.setDataAndType(uri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        intent.setComponent(componentName);
                        fragment.startActivityForResult(intent, 1001, null);
                    }
                } catch (ActivityNotFoundException e) {
                    context = fragment.getActivity();
                    startWallpaperThread(path, instance);
                    return true;
                } catch (Exception e) {
                    context = fragment.getActivity();
                    startWallpaperThread(path, instance);
                    return true;
                }
            } else if (manufacturer.equals("vivo")) {
                try {
                    context = fragment.getActivity();
                    startWallpaperThread(path, instance);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            } else {
                try {
                    if (TextUtils.isEmpty(path)) {
                        context = fragment.getActivity();
                        startWallpaperThread(path, instance);
                    } else {
                        Uri uri = getWallpaperUri(fragment.getActivity(), path, packageName + ".fileprovider");
                        // The platform's crop-and-set intent lets the system handle cropping
                        // before applying the image.
                        Intent cropAndSetWallpaperIntent = WallpaperManager.getInstance(fragment.getActivity().getApplicationContext()).getCropAndSetWallpaperIntent(uri);
                        if (Build.VERSION.SDK_INT >= 24) {
                            cropAndSetWallpaperIntent.addFlags(1);
                        }
                        fragment.startActivityForResult(cropAndSetWallpaperIntent, 1001, null);
                    }
                } catch (Exception e) {
                    context = fragment.getActivity();
                    startWallpaperThread(path, instance);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A new thread is started per call and no handle is kept, so completion and failure are never
     * reported back.
     */
    public static void startWallpaperThread(String path, WallpaperManager instance) {
        Thread thread = new Thread(new WallpaperSetterTask(instance, path));
        thread.start();
    }

}
