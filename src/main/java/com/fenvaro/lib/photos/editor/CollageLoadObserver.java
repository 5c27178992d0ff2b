/*
 * Builds the collage layer each time the observed list of layouts emits a non-empty value, and
 * ignores null and empty emissions. The first layout in the list becomes the layer's shape layout.
 * The activity's image URIs are copied in, and one cell is made per shape, pairing shape i with
 * URI i. When an edit history exists and canAutoHide is set, the session's layer parameters are
 * restored first. The finished layer is added to the activity's current layer list, the progress
 * bar is hidden, and on the restore path message 9 goes to the UI handler.
 */
package com.fenvaro.lib.photos.editor;

import android.net.Uri;
import android.view.InflateException;
import android.view.View;

import androidx.lifecycle.Observer;

import app.edit.TaskCallback;
import app.editor.EditItem;
import app.editor.EditSession;
import app.editor.item.CollageCell;
import app.editor.layer.CollageLayer;
import app.filter.FilterParameters;
import shape.Shape;
import shape.ShapeLayout;
import app.shape2.LayoutPageCollection;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName CollageLoadObserver
 */
public final class CollageLoadObserver implements Observer {

    public final PhotoEditorActivity activity;

    public CollageLoadObserver(PhotoEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object object) {
        if (object == null) {
            return;
        }
        // Any other value type throws ClassCastException here.
        final LayoutPageCollection shapeList = (LayoutPageCollection) object;
        final int shapeSize = shapeList.size();
        if (shapeSize > 0) {
            activity.pendingImageList = shapeList;
            // 任意位置的layout初始化就可以设置
            final ShapeLayout layout = (ShapeLayout) shapeList.valueAt(0);

            // 初始化 CollageLayer, 并设置Shape
            activity.collageLayer = new CollageLayer(activity, activity.cacheHelper);
            activity.collageLayer.cellListener = activity.collageCellListener;
            // A replaced cell's photo is queued only while the layer has a hearer for its cells'
            // loads: once a loaded cell carries edits, its original can be compared.
            final CollageLayer loading = activity.collageLayer;
            loading.taskListener = new TaskCallback<EditItem>() {
                @Override
                public void onProgress() {
                }

                @Override
                public void onResult(EditItem item) {
                    // The contrast button is only ever shown from here, after a cell finishes
                    // loading; nothing in this listener hides it again.
                    if (loading.edited && loading.canCompare(activity)) {
                        activity.contrastButton.setVisibility(View.VISIBLE);
                    }
                }
            };
            // 兼容工程文件恢复
            if (activity.editHistory != null && activity.canAutoHide) {
                EditSession editSession = activity.editHistory.getCurrent();
                List<FilterParameters> layerParameters = activity.collageLayer.layerParameters;
                if (layerParameters != null) {
                    layerParameters.clear();
                    // Replaces the parameters the new layer started with by the current session's
                    // layers, so the layer holds them before its layout and cells are set.
                    activity.collageLayer.layerParameters.addAll(editSession.layers);
                }
            }
            // The layer's shapeLayout is read back just below, so this call comes first.
            activity.collageLayer.setShapeLayout(layout);
            CollageLayer collageLayer = activity.collageLayer;
            collageLayer.uris.clear();
            collageLayer.uris.addAll(activity.imageUris);
            ShapeLayout shapeLayout = collageLayer.shapeLayout;
            if (shapeLayout != null) {
                ArrayList shapes = shapeLayout.quadrangles;
                int size = collageLayer.uris.size();
                // Example: three URIs against four shapes throws here, before the layer is added
                // to the list and before the progress bar is hidden.
                if (shapes.size() != size) {
                    throw new InflateException("deSerialize CollageLayer failed:[Shape.size != element.Size]");
                }
                // One cell per image, built on the shape at the same index
                for (int i = 0; i < size; i++) {
                    Shape shape = (Shape) shapes.get(i);
                    shape.reset();
                    CollageCell cell = new CollageCell(collageLayer, shape);
                    cell.imageUri = collageLayer.uris.get(i);
                    collageLayer.elements.add(cell);
                }
            }
            // The activity's collage flag is copied onto the layer just before the layer joins the
            // list.
            collageLayer.pendingFlag = activity.collageFlag;
            activity.currentItem.add(collageLayer);
            activity.progressBar.setVisibility(View.GONE);

            if (activity.uiHandler != null && activity.canAutoHide) {
                activity.uiHandler.sendEmptyMessage(9);
            }
        }
    }
}
