/*
 * Groups child tasks for one source Uri and tracks when they finish. addChild links each
 * ResultTask child back to this batch as its parent. Each child completion raises an atomic
 * counter and publishes the completed percentage, and the batch completes itself once that reaches
 * 100. It iterates its children in insertion order and serializes to nothing.
 */
package app.edit;

import android.net.Uri;
import android.util.JsonWriter;

import app.editor.EditItem;
import app.task.ProgressListener;
import app.task.Task;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class BatchTask<R extends Task> extends Task<DeserializeContext, EditItem, R> implements ProgressListener, Iterable<R> {
    public final Uri sourceUri;
    public final ArrayList<R> children = new ArrayList<>();
    public AtomicInteger completedCount = new AtomicInteger(0);

    public BatchTask(DeserializeContext type, Uri sourceUri) {
        super(type);
        this.sourceUri = sourceUri;
    }

    public final void addChildren(List<R> children) {
        for (R task : children) {
            addChild(task);
        }
    }

    public final void addChild(R child) {
        if (child instanceof ResultTask) {
            ((ResultTask) child).parent = this;
        }

        this.children.add(child);
    }

    @Override
    public final void onChildStarted() {
    }

    @Override
    public final void onChildCompleted() {
        int completedTaskCount = (completedCount.incrementAndGet());
        // Integer percent with no rounding: with 3 children the completions publish 33, 66 and
        // 100, and only the third calls complete().
        int progressValue = (completedTaskCount * 100 / children.size());
        publishProgress(progressValue);

        if (progressValue == 100) {
            complete();
        }
    }

    @Override
    public final Iterator<R> iterator() {
        return children.iterator();
    }

    @Override
    public final void serialize(JsonWriter writer) {

    }
}
