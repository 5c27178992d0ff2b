/*
 * Processes queued filter tasks by driving the editor's filter view and a Glide bitmap loader.
 * enqueue puts each FilterTask at the head of pending and may mark an equal earlier task as
 * skipped. execute builds an EditItem into the shared result field and then acts by processType:
 * it applies presets (2), replays edit sessions on a reloaded photo (4), applies one session to a
 * supplied bitmap (3), or renders the final image (1). The view hands filtered bitmaps back
 * through onResult, which attaches them to result and sets resultReady; deliverResult forwards an
 * item only once that flag is set.
 */
package app.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import app.editor.EditHistory;
import app.editor.EditItem;
import app.editor.EditSession;
import app.editor.ImageSource;
import app.filter.FilterParameters;
import app.filter.base.EditorFilterManager;
import app.filter.base.FilterResultListener;
import photo.filter.LayerRenderer;
import photo.filter.MosaicFilter;
import photo.filter.SmootherFilter;
import imaging.ImageRequestOptions;
import app.task.Task;
import app.edit.TaskCallback;
import app.task.TaskDispatcher;
import app.task.TaskExecutor;
import util.BitmapConverter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Runs queued FilterTask jobs against the editor's filter view. A result reaches the task callback
 * either from deliverResult or, once the view has filtered a bitmap, from onResult.
 */
public final class GpuProcessTask extends TaskExecutor implements FilterResultListener {
    /**
     * Item for the task now running. execute replaces it on every run, onResult fills in its
     * bitmap, and applyOperation and renderFinal also touch it, so it must be set before either of
     * those two is called.
     */
    public EditItem result;
    /**
     * Newest task first: enqueue inserts at index 0 and execute removes a task when it starts.
     */
    public ArrayList<FilterTask> pending;
    public ImageRequestOptions requestOptions;
    public RequestBuilder<Bitmap> requestBuilder;
    /**
     * Cleared by execute for process types 2, 3 and 4 and set only by onResult, so deliverResult
     * waits for a filtered bitmap from the view.
     */
    public boolean resultReady;
    public EditorFilterManager view;
    public EditHistory editConfig;

    // Smooth and blur hand processor
    public SmootherFilter handProcessor;
    public LayerRenderer exposureProcessor;
    // mosaic processor
    public MosaicFilter mosaicProcessor;

    /**
     * Creates the EditItem for each task and receives the finished item in renderFinal.
     */
    public ImageSource processor;
    /** The photo the view holds: a collage's cells each filter their own photo. */
    public Uri shownUri;

    public GpuProcessTask(Context context, ImageSource processor, EditorFilterManager view,
                          TaskDispatcher dispatcher, int size, EditHistory editConfig) {
        super(dispatcher);
        pending = new ArrayList<>();
        resultReady = false;
        this.view = view;
        this.editConfig = editConfig;
        // Registers this executor so bitmaps filtered by the view come back through onResult.
        this.view.iFilterManager = this;
        this.processor = processor;
        // Every load is bounded to a size-by-size square; the builder below uses centerInside, so
        // for size 1080 a 4000x3000 photo comes back as 1080x810.
        requestOptions = ImageRequestOptions.create().overrideSize(size, size);
        // Both disk and memory caching are off, so every load decodes the source again.
        requestBuilder = Glide.with(context)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .apply(requestOptions)
                .centerInside();

        handProcessor = new SmootherFilter();
        exposureProcessor = new LayerRenderer(context);
        mosaicProcessor = new MosaicFilter();
    }

    @Override
    public final void onResult(Bitmap filtered) {
        // Locks the executor while the shared result is read and flagged ready.
        synchronized (this) {
            EditItem item = result;
            if (item != null) {
                resultReady = true;
                item.bitmap = filtered;
                Task task = item.task;
                if (task != null) {
                    TaskCallback callback = task.callback;
                    if (callback != null) {
                        callback.onResult(item);
                    }
                }
            }
        }
    }

    @Override
    public final Object execute(Task task) {
        FilterTask instance = (FilterTask) task;
        // Once a task is running it is no longer at the head of pending, so a later equal enqueue
        // cannot mark it skipped.
        pending.remove(instance);

        // enqueue sets skip when an equal task arrives later without restart. A skipped task
        // returns null and never calls complete.
        if (!instance.skip) {
            try {
                if (instance.parent != null) {
                    instance.parent.onChildStarted();
                }

                // The item starts as not stale; a CROP session in applyOperation marks it stale.
                result = processor.createItem(instance, instance.imageUri);
                result.stale = false;
                int processType = instance.processType;
                // The view's photo is swapped only when both URIs are known and differ, as when a
                // collage moves from one cell to another.
                if (processType == 2 && instance.imageUri != null && shownUri != null && !instance.imageUri.equals(shownUri)) {
                    Bitmap photo = loadBitmap(instance.imageUri);
                    if (photo != null) {
                        // Not reset first: that renders the last photo again into the bitmap its cell keeps.
                        view.submitBitmap(photo);
                    }
                }
                // Recorded for every process type, even when loading the photo failed.
                shownUri = instance.imageUri;
                if (processType == 2) {
                    // Apply the task's presets to the current image
                    resultReady = false;
                    ArrayList<FilterParameters> parameters = instance.presets;
                    // On a flip the algorithms are reset; the argument is true only when the task
                    // carries no presets.
                    if (instance.flipped) {
                        view.resetAlgorithms(parameters.size() == 0);
                    }
                    // A locked task passes false as the second argument of each applyParameter
                    // call.
                    boolean loaded = instance.locked;
                    for (FilterParameters param : parameters) {
                        view.applyParameter(param, !loaded);
                    }

                } else if (processType == 4) {
                    // Reload the image and replay the edit sessions
                    resultReady = false;
                    Bitmap filtered = loadBitmap(instance.imageUri);
                    if (filtered != null) {
                        List<EditSession> editSession = instance.inputs;
                        // With sessions, the photo is replayed through applyOperations. With no
                        // sessions, the plain photo replaces what the view shows.
                        if (editSession.size() > 0) {
                            // containsHandEffect decides whether each session is replayed one by
                            // one or only the current layers are reapplied.
                            applyOperations(filtered, editSession, editConfig.containsHandEffect(editSession));
                        } else {
                            view.reset();
                            view.submitBitmap(filtered);
                        }
                    }
                } else if (processType == 3) {
                    // Apply the first edit session to the task's bitmap
                    resultReady = false;
                    List<EditSession> editSessions = instance.inputs;
                    Bitmap inside = instance.bitmap;
                    // Skipped when the bitmap is missing or recycled, or when there are no
                    // sessions. Only the first session is used.
                    if (inside != null && !inside.isRecycled() && editSessions.size() > 0) {
                        // A CROP session can return a new bitmap and recycle the input, so the
                        // returned one is used from here on.
                        Bitmap filtered = applyOperation(editSessions.get(0), inside);
                        view.setProcessing(false);
                        view.reset();
                        if (!filtered.isRecycled()) {
                            view.submitBitmap(filtered);
                        }
                    }

                } else if (processType == 1) {
                    renderFinal(instance, processor);
                }
                // complete runs only after processing finishes without error. The item is returned
                // even when the view has not yet filtered it.
                instance.complete();
                return result;
            } catch (OutOfMemoryError e) {
                System.gc();
            }
        }
        return null;
    }

    @Override
    public final void onTaskDone(Object o) {
        EditItem item = (EditItem) o;
    }

    @Override
    public final void deliverResult(Object result) {
        EditItem data = (EditItem) result;
        // Only forwards the item after onResult has flagged it ready. For types 2–4, which clear
        // the flag, a call that comes before onResult sends nothing.
        if (data != null && resultReady) {
            Task task = data.task;
            if (task != null) {
                TaskCallback callback = task.callback;
                if (callback != null) {
                    callback.onResult(data);
                }
            }
        }
    }

    @Override
    public final boolean enqueue(Task task) {
        FilterTask instance = (FilterTask) task;
        // When the head of pending equals the new task, the head is marked skipped unless the new
        // task asks to restart. Example: A is queued and an equal A' arrives without restart, so A
        // is skipped and only A' is processed.
        if (pending.size() > 0) {
            try {
                FilterTask latest = pending.get(0);
                if (latest != null && latest.equals(instance)) {
                    if (instance.restart) {
                        latest.skip = false;
                    } else {
                        latest.skip = true;
                    }
                }
            } catch (IndexOutOfBoundsException e) {
                Log.e("GpuProcessTask", "Index: 0, Size: 0");
            }
        }
        // The new task becomes the head, so the next equal enqueue compares against it.
        pending.add(0, instance);
        return super.enqueue(instance);
    }

    /**
     * Blocks the calling thread until Glide has decoded the bitmap, and Glide requires this to run
     * off the main thread. Returns null if the wait is interrupted or the load fails.
     */
    public final Bitmap loadBitmap(Uri data) {
        Bitmap filtered = null;
        try {
            filtered = requestBuilder
                    .load(data)
                    .apply(requestOptions)
                    .centerInside()
                    .submit()
                    .get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return filtered;
    }

    /**
     * Hand smooth, hand blur, mosaic and double exposure work on the given bitmap and return it
     * unchanged as a reference. Any other type except CROP also returns the input untouched.
     */
    public final Bitmap applyOperation(EditSession result, Bitmap filtered) {
        EditHistory.EditType opType = result.editType;
        if (opType == EditHistory.EditType.SMOOTH_HAND || opType == EditHistory.EditType.BLUR_HAND) {
            handProcessor.applySmoothing(result, filtered, view);
        } else if (opType == EditHistory.EditType.MOSAIC) {
            mosaicProcessor.applyMosaic(result, filtered, view);
        } else if (opType == EditHistory.EditType.DOUBLE_EXPOSURE) {
            exposureProcessor.renderOverlay(filtered, result, requestBuilder);
        } else if (opType == EditHistory.EditType.CROP) {
            // The crop result replaces the input only when it exists and neither bitmap is
            // recycled; the input is then recycled, so callers must use the returned bitmap.
            Bitmap man = result.filterSettings.renderBitmap(filtered, false);
            if (man != null && !filtered.isRecycled() && !man.isRecycled()) {
                filtered.recycle();
                filtered = man;
            }
            // The current item is marked stale after every crop, even when no new bitmap was
            // produced.
            this.result.stale = true;
        }
        return filtered;
    }

    public final void renderFinal(FilterTask instance, ImageSource processor) {
        // The photo is loaded before the view, the item and the processor are reset, so a failed
        // load still leaves all three cleared.
        Bitmap filtered = loadBitmap(instance.imageUri);
        view.reset();
        result.clear();
        processor.release();

        if (filtered != null && !filtered.isRecycled()) {
            // RGBA_F16 exists only from API 26, so the version check must come before the config
            // is compared; such bitmaps go through BitmapConverter.convert before reaching the
            // view.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && filtered.getConfig() == Bitmap.Config.RGBA_F16) {
                filtered = BitmapConverter.convert(filtered);
            }
            // Presets are applied with false before the bitmap is submitted, and the same bitmap
            // is then delivered on the item.
            view.applyParameters(instance.presets, false);
            view.submitBitmap(filtered);

            EditItem item = result;
            item.bitmap = filtered;
            processor.deliver(item);
        }
    }

    /**
     * With handFilter set, each session first runs its overlays through the view on the working
     * bitmap and is then applied, and a crop may swap the working bitmap. Either way the result is
     * shown and the current layers from editConfig are reapplied.
     */
    public final void applyOperations(Bitmap work, List<EditSession> editSessions, boolean handFilter) {
        int size = editSessions.size();
        if (size > 0) {
            if (handFilter) {
                for (EditSession each : editSessions) {
                    List<FilterParameters> overlays = each.overlays;
                    view.processWithParameters(overlays, work);
                    work = applyOperation(each, work);
                }
            }

            view.reset();
            view.submitBitmap(work);

            // Layers are reapplied only when editConfig is present.
            if (editConfig != null && view != null) {
                List<FilterParameters> current = editConfig.getCurrent().layers;
                for (FilterParameters parameter : current) {
                    view.applyParameter(parameter, true);
                }
            }
        }
    }

    @Override
    public final TaskExecutor.Stage getStage() {
        return DeserializeContext.Preview;
    }
}
