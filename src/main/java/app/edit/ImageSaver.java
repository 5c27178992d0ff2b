/*
 * Builds timestamped output paths, writes bitmaps to app storage, and reports saved files through
 * a Handler. The album and cutout paths fall back from the requested folder to the camera
 * directory and then to the storage root, and throw only when none of them exists. compressFormat
 * selects both the file extension and the MIME type. PhotoSize holds square size presets that can
 * be stretched to an aspect ratio.
 */
package app.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.util.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class ImageSaver {
    /**
     * Fallback when the album or cutout folder cannot be created.
     */
    public String cameraDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/Camera";
    /**
     * Last fallback; when this is missing too, path building throws IllegalStateException.
     */
    public String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath();
    public String lastPath;
    public String albumDir;
    public Uri outputUri;
    public boolean cropEnabled = false;
    public boolean autoSave = true;
    public boolean showProgress = false;
    public PhotoSize sizePreset = PhotoSize.P1920;
    public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    /**
     * saveBitmap does not read this value.
     */
    public int quality = 100;

    static {
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
    }

    public ImageSaver(String albumDir) {
        this.albumDir = albumDir;
    }

    /**
     * Square presets; width and height can be changed at runtime through setPhotoSize.
     */
    public enum PhotoSize {
        P720(720, 720),
        P1024(1024, 1024),
        P1080(1080, 1080),
        P1660(1660, 1660),
        P1920(1920, 1920),
        P2048(2048, 2048),
        P3200(3200, 3200),
        P4096(4096, 4096);

        private int width;
        private int height;

        PhotoSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        /**
         * Keeps the preset's short side and stretches the other. Example: P1920 at ratio 1.5 gives
         * 2880x1920, and at ratio 0.75 gives 1920x2560. A ratio of exactly 1.0 takes the second
         * branch and gives 1920x1920.
         */
        public Pair<Integer, Integer> convert(AspectRatio ratio) {
            float aspectRatio = ratio.ratio();
            int aspectWidth;
            int aspectHeight;
            if (aspectRatio > 1.0f) {
                aspectWidth = (int) (width * aspectRatio);
                aspectHeight = width;
            } else {
                aspectWidth = height;
                aspectHeight = (int) (height * 1 / aspectRatio);
            }
            return new Pair<>(aspectWidth, aspectHeight);
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }


        /**
         * Changes the shared enum constant, so every reference to this preset sees the new size
         * for the rest of the process.
         */
        public void setPhotoSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }


    /**
     * Names resolve to the second, so two timestamps within the same second produce the same path.
     */
    public final String buildAlbumPath(long timeStamp) {
        Date date = new Date(timeStamp);
        DateFormat dm = DateFormat.getDateInstance();
        DateFormat dtf = new SimpleDateFormat("'COLLAGE'_yyyyMMdd_HHmmss", Locale.getDefault());
        String strDate = dtf.format(date);
        StringBuilder path;

        if (albumDir != null) {
            path = new StringBuilder(albumDir);
        } else {
            path = new StringBuilder(cameraDir);
        }

        File dir = new File(path.toString());

        // If the album folder cannot be created, the camera directory is used without checking
        // that it can be written to. If that directory is missing, the storage root is used.
        if (!dir.exists()) {
            boolean exists = dir.mkdirs();
            if (!exists) {
                path = new StringBuilder(cameraDir);
                File root = new File(path.toString());
                if (!root.exists()) {
                    path = new StringBuilder(rootDir);
                    root = new File(path.toString());
                    if (!root.exists()) {
                        throw new IllegalStateException("Album dir is not exists and mkdirs() failed.");
                    }
                }
            }
        }

        int length = path.length();
        char c = path.charAt(length - 1);

        char cq = "/".charAt(0);
        // A separator is added only when the directory lacks a trailing one, so no double slash
        // appears.
        if (c != cq) {
            path.append(File.separatorChar);
        }
        path.append(strDate);
        // Switch labels match before default whatever their order, so WEBP still gets .webp; any
        // other format gets .jpg.
        switch (compressFormat) {
            case PNG:
                path.append(".png");
                break;
            default:
                path.append(".jpg");
                break;
            case WEBP:
                path.append(".webp");
        }
        return path.toString();
    }

    /**
     * The folder is built from the rootDir parameter, but the fallback chain uses the rootDir
     * field. An empty or null folderPath means editorCutout.
     */
    public final String buildCutoutPath(long timeStamp, String rootDir, String folderPath, Bitmap.CompressFormat compressFormat) {
        Date date = new Date(timeStamp);
        DateFormat dm = DateFormat.getDateInstance();
        DateFormat dtf = new SimpleDateFormat("'cutout'_yyyyMMdd_HHmmss", Locale.getDefault());
        String formatDate = dtf.format(date);
        StringBuilder path;

        if (TextUtils.isEmpty(folderPath)) {
            path = new StringBuilder(rootDir + "/editorCutout");
        } else {
            path = new StringBuilder(rootDir + "/" + folderPath);
        }

        File dir = new File(path.toString());

        if (!dir.exists()) {
            boolean exists = dir.mkdirs();
            if (!exists) {
                path = new StringBuilder(cameraDir);
                File root = new File(path.toString());
                if (!root.exists()) {
                    path = new StringBuilder(this.rootDir);
                    root = new File(path.toString());
                    if (!root.exists()) {
                        throw new IllegalStateException("Album dir is not exists and mkdirs() failed.");
                    }
                }
            }
        }


        // A separator is always appended here, since the folder built above never ends in one.
        path.append(File.separatorChar);
        path.append(formatDate);
        switch (compressFormat) {
            case PNG:
                path.append(".png");
                break;
            default:
                path.append(".jpg");
                break;
            case WEBP:
                path.append(".webp");
        }
        return path.toString();
    }


    /**
     * Deletes the entries directly inside editorCutout. Returns true whenever that folder exists,
     * whether or not each delete succeeded.
     */
    public final boolean clearCutouts(Context context) {
        String rootDir = getStorageDir(context, Environment.DIRECTORY_PICTURES);
        File file = new File(rootDir + "/editorCutout");
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (File fileItem : files) {
                    if (fileItem != null && fileItem.exists()) {
                        fileItem.delete();
                    }
                }
            }
            return true;
        } else {
            return false;
        }

    }

    /**
     * Prefers the app's external files directory of the given type, creating it if needed, and
     * falls back to internal files storage. Returns null only for a null context.
     */
    public final String getStorageDir(Context context, String type) {
        if (context == null)
            return null;
        String cacheDir = null;
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                    !Environment.isExternalStorageRemovable()) {
                final File path = context.getExternalFilesDir(type);
                if (path != null) {
                    if (path.exists()) {
                        cacheDir = path.getPath();
                    } else {
                        try {
                            File file = new File(path.getPath());
                            boolean isSuccess = file.getCanonicalFile().mkdirs();
                            if (isSuccess) {
                                cacheDir = path.getPath();
                            }
                        } catch (IOException e) {
                            Log.e("TAG", "IOException " + " " + e.getMessage());
                        }
                    }
                }
            }
        } catch (NullPointerException ex) {
            Log.e("TAG", "NullPointerException " + ex.getMessage());
        }
        if (cacheDir == null)
            cacheDir = context.getFilesDir().getPath();
        return cacheDir;
    }

    /**
     * Unknown names leave the current format as it is, and a null name throws NullPointerException
     * from the string switch.
     */
    public final Bitmap.CompressFormat setFormat(String format) {
        switch (format) {
            case "PNG":
                compressFormat = Bitmap.CompressFormat.PNG;
                break;
            case "JPEG":
                compressFormat = Bitmap.CompressFormat.JPEG;
                break;
            case "WEBP":
                compressFormat = Bitmap.CompressFormat.WEBP;
                break;
        }
        return compressFormat;
    }

    /**
     * Always compresses at 100, not at the quality field. A write error is logged; then no result
     * runnable is posted and null is returned.
     */
    public final String saveBitmap(Context context, long timeStamp, Bitmap bitmap, String folderName,
                             Handler handler, SaveTask task, Bitmap.CompressFormat compressFormat) {
        // The compressFormat parameter, not the field, decides both the extension and the
        // encoding.
        String rootDir = getStorageDir(context, Environment.DIRECTORY_PICTURES);
        String saveSetting = buildCutoutPath(timeStamp, rootDir, folderName, compressFormat);
        File bitmapFile = new File(saveSetting);
        boolean saved = false;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {

            OutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(bitmapFile);
                saved = bitmap.compress(compressFormat, 100, outputStream);
            } catch (SecurityException securityException) {
                Log.e("TAG", "securityException = " + securityException.getMessage());
            } catch (Exception e) {
                Log.e("TAG", "securityException = " + e.getMessage());
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        Log.e("TAG", "IOException = " + e.getMessage());
                    }
                }
            }
        } else {
            try (OutputStream os = new FileOutputStream(bitmapFile)) {
                saved = bitmap.compress(compressFormat, 100, os);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The result runnable is posted only after a successful compress, and the path is then
        // returned.
        if (!saved) {
            return null;
        }
        handler.post(new ResultRunnable(task, bitmapFile));
        return saveSetting;

    }

    /**
     * Any format other than these three maps to image/jpeg.
     */
    public final String getMimeType() {
        switch (compressFormat) {
            case PNG:
                return "image/png";
            case JPEG:
                return "image/jpeg";
            case WEBP:
                return "image/webp";
        }
        return "image/jpeg";
    }

    /**
     * Resizes whichever preset sizePreset currently holds, and through it every user of that
     * constant.
     */
    public final void setPhotoSize2(int photoSize, int size) {
        this.sizePreset.setPhotoSize(photoSize, size);
    }
}
