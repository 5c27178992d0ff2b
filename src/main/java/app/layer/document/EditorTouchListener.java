/*
 * Turns a press on the editor view into a hold-to-preview. On ACTION_DOWN it rebuilds the data
 * list from an empty list for each non-null layer field. It switches the single-image layer to its
 * history preview at full bitmap bounds and marks the activity busy with operations hidden. On
 * ACTION_UP or ACTION_CANCEL it reloads the crop and rebuilds the list from history.overlays. It
 * then clears the busy and change flags and activeLayer, and shows or hides operations according
 * to showComparison. Every event is consumed, so the view keeps receiving the moves and the
 * release that follow a down.
 */
package app.layer.document;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;

import app.brush.RenderOptions;
import app.edit.EditorCallback;
import app.edit.FinalBitmapCallback;
import app.editor.EditHistory;
import app.editor.contract.ItemProvider;
import app.editor.layer.SingleImageLayer;

import java.util.ArrayList;

public final class EditorTouchListener implements View.OnTouchListener {
    public final PhotoEditorActivity activity;

    public EditorTouchListener(PhotoEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // getActionMasked drops the pointer index, so a second finger's ACTION_POINTER_DOWN or
        // ACTION_POINTER_UP matches neither branch and changes nothing.
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Each of the four layer checks repeats the same rebuild, so setDataList runs once per
            // non-null field and the last call's list is the one left set. The order on press is
            // collage, filter, category, doodle.
            if (activity.collageLayer != null) {
                EditHistory history = activity.editHistory;
                ItemProvider itemProvider = activity.getPaintState();
                history.getCurrent();
                if (itemProvider != null) {
                    // An empty list with these options builds the items shown while the finger is
                    // down. The release branch passes history.overlays and a false second flag
                    // instead.
                    RenderOptions options = new RenderOptions(false, true, false);
                    activity.setDataList(itemProvider.createItems(new ArrayList<>(), options));
                }
            }
            if (activity.filterController != null) {
                EditHistory history = activity.editHistory;
                ItemProvider itemProvider = activity.getPaintState();
                history.getCurrent();
                if (itemProvider != null) {
                    RenderOptions options = new RenderOptions(false, true, false);
                    activity.setDataList(itemProvider.createItems(new ArrayList<>(), options));
                }
            }
            if (activity.categoryListeners != null) {
                EditHistory history = activity.editHistory;
                ItemProvider itemProvider = activity.getPaintState();
                history.getCurrent();
                if (itemProvider != null) {
                    RenderOptions options = new RenderOptions(false, true, false);
                    activity.setDataList(itemProvider.createItems(new ArrayList<>(), options));
                }
            }
            if (activity.doodleController != null) {
                EditHistory history = activity.editHistory;
                ItemProvider itemProvider = activity.getPaintState();
                history.getCurrent();
                if (itemProvider != null) {
                    RenderOptions options = new RenderOptions(false, true, false);
                    activity.setDataList(itemProvider.createItems(new ArrayList<>(), options));
                }
            }
            // Shows the preview bitmap at its full size. The current crop is saved to
            // originalCropBound first, and mBase is overwritten with the bitmap bounds, e.g. 0, 0,
            // 1080, 1440.
            SingleImageLayer handler = activity.bitmapTask;
            if (handler != null) {
                // isAnimating and isScaleLocked are set before the bitmap checks, so they hold
                // even when no preview bitmap is available.
                activity.isAnimating = true;
                handler.isScaleLocked = true;
                if (handler.history != null) {
                    handler.sourceBitmap = handler.history.previewBitmap;
                    EditorCallback callback = handler.listener;
                    if (callback != null) {
                        FinalBitmapCallback bitmapCallback = callback.bitmapCallback;
                        Bitmap bitmap = handler.sourceBitmap;
                        if (bitmapCallback != null && bitmap != null) {
                            // originalCropBound keeps the crop from before the preview; the
                            // release branch calls reloadCrop on the same layer.
                            handler.originalCropBound.set(handler.cropBound);
                            handler.mBase.set(0, 0, handler.sourceBitmap.getWidth(), handler.sourceBitmap.getHeight());
                            // mBase is passed as both rect arguments, so the callback receives the
                            // full bitmap rect twice.
                            bitmapCallback.applyRect(handler.mBase, handler.mBase, false);
                            handler.reset();
                        }
                    }
                }
            }
            // Busy and hidden-operations flags stay set until the matching UP or CANCEL.
            activity.isBusy = true;
            activity.setOperationsHidden(true);
            // hasHistoryChanges is true only between press and release; the release branch resets
            // it to false.
            activity.hasHistoryChanges = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            SingleImageLayer handler = activity.bitmapTask;
            if (handler != null) {
                // Only isAnimating is cleared here. isScaleLocked, set on press, is not touched
                // anywhere in this listener.
                activity.isAnimating = false;
                handler.reloadCrop();
            }
            // On release, history is null-checked before its overlays are used. The order here is
            // category, collage, filter, doodle.
            if (activity.categoryListeners != null) {
                EditHistory history = activity.editHistory;
                ItemProvider itemProvider = activity.getPaintState();
                if (history != null && itemProvider != null) {
                    RenderOptions options = new RenderOptions(false, false, false);
                    activity.setDataList(itemProvider.createItems(history.overlays, options));
                }
            }
            if (activity.collageLayer != null) {
                EditHistory history = activity.editHistory;
                ItemProvider itemProvider = activity.getPaintState();
                if (history != null && itemProvider != null) {
                    RenderOptions options = new RenderOptions(false, false, false);
                    activity.setDataList(itemProvider.createItems(history.overlays, options));
                }
            }
            if (activity.filterController != null) {
                EditHistory history = activity.editHistory;
                ItemProvider itemProvider = activity.getPaintState();
                if (history != null && itemProvider != null) {
                    RenderOptions options = new RenderOptions(false, false, false);
                    activity.setDataList(itemProvider.createItems(history.overlays, options));
                }
            }
            if (activity.doodleController != null) {
                EditHistory history = activity.editHistory;
                ItemProvider itemProvider = activity.getPaintState();
                if (history != null && itemProvider != null) {
                    RenderOptions options = new RenderOptions(false, false, false);
                    activity.setDataList(itemProvider.createItems(history.overlays, options));
                }
            }
            activity.isBusy = false;
            // With showComparison on, operations reappear on release; otherwise they stay hidden
            // as they were during the press.
            if (!activity.showComparison) {
                activity.setOperationsHidden(true);
            } else {
                activity.setOperationsHidden(false);
            }
            activity.hasHistoryChanges = false;
            // activeLayer is cleared on every release or cancel, whether or not any layer field
            // was set.
            activity.activeLayer = null;
        }
        // Returning true for all actions is what keeps the later events of the gesture coming to
        // this listener.
        return true;
    }
}
