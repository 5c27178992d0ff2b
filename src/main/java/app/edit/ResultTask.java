/*
 * Base for tasks that produce their own result through computeResult; built with a null type and
 * serializes to nothing.
 */
package app.edit;

import android.util.JsonWriter;

import app.task.Task;
import app.task.TaskExecutor;

public abstract class ResultTask<Result> extends Task<TaskExecutor.Stage, Result, Void> {

    abstract public Result computeResult();

    public ResultTask() {
        super(null);
    }

    @Override
    public final void serialize(JsonWriter writer) {
    }
}
