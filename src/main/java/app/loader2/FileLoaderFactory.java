/*
 * Decoder factory that accepts every file regardless of options and wraps it in a FileFetcher,
 * ignoring the requested width and height.
 */
package app.loader2;

import androidx.annotation.NonNull;

import app.cachekey.DataFetcher;
import app.imaging.Options;
import app.imaging.ResourceDecoder;

import java.io.File;

public final class FileLoaderFactory implements ResourceDecoder<File> {

    @Override
    public boolean handles(@NonNull File file, @NonNull Options options) {
        return true;
    }

    @Override
    public DataFetcher build(@NonNull File file, int width, int height, @NonNull Options options) {
        return new FileFetcher(file);
    }
}
