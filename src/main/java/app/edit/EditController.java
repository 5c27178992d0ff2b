package app.edit;

import android.content.Context;

import app.editor.EditHistory;
import app.editor.ImageSource;
import app.filter.base.EditorFilterManager;
import app.task.Task;
import app.task.TaskDispatcher;

/**
 * Owns one dispatcher, one filter session, and the preview and final processors, which share the
 * same source and edit history, with the extend processor that loads what follows the layers.
 */
public final class EditController {
    public GpuProcessTask previewProcessor;
    public FinalProcessor finalProcessor;
    public ExtendProcessor extendProcessor;

    public TaskDispatcher dispatcher;
    public EditorFilterManager imageSession;

    public EditController(Context context, ImageSource source, int previewTargetWidth, EditHistory editHistory) {
        dispatcher = new TaskDispatcher();
        imageSession = new EditorFilterManager(context, true);
        previewProcessor = new GpuProcessTask(context, source, imageSession, dispatcher, previewTargetWidth, editHistory);
        finalProcessor = new FinalProcessor(context, dispatcher, source, editHistory);
        extendProcessor = new ExtendProcessor(context, dispatcher);

        // The Icon context gets no processor, so dispatch can't route tasks of that type.
        dispatcher.processors.put(DeserializeContext.Preview.getValue(), previewProcessor);
        dispatcher.processors.put(DeserializeContext.Final.getValue(), finalProcessor);
        dispatcher.processors.put(DeserializeContext.Extend.getValue(), extendProcessor);
    }

    /**
     * Releases both processor views, then stops the dispatcher thread, then releases the filter
     * session.
     */
    public final void release() {
        if (previewProcessor != null && previewProcessor.view != null) {
            previewProcessor.view.release();
        }

        if (finalProcessor != null && finalProcessor.view != null) {
            finalProcessor.view.release();
        }

        dispatcher.thread.quit();
        if (imageSession != null) imageSession.release();
    }

    public final void dispatch(Task task) {
        if (dispatcher != null) {
            if (task != null) {
                // Route the task to the processor registered for its type
                int value = ((DeserializeContext) task.type).getValue();
                // The task's type must be a DeserializeContext, and its value picks the processor.
                dispatcher.processors.get(value).enqueue(task);
            }
        }
    }
}
