/*
 * Posted by ImageSaver after a bitmap has been written, and runs on that Handler's thread. It
 * reports the saved file to the SaveTask's callback as a file Uri and does nothing when the task
 * has no callback.
 */
package app.edit;

import android.net.Uri;

import java.io.File;

import org.apache.commons.io.FileUtils;

import app.edit.TaskCallback;

/**
 * The runnable for processing the result
 */
public final class ResultRunnable implements Runnable {
    private final SaveTask task;
    private final File file;

    public ResultRunnable(SaveTask task, File file) {
        this.task = task;
        this.file = file;
    }

    @Override
    public final void run() {
        TaskCallback callback = task.callback;
        if (callback == null) {
            return;
        }

        if (file != null) {
            // The Uri is built from the file path, and whether the file exists is not checked.
            callback.onResult(Uri.fromFile(file));
        } else {
            if (file != null && file.exists()) {
                FileUtils.deleteQuietly(file);
                callback.onProgress();
            }
        }
    }
}
