/*
 * Groups child tasks and reports two kinds of progress. onChildProgress records one child's
 * percentage and publishes the lowest across all children. onChildCompleted publishes the share of
 * children finished. addChild seeds each child at 0 and links FilterTask and BatchTask children
 * back to the group as parent.
 */
package app.edit;

import android.os.Build;
import android.util.JsonWriter;

import app.editor.EditItem;
import app.task.ChildProgressListener;
import app.task.ProgressListener;
import app.task.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class MultiTaskGroup<T extends Task> extends Task<DeserializeContext, EditItem, T> implements Iterable<T>, ProgressListener, ChildProgressListener {
    public final ArrayList<T> children = new ArrayList<>();
    public final HashMap<Task, Integer> progressByChild = new HashMap<>();
    public AtomicInteger completedCount = new AtomicInteger(0);

    public MultiTaskGroup(DeserializeContext type) {
        super(type);
    }

    @Override
    public final void onChildProgress(Task task, int progress) {
        // Starts at 100, so an empty group publishes 100; for children at 40, 75 and 10 it
        // publishes 10.
        int minimalProgress = 100;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Both branches update a child added through addChild, but the older path's put also
            // records a task that was never added, whereas replace leaves it unrecorded.
            this.progressByChild.replace(task, progress);
        } else {
            this.progressByChild.remove(task);
            this.progressByChild.put(task, progress);
        }

        for (T child : children) {
            int childProgess = this.progressByChild.get(child);
            if (childProgess < minimalProgress) {
                minimalProgress = childProgess;
            }
        }

        publishProgress(minimalProgress);
    }

    public final void addChildren(List<T> children) {
        for (T task : children) {
            addChild(task);
        }
    }

    public final void addChild(T child) {
        if (child instanceof FilterTask) {
            ((FilterTask) child).parent = this;
        } else if (child instanceof BatchTask) {
            ((BatchTask) child).parent = this;
        }

        this.progressByChild.put(child, 0);
        this.children.add(child);
    }

    @Override
    public final void onChildStarted() {
    }

    @Override
    public synchronized final void onChildCompleted() {
        int completedTaskCount = (completedCount.incrementAndGet());
        // Integer percent of children done: with 4 children this publishes 25, 50, 75 and 100.
        int progressValue = (completedTaskCount * 100 / children.size());
        publishProgress(progressValue);
    }

    @Override
    public final Iterator<T> iterator() {
        return children.iterator();
    }

    @Override
    public final void serialize(JsonWriter writer) {

    }
}
