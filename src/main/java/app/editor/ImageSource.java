package app.editor;

import android.net.Uri;
import android.util.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.edit.DeserializeContext;
import app.edit.FilterTask;
import app.filter.FilterParameters;
import app.task.Task;

/**
 * The edits of one input image: the items its tasks produced, oldest first. They are written with
 * the layer that shows the image, as its "PRESETS", and read back as that layer's tasks.
 */
public final class ImageSource {
    public final ArrayList<EditItem> items = new ArrayList<>();

    /**
     * Writes the "PRESETS" member, one entry per item in order; each task writes its own entry.
     */
    public void serialize(JsonWriter writer) throws IOException {
        writer.name("PRESETS");
        writer.beginArray();
        for (EditItem item : items) {
            if (item.task != null) {
                item.task.serialize(writer);
            }
        }
        writer.endArray();
    }

    /**
     * Keeps the image's filters as its one item, a type 2 task that carries them, so the saved
     * document applies them; no filters leave no item.
     */
    public void keep(List<FilterParameters> filters) {
        items.clear();
        if (!filters.isEmpty()) {
            FilterTask task = new FilterTask(DeserializeContext.Final, 2);
            task.setPresets(filters);
            items.add(new EditItem(task));
        }
    }

    /**
     * Whether an edit beyond the plain load (a task other than a type 1 filter) was made: the
     * compare button can then show the image without it.
     */
    public boolean hasEdits() {
        for (EditItem item : items) {
            if (!(item.task instanceof FilterTask) || ((FilterTask) item.task).processType != 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * A new item for the result of task, which reads the image at uri.
     */
    public EditItem createItem(Task task, Uri uri) {
        return new EditItem(task);
    }

    /**
     * Drops the items held: the image is being loaded again and its items start over.
     */
    public void release() {
        items.clear();
    }

    /**
     * Keeps item, the result of a load, as one of the items produced.
     */
    public void deliver(EditItem item) {
        items.add(item);
    }
}
