/*
 * Delivers a saved file as a Uri to the callback of the processor's task, reading the callback
 * only when run. FinalProcessor posts it to its handler once a PNG has been written.
 */
package processing;

import android.net.Uri;

import java.io.File;

import org.apache.commons.io.FileUtils;

import app.edit.TaskCallback;

public final class FileDeliveryRunnable implements Runnable {
    public final File file;
    public final FinalProcessor processor;

    public FileDeliveryRunnable(FinalProcessor finalProcessor, File file) {
        this.processor = finalProcessor;
        this.file = file;
    }

    @Override // java.lang.Runnable
    public final void run() {
        TaskCallback<Uri> taskCallback = this.processor.task.callback;
        // With no callback set, the file is neither reported nor removed.
        if (taskCallback != null) {
            if (this.file != null) {
                taskCallback.onResult(Uri.fromFile(this.file));
            } else if (this.file != null && this.file.exists()) {
                FileUtils.deleteQuietly(this.file);
                taskCallback.onProgress();
            }
        }
    }
}
