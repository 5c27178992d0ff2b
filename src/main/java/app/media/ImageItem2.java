/*
 * Builds an image record from a MediaStore images query row, reading columns by position in
 * imageProjection order. Only the id, the three date fields and the file path end up on the
 * returned item.
 */
package app.media;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.provider.MediaStore;
import android.util.Log;

public final class ImageItem2 extends MediaItem2 {
    /**
     * Column order is part of fromCursor's contract: it reads index 0 as the id, 6 to 8 as the
     * dates and 15 as the path, so adding or reordering entries here means updating those indexes.
     */
    @SuppressLint("InlinedApi")
    public static final String[] imageProjection = new String[]{
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.TITLE,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.LATITUDE,
            MediaStore.Images.Media.LONGITUDE,
            MediaStore.Images.Media.ORIENTATION,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DATA
    };

    public ImageItem2(int mediaId) {
        super(mediaId);
    }

    public static ImageItem2 fromCursor(Cursor cursor) {
        ImageItem2 item = null;
        try {
            // The cursor must already sit on a row; reading before moveToFirst or past the end
            // raises CursorIndexOutOfBoundsException, which the catch below turns into a null
            // result.
            int mediaId = cursor.getInt(0);
            String title = cursor.getString(1);
            String displayName = cursor.getString(2);
            String mimeType = cursor.getString(3);
            String path = cursor.getString(15);
            int bucketId = cursor.getInt(4);
            String bucketName = cursor.getString(5);
            long date = cursor.getLong(6);
            long dateAdded = cursor.getLong(7);
            long dateModified = cursor.getLong(8);
            // DATE_TAKEN is in milliseconds and DATE_MODIFIED in seconds, so a zero or negative
            // taken time falls back to the modified time times 1000; for example, dateModified 5
            // gives date 5000.
            if (date <= 0) {
                date = dateModified * 1000;
            }
            int width = cursor.getInt(9);
            int height = cursor.getInt(10);
            double latitude = cursor.getDouble(11);
            double longitude = cursor.getDouble(12);
            int orientation = cursor.getInt(13);
            int size = cursor.getInt(14);
            item = new ImageItem2(mediaId);
            item.dateTaken = date;
            item.dateAdded = dateAdded;
            item.dateModified = dateModified;
            item.path = path;
        } catch (IllegalStateException e) {
            Log.e("ImageBean", "IllegalStateException " + e.getMessage());
        } catch (CursorIndexOutOfBoundsException e) {
            Log.e("ImageBean", "CursorIndexOutOfBoundsException  " + e.getMessage());
        } catch (NullPointerException e) {
            Log.e("ImageBean", "NullPointerException " + e.getMessage());
        }
        // Null when any of the caught exceptions occurred, including a null cursor; callers must
        // handle it.
        return item;
    }

}
