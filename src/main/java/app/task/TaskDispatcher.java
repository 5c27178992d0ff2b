package app.task;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.SparseArray;

/**
 * One background thread shared by the executors of an editing session. processors maps a stage
 * value to its executor; quitting thread ends the session's work.
 */
public final class TaskDispatcher {
    public final SparseArray<TaskExecutor> processors = new SparseArray<>();
    public final HandlerThread thread;
    private final Handler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public TaskDispatcher() {
        thread = new HandlerThread("TaskDispatcher");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * Tasks run one at a time, in the order they were queued.
     */
    final boolean post(final TaskExecutor executor, final Task task) {
        return handler.post(new Runnable() {
            @Override
            public void run() {
                final Object result = executor.execute(task);
                executor.onTaskDone(result);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        executor.deliverResult(result);
                    }
                });
            }
        });
    }
}
