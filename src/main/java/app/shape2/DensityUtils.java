package app.shape2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.editor.contract.EditorView2;
import app.filter.FilterParameters;
import app.filter.base.FilterEffect;

/**
 * The editor's small helpers: sizes in pixels, repeated-tap guards, text widths, the date texts
 * of poster layouts, the status bar and background images.
 */
public final class DensityUtils {
    private static final String ASSET_PREFIX = "file:///android_asset/";

    private static long lastClickTime;

    private DensityUtils() {
    }

    /**
     * Rounded to the nearest pixel: 10dp at density 2.75 gives 28.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * True when at least interval milliseconds have passed since the last tap this let through;
     * that tap's time is then kept. A tap inside the interval is refused.
     */
    public static boolean canClick(long interval) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < interval) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    /**
     * The text's width with the paint, rounded up to whole pixels.
     */
    public static int measureText(Paint paint, String text) {
        return (int) Math.ceil(paint.measureText(text));
    }

    /**
     * Today in the layout's date pattern, e.g. "yyyy.MM.dd"; an empty pattern gives the default
     * date.
     */
    public static String formatDate(String pattern) {
        if (TextUtils.isEmpty(pattern)) {
            return getDefaultDate();
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    /**
     * Today as yyyy.MM.dd.
     */
    public static String getDefaultDate() {
        return new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(new Date());
    }

    /**
     * Today's weekday name in the device's language.
     */
    public static String getWeekday() {
        return new SimpleDateFormat("EEEE", Locale.getDefault()).format(new Date());
    }

    /**
     * The system status bar height in pixels, 0 where the system names none.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * Decodes an image from the app's assets (a "file:///android_asset/" path) or from a file
     * path. Null when it cannot be read.
     */
    public static Bitmap loadImage(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (path.startsWith(ASSET_PREFIX)) {
            AssetManager assets = context.getAssets();
            try (InputStream stream = assets.open(Uri.decode(path.substring(ASSET_PREFIX.length())))) {
                return BitmapFactory.decodeStream(stream);
            } catch (IOException e) {
                return null;
            }
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Whether the chosen layout mode may open from the mode switch. Every mode is part of this
     * editor and no other app is offered in its place, so it always may.
     */
    public static boolean prepareLayout(Activity activity, String layoutType, String sourcePath, String saveDir,
                                        String cacheDir, String fileName, ArrayList<Uri> photos, String mimeType,
                                        int count, String mode, String sessionId, boolean showAd) {
        return true;
    }

    /**
     * Whether the mode switch hides the entries that would advertise another app. No other app is
     * advertised, so they stay hidden.
     */
    public static boolean isAdHidden(Activity activity, String sourcePath) {
        return true;
    }

    /**
     * Whether the list holds parameters of the given filter; a null list holds none.
     */
    public static boolean containsType(FilterEffect.FilterType type, List<FilterParameters> list) {
        if (list == null) {
            return false;
        }
        for (FilterParameters parameters : list) {
            if (parameters.getFilterId() == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * The longer edge of a saved single image: the image's own longer edge, at most maxEditSize.
     * A preview (not the final save) on a low-end device (level 0 or below) is held to 1080. A
     * size that isn't known yet gives maxEditSize.
     */
    public static int computeSaveSize(int width, int height, int deviceLevel, boolean keepAspect,
                                      boolean finalSave, int maxEditSize) {
        int longer = Math.max(width, height);
        int cap = !finalSave && deviceLevel <= 0 ? Math.min(1080, maxEditSize) : maxEditSize;
        return longer <= 0 ? cap : Math.min(longer, cap);
    }

    /**
     * Draws the editor under a transparent status bar; the white style gets dark status bar icons.
     */
    public static void applyImmersiveStatusBar(Activity activity, EditorView2.BackgroundStyle style) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (style == EditorView2.BackgroundStyle.WHITE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }
}
