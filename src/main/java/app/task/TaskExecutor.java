package app.task;

/**
 * Runs the tasks of one stage on its dispatcher's thread. execute does the work there and
 * onTaskDone follows it on the same thread; deliverResult then gets the result on the main thread.
 */
public abstract class TaskExecutor {
    public final TaskDispatcher dispatcher;

    public TaskExecutor(TaskDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public abstract Object execute(Task task);

    public abstract void onTaskDone(Object result);

    public abstract void deliverResult(Object result);

    public abstract Stage getStage();

    /**
     * Queues the task behind the ones already waiting. False once the dispatcher's thread has
     * quit.
     */
    public boolean enqueue(Task task) {
        return dispatcher.post(this, task);
    }

    /**
     * A stage of the editor's work; its value is the key of the stage's executor in
     * TaskDispatcher.processors.
     */
    public interface Stage {
        int getValue();
    }
}
