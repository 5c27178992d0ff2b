/*
 * Receives a task's progress notices and, through onResult, its typed result.
 */
package app.edit;

public interface TaskCallback<T> {
    public void onProgress();

    public void onResult(T result);
}
