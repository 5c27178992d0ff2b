package history;

import android.net.Uri;

import java.util.HashMap;

import app.editor.ImageSource;

/**
 * The edits of each input image of the editing session, one {@link ImageSource} per uri. The
 * processing service keeps it for as long as it lives; the editor looks an image's source up
 * here to record, copy, compare and clear its edits.
 */
public final class ImageSourceRegistry {
    private final HashMap<Uri, ImageSource> sources = new HashMap<>();

    /**
     * The uri's source: made on the first request and kept, so every later request for an equal
     * uri gets the same one.
     */
    public ImageSource getSource(Uri uri) {
        ImageSource source = sources.get(uri);
        if (source == null) {
            source = new ImageSource();
            sources.put(uri, source);
        }
        return source;
    }
}
