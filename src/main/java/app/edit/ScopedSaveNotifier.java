package app.edit;

import android.net.Uri;

import java.io.File;

/**
 * Posted through the processor's handler once a scoped-storage save is published: the task's
 * callback gets the media store entry, the file's only name there.
 */
public final class ScopedSaveNotifier implements Runnable {
    private final FinalProcessor2 processor;
    private final Uri uri;

    public ScopedSaveNotifier(FinalProcessor2 processor, Uri uri, File file) {
        this.processor = processor;
        this.uri = uri;
    }

    @Override
    public void run() {
        TaskCallback<Uri> callback = processor.task.callback;
        if (callback != null) {
            callback.onResult(uri);
        }
    }
}
