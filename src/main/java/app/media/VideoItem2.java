/*
 * Builds a video record from a MediaStore videos query row, reading columns by position in
 * videoProjection order, and points its content URI at the videos collection. Unlike the image
 * factory it does not catch cursor errors, so they reach the caller.
 */
package app.media;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

public final class VideoItem2 extends MediaItem2 {
    /**
     * Seventeen columns, indexes 0 to 16; fromCursor reads the path from 16 and the dates from 6
     * to 8, so edits here must keep those positions in step.
     */
    @SuppressLint("InlinedApi")
    public static final String[] videoProjection = new String[]{
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.BUCKET_ID,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.DATE_TAKEN,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.DATE_MODIFIED,
            MediaStore.Video.Media.WIDTH,
            MediaStore.Video.Media.HEIGHT,
            MediaStore.Video.Media.RESOLUTION,
            MediaStore.Video.Media.LATITUDE,
            MediaStore.Video.Media.LONGITUDE,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DATA
    };

    public VideoItem2(int mediaId) {
        super(mediaId);
    }

    public static VideoItem2 fromCursor(android.database.Cursor cursor) {
        int mediaId = cursor.getInt(0);
        String path = cursor.getString(16);
        String title = cursor.getString(1);
        String displayName = cursor.getString(2);
        String mimeType = cursor.getString(3);
        int bucketId = cursor.getInt(4);
        String bucketName = cursor.getString(5);
        long date = cursor.getLong(6);
        long dateAdded = cursor.getLong(7);
        long dateModified = cursor.getLong(8);
        // Same fallback as for images: DATE_MODIFIED, which is in seconds, times 1000 stands in
        // for a zero or negative DATE_TAKEN, which is in milliseconds.
        if (date <= 0) {
            date = dateModified * 1000;
        }

        int width = cursor.getInt(9);
        int height = cursor.getInt(10);
        String resolution = cursor.getString(11);
        double latitude = cursor.getDouble(12);
        double longitude = cursor.getDouble(13);
        long duration = cursor.getLong(14);
        // When a path is present, the file is opened with MediaMetadataRetriever and its duration
        // tag decoded. This is file I/O on the calling thread, and any failure, including a
        // missing tag or a non-numeric value, is swallowed so the item is still returned.
        if (path != null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                try {
                    retriever.setDataSource(path);
                    String degree = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    long nd = Long.decode(degree);
                } catch (Exception e) {

                } finally {
                    try {
                        // The retriever is released in finally whatever happened above; close() is
                        // available from Android Q, and release() serves older versions.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            retriever.close();
                        } else {
                            retriever.release();
                        }
                    } catch (Exception e) {

                    }
                }
            } catch (Exception e) {

            }
        }
        int size = cursor.getInt(15);
        VideoItem2 item = new VideoItem2(mediaId);
        item.dateTaken = date;
        item.dateAdded = dateAdded;
        item.dateModified = dateModified;
        item.path = path;
        return item;
    }

    @Override
    public final Uri getContentUri() {
        // Overrides the images URI from MediaItem2 so video items resolve under the videos
        // collection.
        return Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                String.valueOf(mediaId));
    }

}
