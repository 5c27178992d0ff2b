/*
 * Common base for image and video records: a fixed MediaStore id plus a path and timestamps that
 * the factory methods fill in. Items order by dateTaken and then by id, and compare equal when the
 * id, the timestamps and the path match.
 */
package app.media;

import android.net.Uri;
import android.provider.MediaStore;

public abstract class MediaItem2 implements Comparable {

    public final int mediaId;
    public String path;
    public long dateTaken;
    public long dateAdded;
    public long dateModified;

    public MediaItem2(final int mediaId) {
        this.mediaId = mediaId;
    }

    public Uri getContentUri() {
        // Uses the images collection, and VideoItem2 overrides this for videos; for example, id 42
        // yields the images URI ending in /42.
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                String.valueOf(mediaId));
    }

    /**
     * Returns 1 when this item was taken later and -1 when it was taken earlier. An equal
     * dateTaken returns the mediaId difference.
     */
    @Override
    public final int compareTo(final Object o) {
        final MediaItem2 item = (MediaItem2) o;
        int result = 0;

        boolean b = this.dateTaken > item.dateTaken;
        if (b) result = 1;
        else if (this.dateTaken < item.dateTaken) result = -1;

        if (result == 0) {
            // Example: with equal dateTaken and ids 7 and 3, the result is 4.
            result = mediaId - item.mediaId;
        }
        return result;
    }

    @Override
    public final boolean equals(final Object o) {
        if (o == null) return false;

        final MediaItem2 item = (MediaItem2) o;
        if (item.mediaId != this.mediaId) return false;
        // The path test is skipped when the other item's path is null, so such an item can equal
        // one that has a path.
        if (item.path != null && !item.path.equals(this.path)) return false;
        if (item.dateTaken != this.dateTaken) return false;
        if (item.dateAdded != this.dateAdded) return false;
        if (item.dateModified != this.dateModified) return false;
        return true;
    }


}
