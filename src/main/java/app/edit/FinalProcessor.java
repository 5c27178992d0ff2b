package app.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenvaro.photos.imageprocs.ProcessingService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import app.editor.EditHistory;
import app.editor.EditItem;
import app.editor.EditSession;
import app.editor.ImageSource;
import app.filter.base.EditorFilterManager;
import app.task.Task;
import app.task.TaskDispatcher;
import app.task.TaskExecutor;
import imaging.ImageRequestOptions;
import photo.filter.LayerRenderer;
import photo.filter.MosaicFilter;
import photo.filter.SmootherFilter;
import util.BitmapConverter;

/**
 * The Final stage's executor. A SaveTask starts its own FinalProcessor2, which submits the saved
 * document's layer tasks back to the service; those come here as a batch on one image (or one
 * filter task): the image is decoded to the tasks' size, the history's hand edits are replayed on
 * it as the preview replays them, their presets are applied through view, and on the main thread the item goes to the
 * callbacks before the task completes, so the save draws the layers only once they hold their
 * pictures.
 */
public final class FinalProcessor extends TaskExecutor {
    private static final String TAG = "FinalProcessor";

    /**
     * The service the saves run on.
     */
    public final Context context;
    public EditorFilterManager view;
    /**
     * The preview's history: its hand edits are not in the saved document's tasks.
     */
    public final EditHistory editHistory;

    /**
     * context is the ProcessingService; source is the preview's, which the final render does not
     * need: the saved document carries each image's tasks.
     */
    public FinalProcessor(Context context, TaskDispatcher dispatcher, ImageSource source, EditHistory editHistory) {
        super(dispatcher);
        this.context = context;
        this.view = new EditorFilterManager(context, true);
        this.editHistory = editHistory;
    }

    /**
     * A save is handed to its FinalProcessor2 on the submitting thread, where the save's result
     * is then posted; any other task is queued.
     */
    @Override
    public boolean enqueue(Task task) {
        if (task instanceof SaveTask) {
            FinalProcessor2 save = new FinalProcessor2((SaveTask) task, (ProcessingService) context);
            save.saveHandler.obtainMessage(1).sendToTarget();
            return true;
        }
        return super.enqueue(task);
    }

    @Override
    public Object execute(Task task) {
        Uri uri;
        List<FilterTask> steps = new ArrayList<>();
        if (task instanceof BatchTask) {
            BatchTask<?> batch = (BatchTask<?>) task;
            uri = batch.sourceUri;
            for (Object child : batch) {
                if (child instanceof FilterTask) {
                    steps.add((FilterTask) child);
                }
            }
        } else {
            FilterTask filterTask = (FilterTask) task;
            uri = filterTask.imageUri;
            steps.add(filterTask);
        }
        EditItem item = new EditItem(task);
        // The first task's bounds size the picture; a batch without tasks takes a task's default.
        int maxWidth = steps.isEmpty() ? 1920 : steps.get(0).maxWidth;
        int maxHeight = steps.isEmpty() ? 1920 : steps.get(0).maxHeight;
        try {
            Bitmap bitmap = Glide.with(context)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .load(uri)
                    .apply(ImageRequestOptions.create().overrideSize(maxWidth, maxHeight))
                    .centerInside()
                    .submit()
                    .get();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && bitmap.getConfig() == Bitmap.Config.RGBA_F16) {
                bitmap = BitmapConverter.convert(bitmap);
            }
            // As the preview: when the edits since the last base edit hold a hand edit (a crop,
            // a brush, a dual exposure or a mosaic), each of them is replayed in order, the filters
            // kept before it first; the preview keeps the whole picture and shows the crop's frame,
            // the saved picture is cut to it. The filters kept since then come last.
            List<EditSession> sessions = editHistory.getTrailingItems();
            if (editHistory.containsHandEffect(sessions)) {
                for (EditSession session : sessions) {
                    view.processWithParameters(session.overlays, bitmap);
                    EditHistory.EditType type = session.editType;
                    if (type == EditHistory.EditType.SMOOTH_HAND || type == EditHistory.EditType.BLUR_HAND) {
                        new SmootherFilter().applySmoothing(session, bitmap, view);
                    } else if (type == EditHistory.EditType.CROP && session.filterSettings != null) {
                        Bitmap cropped = session.filterSettings.renderBitmap(bitmap, true);
                        bitmap = cropped != null ? cropped : bitmap;
                    } else if (type == EditHistory.EditType.DOUBLE_EXPOSURE) {
                        new LayerRenderer(context).renderOverlay(bitmap, session, Glide.with(context).asBitmap());
                    } else if (type == EditHistory.EditType.MOSAIC) {
                        bitmap = new MosaicFilter().applyMosaic(session, bitmap, view);
                    }
                }
            }
            for (FilterTask step : steps) {
                if (step.processType == 2 && step.presets.size() > 0) {
                    view.processWithParameters(step.presets, bitmap);
                }
            }
            item.bitmap = bitmap;
        } catch (InterruptedException | ExecutionException e) {
            Log.e(TAG, "load failed: " + e.getMessage());
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "OutOfMemoryError e=" + e.getMessage());
        }
        // The item goes back even without a picture, so that the task still completes.
        return item;
    }

    @Override
    public void onTaskDone(Object result) {
    }

    /**
     * The task's callback gets the item; a batch without one hands it to each of its tasks'
     * callbacks once. The task completes once the main looper has run what the layers queued on
     * it (an image layer posts its crop to the document), since its completion starts the save.
     */
    @Override
    public void deliverResult(Object result) {
        EditItem item = (EditItem) result;
        Task task = item.task;
        if (task.callback != null) {
            task.callback.onResult(item);
        } else if (task instanceof BatchTask) {
            List<TaskCallback> called = new ArrayList<>();
            for (Object child : (BatchTask<?>) task) {
                TaskCallback callback = ((Task) child).callback;
                if (callback != null && !called.contains(callback)) {
                    called.add(callback);
                    callback.onResult(item);
                }
            }
        }
        new Handler(Looper.getMainLooper()).post(task::complete);
    }

    @Override
    public TaskExecutor.Stage getStage() {
        return DeserializeContext.Final;
    }
}
