package app.task;

/**
 * The parent of grouped tasks: each child tells it when it starts and when it is done.
 */
public interface ProgressListener {

    void onChildStarted();

    void onChildCompleted();
}
