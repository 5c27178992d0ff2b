package com.fenvaro.photos.imageprocs;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import app.edit.EditController;
import app.edit.GpuProcessTask;
import app.edit.MultiTaskGroup;
import app.editor.EditHistory;
import app.editor.ImageSource;
import app.task.Task;
import app.task.TaskDispatcher;
import app.task.TaskExecutor;
import history.ImageSourceRegistry;
import imaging.ImageRequestOptions;
import session.ProcessingSession;

/**
 * The editor's bound service: it runs the editor's tasks off the main thread. A task goes to the
 * executor registered in the dispatcher for its stage (its type), which runs it on the
 * dispatcher's one worker thread and hands the result back on the main thread; a
 * MultiTaskGroup (the layer tasks of a document) is run as its children, a batch on one image
 * goes whole to its stage's executor. The executors are an EditController's: preview, final (the
 * saves) and extend, on the controller's dispatcher. The editor binds it with BIND_AUTO_CREATE and reaches it
 * through {@link ServiceBinder#getService()}.
 */
public class ProcessingService extends Service {
    private final ServiceBinder binder = new ServiceBinder();
    /**
     * The worker thread and the executors of the stages, keyed by stage value.
     */
    public TaskDispatcher dispatcher;
    public EditController editController;
    /**
     * The longest side the queued tasks decode their images to; the editor sets it before each
     * submit.
     */
    public int maxImageSize = 1920;
    /**
     * The editing session, the edits of each input image and the undo history: one of each for
     * as long as the service lives, read by the editor once it is bound.
     */
    public ProcessingSession processingSession;
    public ImageSourceRegistry sourceRegistry;
    public EditHistory editHistory;

    public final class ServiceBinder extends Binder {
        public ProcessingService getService() {
            return ProcessingService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        processingSession = new ProcessingSession();
        sourceRegistry = new ImageSourceRegistry();
        editHistory = new EditHistory();
        editController = new EditController(this, new ImageSource(), maxImageSize, editHistory);
        dispatcher = editController.dispatcher;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Ends the worker; tasks already queued still run, then the controller releases its filter
     * views.
     */
    @Override
    public void onDestroy() {
        // The worker's looper is gone once its thread has ended.
        Looper worker = dispatcher.thread.getLooper();
        if (worker != null) {
            new Handler(worker).post(editController::release);
        }
        dispatcher.thread.quitSafely();
        super.onDestroy();
    }

    /**
     * Queues the task, or each child of a group, on the executor of its stage. False when some
     * task has no stage or no executor for it, or the worker has quit; the group's other
     * children are queued all the same.
     */
    public boolean submit(Task task) {
        // The preview decodes to the longest side the editor set last.
        GpuProcessTask preview = editController.previewProcessor;
        if (preview.requestOptions.getOverrideWidth() != maxImageSize) {
            preview.requestOptions = ImageRequestOptions.create().overrideSize(maxImageSize, maxImageSize);
        }
        if (task instanceof MultiTaskGroup) {
            boolean queued = true;
            for (Object child : (MultiTaskGroup<?>) task) {
                queued &= submit((Task) child);
            }
            return queued;
        }
        if (!(task.type instanceof TaskExecutor.Stage)) {
            return false;
        }
        TaskExecutor executor = dispatcher.processors.get(((TaskExecutor.Stage) task.type).getValue());
        return executor != null && executor.enqueue(task);
    }
}
