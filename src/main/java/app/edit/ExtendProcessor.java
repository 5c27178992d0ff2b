package app.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import app.sticker.StickerDrawable;
import app.task.Task;
import app.task.TaskDispatcher;
import app.task.TaskExecutor;
import background.BackgroundLoader;
import model.ImageLoadTask;
import splicing.SplicingBackgroundLoader;

/**
 * The Extend stage's executor: it loads the pictures that follow the layers (a background, a
 * sticker, a splicing's background), one task or a batch of them, and on the main thread hands
 * each to its task's callback (null when it could not be loaded); the task completes after them.
 */
public final class ExtendProcessor extends TaskExecutor {
    private static final String TAG = "ExtendProcessor";

    public final Context context;

    public ExtendProcessor(Context context, TaskDispatcher dispatcher) {
        super(dispatcher);
        this.context = context;
    }

    /**
     * The tasks of one run and what each one loaded, in the same order.
     */
    private static final class Loads {
        final Task task;
        final List<Task> tasks = new ArrayList<>();
        final List<Object> results = new ArrayList<>();

        Loads(Task task) {
            this.task = task;
        }
    }

    @Override
    public Object execute(Task task) {
        Loads loads = new Loads(task);
        if (task instanceof BatchTask) {
            for (Object child : (BatchTask<?>) task) {
                loads.tasks.add((Task) child);
            }
        } else {
            loads.tasks.add(task);
        }
        for (Task each : loads.tasks) {
            loads.results.add(load(each));
        }
        return loads;
    }

    /**
     * A background's picture (blurred by its radius) or a sticker as a Drawable, a splicing's
     * background as a Bitmap; null for a failed load or a task of another kind.
     */
    private Object load(Task task) {
        try {
            if (task instanceof ImageLoadTask) {
                ImageLoadTask imageTask = (ImageLoadTask) task;
                Object model = imageTask.uri != null ? imageTask.uri : imageTask.path;
                Bitmap bitmap = Glide.with(context).asBitmap().load(model).submit().get();
                if (imageTask.radius > 0) {
                    bitmap = BackgroundLoader.blur(bitmap, imageTask.radius);
                }
                return new BitmapDrawable(context.getResources(), bitmap);
            }
            if (task instanceof StickerDrawable) {
                return Glide.with(context).asDrawable().load(((StickerDrawable) task).source.layout.localPath).submit().get();
            }
            if (task instanceof SplicingBackgroundLoader) {
                return Glide.with(context).asBitmap().load(((SplicingBackgroundLoader) task).path).submit().get();
            }
        } catch (InterruptedException | ExecutionException e) {
            Log.e(TAG, "load failed: " + e.getMessage());
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "OutOfMemoryError e=" + e.getMessage());
        }
        return null;
    }

    @Override
    public void onTaskDone(Object result) {
    }

    @Override
    public void deliverResult(Object result) {
        Loads loads = (Loads) result;
        for (int i = 0; i < loads.tasks.size(); i++) {
            TaskCallback callback = loads.tasks.get(i).callback;
            if (callback != null) {
                callback.onResult(loads.results.get(i));
            }
        }
        loads.task.complete();
    }

    @Override
    public TaskExecutor.Stage getStage() {
        return DeserializeContext.Extend;
    }
}
