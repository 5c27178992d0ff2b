package app.edit;

import app.task.TaskExecutor;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Task executor stages with fixed integer values from 2 to 5, available through getValue.
 */
public enum OutputFile implements TaskExecutor.Stage {
    Icon(2),
    Preview(3),
    Final(4),
    Extend(5);

    private final int mValue;
    private AtomicInteger mProcessCount = new AtomicInteger(0);

    private OutputFile(int value) {
        this.mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
