/*
 * Data fetcher that hands back the File it was built with; construction rejects null, cleanup has
 * nothing to release, and the data source is reported as 1.
 */
package app.loader2;

import app.cachekey.DataFetcher;

import java.io.File;
import java.util.Objects;

public final class FileFetcher implements DataFetcher<File> {
    public final File file;

    public FileFetcher(File file) {
        Objects.requireNonNull(file, "Argument must not be null");
        this.file = file;
    }

    @Override
    public void cleanup() {
    }

    @Override
    public int getDataSource() {
        return 1;
    }

    @Override
    public Class<File> getDataClass() {
        return (Class<File>) this.file.getClass();
    }

    @Override
    public File get() {
        return file;
    }
}
