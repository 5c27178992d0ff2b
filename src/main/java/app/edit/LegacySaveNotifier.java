package app.edit;

import android.net.Uri;

import java.io.File;

/**
 * Posted through the processor's handler once a save by file path is written and inserted: the
 * task's callback gets the media store entry, or the file's Uri when the insert gave none.
 */
public final class LegacySaveNotifier implements Runnable {
    private final FinalProcessor2 processor;
    private final Uri uri;
    private final File file;

    public LegacySaveNotifier(FinalProcessor2 processor, Uri uri, File file) {
        this.processor = processor;
        this.uri = uri;
        this.file = file;
    }

    @Override
    public void run() {
        TaskCallback<Uri> callback = processor.task.callback;
        if (callback != null) {
            callback.onResult(uri != null ? uri : Uri.fromFile(file));
        }
    }
}
