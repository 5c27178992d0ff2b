/*
 * Comparator that orders files by modification time, comparing the second file's time against the
 * first. Files with equal times compare equal, as do missing files, whose time is 0.
 */
package app.util2;

import java.io.File;
import java.util.Comparator;

public final class LastModifiedComparator implements Comparator<File> {
    // Newest files first.
    @Override
    public final int compare(File file, File t1) {
        return Long.compare(t1.lastModified(), file.lastModified());
    }
}
