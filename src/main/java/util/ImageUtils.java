package util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import media.ImageSize;

/**
 * Reads what the media provider knows of an image: its file path and its size.
 */
public final class ImageUtils {
    private ImageUtils() {
    }

    /**
     * The file path of a file or content uri; null when the provider has none.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // a provider without the data column
        }
        return null;
    }

    /**
     * The width and height columns of the first row the query finds; null when it finds none.
     */
    public static ImageSize queryImageSize(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return new ImageSize(cursor.getInt(0), cursor.getInt(1));
            }
        } catch (RuntimeException e) {
            // a provider without the size columns
        }
        return null;
    }
}
