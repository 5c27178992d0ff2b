package com.fenvaro.photos.imageprocs;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import app.edit.MultiTaskGroup;
import app.editor.EditHistory;
import app.task.Task;
import app.task.TaskDispatcher;
import app.task.TaskExecutor;
import history.ImageSourceRegistry;
import session.ProcessingSession;

/**
 * The editor's bound service: it runs the editor's tasks off the main thread. A task goes to the
 * executor registered in the dispatcher for its stage (its type), which runs it on the
 * dispatcher's one worker thread and hands the result back on the main thread; a
 * MultiTaskGroup (the layer tasks of a document) is run as its children, a batch on one image
 * goes whole to its stage's executor. The editor binds it with BIND_AUTO_CREATE and reaches it
 * through {@link ServiceBinder#getService()}.
 */
public class ProcessingService extends Service {
    private final ServiceBinder binder = new ServiceBinder();
    /**
     * The worker thread and the executors of the stages, keyed by stage value.
     */
    public TaskDispatcher dispatcher;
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
        dispatcher = new TaskDispatcher();
        processingSession = new ProcessingSession();
        sourceRegistry = new ImageSourceRegistry();
        editHistory = new EditHistory();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Ends the worker; tasks already queued still run.
     */
    @Override
    public void onDestroy() {
        dispatcher.thread.quitSafely();
        super.onDestroy();
    }

    /**
     * Queues the task, or each child of a group, on the executor of its stage. False when some
     * task has no stage or no executor for it, or the worker has quit; the group's other
     * children are queued all the same.
     */
    public boolean submit(Task task) {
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
