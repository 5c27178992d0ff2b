/*
 * Static helpers for Android screens: choosing a directory for app files, reading the status bar
 * height, colouring the system bars while content draws behind them, checking network
 * availability, rejecting repeated clicks, and setting a view's top margin. The click check is the
 * only helper that keeps state. It uses one shared timestamp, so every caller of isRepeatClick
 * shares one time window, whatever interval each passes.
 */
package app.util2;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.io.File;
import java.io.IOException;

public final class ShopUtils {
    public static String label = "";
    /**
     * Zero means no click has been recorded yet, so the first call to isRepeatClick always returns
     * false.
     */
    public static long lastClickTime = 0L;
    /**
     * Returns null only for a null context. Otherwise it falls back to internal storage when the
     * external directory is unavailable or cannot be created.
     */
    public static String getStoragePath(Context context, String type) {
        if (context == null) return null;

        String savePath = null;

        try {
            // External storage counts as usable when it is mounted, or when it is built in rather
            // than removable.
            boolean externalStorageAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    || !Environment.isExternalStorageRemovable();

            if (externalStorageAvailable) {
                File externalFilesDir = context.getExternalFilesDir(type);
                if (externalFilesDir != null) {
                    if (externalFilesDir.exists()) {
                        savePath = externalFilesDir.getPath();
                    } else {
                        try {
                            // Creates the directory at its canonical path along with any parents.
                            // If mkdirs fails, savePath stays null and the internal fallback below
                            // is used.
                            if (externalFilesDir.getCanonicalFile().mkdirs()) {
                                savePath = externalFilesDir.getPath();
                            }
                        } catch (IOException e) {
                            Log.e("ShopUtils", "IOException  " + e.getMessage());
                        }
                    }
                }
            }
        } catch (NullPointerException e) {
            Log.e("ShopUtils", "NullPointerException "+e.getMessage());
        }

        if (savePath == null) {
            savePath = context.getFilesDir().getPath();
        }
        return savePath;
    }
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform dimension by name; an id of 0 means it was not found, and the
        // method then returns 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
    /**
     * clr is a colour resource id, not a colour value, and both bars get the same colour.
     */
    public static void setTransparentBars(Activity activity, int clr) {
        Window window = activity.getWindow();
        int currentApiVersion = Build.VERSION.SDK_INT;
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        if (currentApiVersion >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // On Android 9 and later, short-edges mode lets the window extend into a display
            // cutout on the short edges of the screen.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // The translucent flags are cleared first so the bar colours set below take effect. These
        // layout flags let content draw behind the status bar while keeping insets stable.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(activity.getResources().getColor(clr));
        window.setStatusBarColor(activity.getResources().getColor(clr));
    }
    public static boolean isNetworkAvailable(Context context) {
        boolean flag = false;
        if (context == null)
            return false;
        ConnectivityManager manager = (ConnectivityManager) context.
                getApplicationContext().
                getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns false for a null context, a missing service, or no active network.
        if (manager == null) {
            return flag;
        } else {
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null && info.isAvailable())
                flag = true;
            return flag;
        }
    }
    /**
     * Example: with an interval of 500 and the last accepted click at 1000, a call at 1300 returns
     * true and leaves lastClickTime at 1000. A call at 1600 returns false and stores 1600.
     * Rejected clicks do not refresh the time, so fast taps are measured from the last accepted
     * one.
     */
    public static boolean isRepeatClick(long timeInterval) {
        long currentTime = System.currentTimeMillis();
        if (lastClickTime > 0 && (currentTime - lastClickTime) < timeInterval) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }
    public static void setTopMargin(View v, int topMargin) {
        // Throws ClassCastException unless v carries LinearLayout params, which means its parent
        // must be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
        params.topMargin = topMargin;
        v.setLayoutParams(params);
    }
}
