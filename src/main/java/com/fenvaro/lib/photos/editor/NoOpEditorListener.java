/*
 * Implements ChildProgressListener by ignoring every progress report from a child task.
 */
package com.fenvaro.lib.photos.editor;

import app.task.ChildProgressListener;
import app.task.Task;

public final class NoOpEditorListener implements ChildProgressListener {
    @Override
    public final void onChildProgress(Task task, int i) {
    }
}
