package app.edit;

import app.task.TaskExecutor;

/**
 * The stage a task belongs to and the document is read for: icons, the on-screen preview, the
 * final save, or the extra loads (backgrounds, stickers, blends) that follow the layers. The value
 * keys the stage's executor in TaskDispatcher.processors.
 */
public enum DeserializeContext implements TaskExecutor.Stage {
    Icon(2),
    Preview(3),
    Final(4),
    Extend(5);

    private final int value;

    DeserializeContext(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
