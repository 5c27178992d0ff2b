package com.fenvaro.lib.photos.editor;

import progress.ChildProgressListener;
import progress.Task;

/**
 * Ignores every progress update, for callers that need a ChildProgressListener but have no use for
 * its progress.
 */
public final class NoOpEditorListener implements ChildProgressListener {
    @Override
    public final void onProgress(Task task, int i) {
    }
}
