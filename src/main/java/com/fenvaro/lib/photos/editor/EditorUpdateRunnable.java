/*
 * When run, pushes a progress value and a layer list, both captured when the runnable is built,
 * into the editor activity held by owner. The ratio goes to editorView, the doodle controller's
 * layout is handed to the background layer, and the list goes to the text slot controller, each
 * step skipped when its target is null.
 */
package com.fenvaro.lib.photos.editor;

import com.fenvaro.lib.photos.editor.widget.EditorView;

import java.util.List;

import app.editor.layer.SplicingBackgroundLayer;
import app.editor.layer.SplicingLayer;
import app.editor.layer.TextSlotController;

public final class EditorUpdateRunnable implements Runnable {
    public final ActivityHolder owner;
    public final float progress;
    public final float maxProgress;
    public final List layers;

    public EditorUpdateRunnable(ActivityHolder activityHolder, float progress, float maxProgress, List list) {
        this.owner = activityHolder;
        this.progress = progress;
        this.maxProgress = maxProgress;
        this.layers = list;
    }

    @Override
    public final void run() {
        PhotoEditorActivity activity = this.owner.activity;
        float progress = this.progress;
        float maxProgress = this.maxProgress;
        List layers = this.layers;
        EditorView editorView = activity.editorView;
        if (editorView != null) {
            // Float division: 30 of 120 gives 0.25, and a maxProgress of 0 gives Infinity or NaN
            // instead of throwing.
            editorView.setRadio(progress * 1.0f / maxProgress);
        }
        SplicingBackgroundLayer adjustController = activity.adjustController;
        if (adjustController != null) {
            SplicingLayer spliceController = activity.doodleController;
            if (spliceController != null) {
                adjustController.splicingSource = spliceController.layout;
            }
        }
        TextSlotController slotController = activity.overlayHolder;
        if (slotController != null) {
            slotController.layers = layers;
        }
    }
}
