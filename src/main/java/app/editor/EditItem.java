package app.editor;

import android.graphics.Bitmap;

import app.task.Task;

/**
 * One processed result of an image: the bitmap a task produced for the layer that shows it.
 */
public final class EditItem {
    public Bitmap bitmap;
    /**
     * The task that produced this item; its callback is where the item is delivered.
     */
    public Task task;
    /**
     * Where the receiving layer takes the bitmap it copies the result into; null when it makes
     * its own copy.
     */
    public BitmapPool pool;
    /**
     * Set when the bitmap no longer matches the image's geometry, as after a crop: the receiving
     * layer refreshes its preview even when the size did not change.
     */
    public boolean stale;

    public EditItem(Task task) {
        this.task = task;
    }

    /**
     * Drops the bitmap; the item waits for the next result.
     */
    public void clear() {
        bitmap = null;
    }
}
