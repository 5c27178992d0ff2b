/*
 * Turns child progress into progress on a FinalTask and, once a child reports 100, saves the
 * task's bitmap as a PNG on a background thread. onChildProgress forwards each value, and at 100
 * it sends message 2 to SaveHandler, whose looper runs on a HandlerThread made for this processor.
 * The save writes the file, posts a FileDeliveryRunnable to the handler of the thread that built
 * the processor, recycles the bitmap and quits the looper, so each processor saves once.
 */
package processing;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

import app.edit.ImageSaver;

import editor.ui.EditorCutoutBackgroundFragment;

import app.task.ChildProgressListener;
import app.task.Task;

public final class FinalProcessor implements ChildProgressListener {
    /**
     * Created without a Looper argument, so it binds to the constructing thread's Looper. That
     * thread must have one, and delivered files run there.
     */
    public final Handler handler;
    public final SaveHandler saveHandler;
    public EditorCutoutBackgroundFragment source;
    public FinalTask task;

    public FinalProcessor(FinalTask finalTask, EditorCutoutBackgroundFragment editorCutoutBackgroundFragment) {
        this.handler = new Handler();
        this.task = finalTask;
        this.source = editorCutoutBackgroundFragment;
        HandlerThread handlerThread = new HandlerThread("FinalProcessor");
        // Started before getLooper, which waits until the thread's Looper is ready.
        handlerThread.start();
        this.saveHandler = new SaveHandler(handlerThread.getLooper(), this);
    }

    @Override // app.task.ChildProgressListener
    public final void onChildProgress(Task task, int i) {
        // 100 is treated as completion. It is published first, then the save is queued.
        if (i == 100) {
            this.task.publishProgress(100);
            this.saveHandler.obtainMessage(2).sendToTarget();
            return;
        }
        this.task.publishProgress(i);
    }

    public static final class SaveHandler extends Handler {
        /**
         * Weak, so a pending message does not keep the processor alive. If the processor has been
         * collected, the save is skipped but the looper still quits.
         */
        public WeakReference<FinalProcessor> processorRef;

        public SaveHandler(Looper looper, FinalProcessor finalProcessor) {
            super(looper);
            this.processorRef = new WeakReference<>(finalProcessor);
        }

        // Writes the task's bitmap to a temporary PNG file and hands the file back on the main thread.
        @Override // android.os.Handler
        public final void handleMessage(Message message) {
            FinalProcessor processor = this.processorRef.get();
            if (processor != null && message.what == 2) {
                try {
                    Bitmap bitmap = processor.task.bitmap;
                    if (bitmap != null && !bitmap.isRecycled()) {
                        ImageSaver imageSaver = processor.task.fileNamer;
                        // The file name includes the current time in milliseconds. requireContext
                        // throws if the fragment has no context, and only OutOfMemoryError is
                        // caught around this.
                        String path = imageSaver.buildCutoutPath(System.currentTimeMillis(),
                                imageSaver.getStorageDir(processor.source.requireContext(), Environment.DIRECTORY_PICTURES),
                                "editorTempFile", Bitmap.CompressFormat.PNG);
                        File file = new File(path);
                        OutputStream stream = null;
                        boolean written = false;
                        try {
                            stream = new FileOutputStream(file);
                            // PNG is lossless, so the quality of 100 has no effect. written stays
                            // false when compress fails or opening the stream throws.
                            written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        } catch (SecurityException e) {
                            Log.e("FinalProcessor", "securityException = " + e.getMessage());
                        } catch (Exception e) {
                            Log.e("FinalProcessor", "securityException = " + e.getMessage());
                        } finally {
                            if (stream != null) {
                                try {
                                    stream.close();
                                } catch (IOException e) {
                                    Log.e("FinalProcessor", "IOException = " + e.getMessage());
                                }
                            }
                        }
                        // Posted only if writing succeeded.
                        if (written) {
                            processor.handler.post(new FileDeliveryRunnable(processor, file));
                        }
                    }
                    // The bitmap is recycled whether or not the write succeeded, so task.bitmap is
                    // unusable afterwards.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                } catch (OutOfMemoryError e) {
                    Log.e("FinalProcessor", " e=" + e.getMessage());
                }
                // Quitting ends the HandlerThread, so later messages to this handler are not
                // handled.
                getLooper().quitSafely();
            }
            if (message.what == 2) {
                getLooper().quitSafely();
            }
        }
    }
}
