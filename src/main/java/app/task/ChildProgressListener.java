package app.task;

/**
 * Receives a task's progress, 0 to 100.
 */
public interface ChildProgressListener {

    void onChildProgress(Task task, int progress);
}
