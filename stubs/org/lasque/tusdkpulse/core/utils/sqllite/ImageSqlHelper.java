// Stand-in for the TuSDK camera SDK's ImageSqlHelper (the SDK is not served here): saves a JPEG
// into the album through the media store (ContentResolver insert, then the file's stream), its
// EXIF tags written by ExifHelper.
package org.lasque.tusdkpulse.core.utils.sqllite;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import org.lasque.tusdkpulse.core.exif.ExifInterface;
import org.lasque.tusdkpulse.core.utils.image.BitmapHelper;
import org.lasque.tusdkpulse.core.utils.image.ExifHelper;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public final class ImageSqlHelper {
    private ImageSqlHelper() {
    }

    /**
     * Saves bitmap as a JPEG (quality 0..100) named as file in file's album folder (DCIM/Camera
     * for the camera album) with the exif tags, and returns its row with the path the media store
     * gave it; null when the media store refuses or writing fails (the row is then deleted).
     */
    public static ImageSqlInfo saveJpgToAblum(Context context, Bitmap bitmap, int quality, File file, ExifInterface exif) {
        if (context == null || bitmap == null || bitmap.isRecycled() || file == null) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.DATE_ADDED, now / 1000);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, now / 1000);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, now);
        values.put(MediaStore.MediaColumns.WIDTH, bitmap.getWidth());
        values.put(MediaStore.MediaColumns.HEIGHT, bitmap.getHeight());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File dir = file.getParentFile();
            String album = dir == null ? "Camera" : dir.getName();
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/" + album);
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        } else {
            File dir = file.getParentFile();
            if (dir != null && !dir.isDirectory()) {
                dir.mkdirs();
            }
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        }
        Uri uri;
        try {
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            return null;
        }
        if (uri == null) {
            return null;
        }
        File temp = null;
        try {
            // The JPEG and its tags are written in a cache file first (ExifInterface rewrites a
            // file), then copied into the media store's file.
            temp = File.createTempFile("album_", ".jpg", context.getCacheDir());
            if (!BitmapHelper.saveBitmap(temp, bitmap, quality)) {
                throw new IOException("JPEG not written");
            }
            if (exif != null && !exif.getTags().isEmpty()) {
                ExifHelper.writeExifInterface(exif, temp);
            }
            try (OutputStream out = resolver.openOutputStream(uri)) {
                if (out == null) {
                    throw new IOException("no stream for " + uri);
                }
                Files.copy(temp.toPath(), out);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues done = new ContentValues();
                done.put(MediaStore.MediaColumns.IS_PENDING, 0);
                resolver.update(uri, done, null, null);
            }
        } catch (IOException | RuntimeException e) {
            resolver.delete(uri, null, null);
            return null;
        } finally {
            if (temp != null) {
                temp.delete();
            }
        }
        ImageSqlInfo info = new ImageSqlInfo();
        info.uri = uri;
        info.id = ContentUris.parseId(uri);
        info.path = file.getAbsolutePath();
        try (Cursor cursor = resolver.query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                info.path = cursor.getString(0);
            }
        }
        return info;
    }
}
