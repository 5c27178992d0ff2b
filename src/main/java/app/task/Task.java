package app.task;

import app.edit.TaskCallback;
import app.request.RequestHandler;

/**
 * One piece of editor work. Type is the stage that routes it to an executor (a DeserializeContext
 * for the editor's tasks, null for tasks that need no routing), Result is what its callback
 * receives, Req what it reads back from the saved document.
 */
public abstract class Task<Type, Result, Req> implements RequestHandler<Req> {
    public final Type type;
    public TaskCallback<Result> callback;
    /**
     * The group this task belongs to; it hears when the task is done.
     */
    public ProgressListener parent;
    public ChildProgressListener progressListener;

    public Task(Type type) {
        this.type = type;
    }

    public final void setTaskCallback(TaskCallback<Result> callback) {
        this.callback = callback;
    }

    public final void setProgressListener(ChildProgressListener listener) {
        this.progressListener = listener;
    }

    /**
     * Reports progress to the listener and, when the parent follows its children's progress, to
     * the parent as well.
     */
    public final void publishProgress(int progress) {
        ChildProgressListener listener = this.progressListener;
        if (listener != null) {
            listener.onChildProgress(this, progress);
        }
        if (parent instanceof ChildProgressListener) {
            ((ChildProgressListener) parent).onChildProgress(this, progress);
        }
    }

    /**
     * Tells the parent that this task is done.
     */
    public final void complete() {
        ProgressListener listener = this.parent;
        if (listener != null) {
            listener.onChildCompleted();
        }
    }
}
