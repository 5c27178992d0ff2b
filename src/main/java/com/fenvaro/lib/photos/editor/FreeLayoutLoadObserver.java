/*
 * Builds the free-layout editing state when the observed layout list emits. For a non-empty list
 * it stores the list and creates a new FreeSplicingLayer from the first layout, restoring the
 * current session's extra items when history applies. It makes one image item per image URI when
 * the layout has exactly that many shapes. It then points the free background layer at a picture
 * path, creating and adding that layer only the first time, and hands its load task to
 * applyFilter. The progress bar is hidden on every emission, including null or empty ones.
 */
package com.fenvaro.lib.photos.editor;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.Observer;

import app.edit.DeserializeContext;
import app.editor.EditSession;
import app.editor.item.ImageItem2;
import app.editor.layer.FreeBackgroundLayer;
import app.editor.layer.FreeSplicingLayer;
import app.filter.FilterParameters;
import app.layout.LayoutPageItem;
import app.shape2.LayoutPageCollection;

import java.util.ArrayList;
import java.util.List;

import model.ImageLoadTask;
import shape.FreeShape;

/**
 * @ClassName FreeLayoutLoadObserver
 */
public final class FreeLayoutLoadObserver implements Observer {
    public final PhotoEditorActivity activity;

    public FreeLayoutLoadObserver(PhotoEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object object) {
        final LayoutPageCollection shapeList = (LayoutPageCollection) object;
        if (shapeList != null && shapeList.size() > 0) {
            // 任意位置的layout初始化就可以设置
            final LayoutPageItem layout = (LayoutPageItem) shapeList.valueAt(0);
            activity.pendingImageList = shapeList;
            activity.layoutPageItems = shapeList;
            // 初始化 FreeSplicingLayer, 并设置Shape
            activity.categoryListeners = new FreeSplicingLayer(activity.getApplicationContext(), activity.cacheHelper);
            // A fresh layer is made on every non-empty emission, so its tap callback is wired each
            // time.
            activity.categoryListeners.tapCallback = activity.new EditorTapListener();
            if (activity.editHistory != null && activity.canAutoHide) {
                EditSession editSession = activity.editHistory.getCurrent();
                List<FilterParameters> filterParameters = editSession.layers;
                List<FilterParameters> layerParameters = activity.categoryListeners.extraItems;
                if (layerParameters != null) {
                    layerParameters.clear();
                    activity.categoryListeners.extraItems.addAll(filterParameters);
                }
            }
            activity.categoryListeners.pendingFlag = activity.freeFlag;
            FreeSplicingLayer freeLayer = activity.categoryListeners;
            freeLayer.imageUris.clear();
            freeLayer.imageUris.addAll(activity.imageUris);
            freeLayer.splicing = layout;
            ArrayList imageUris = freeLayer.imageUris;
            if (imageUris != null && imageUris.size() > 0 && layout != null) {
                ArrayList elements = layout.shapes;
                // Items are only built when every image has a matching element
                if (elements != null && freeLayer.imageUris.size() == elements.size()) {
                    for (int i = 0; i < freeLayer.imageUris.size(); i++) {
                        FreeShape element = (FreeShape) elements.get(i);
                        // Each shape's index is overwritten with its position, so item i, its
                        // shape and URI i share one index.
                        element.index = i;
                        Uri uri = freeLayer.imageUris.get(i);
                        ImageItem2 item = new ImageItem2(freeLayer, element);
                        item.imageUri = uri;
                        item.index = element.index;
                        item.setState(32);
                        item.visible = true;
                        item.scale = 1.0F;
                        freeLayer.elements.add(item);
                        // Adds bit 16 to the state set just above; if it still reads 32, the item
                        // ends with 48.
                        item.setState(item.getState() | 16);
                        freeLayer.items.add(item);
                        // No further work is done here in preview mode
                        if (freeLayer.enabled) {
                            DeserializeContext renderMode = DeserializeContext.Preview;
                            new ArrayList<>();
                            new ArrayList<>();
                            new ArrayList<>();
                        }
                    }
                }
            }
            // Reached with or without items: a count mismatch above builds none and throws
            // nothing.
            activity.currentItem.add(activity.categoryListeners);

            String path;
            // The chosen path is used once: mainFlag is cleared, so later emissions fall back to
            // the bundled default picture.
            if (activity.mainFlag && !TextUtils.isEmpty(activity.selectPath)) {
                activity.mainFlag = false;
                path = activity.selectPath;
            } else {
                path = "file:///android_asset/editor_frees/freeCollage1/highRes/free_1.png";
            }
            ImageLoadTask task;
            // An existing background layer is only repointed; it is already in the list, so it is
            // not added again.
            if (activity.freeBackgroundLayer != null) {
                activity.freeBackgroundLayer.locked = false;
                FreeBackgroundLayer backgroundLayer = activity.freeBackgroundLayer;
                backgroundLayer.showColor = false;
                backgroundLayer.path = path;
                backgroundLayer.sourceType = 1;
                task = backgroundLayer.createPathLoader(path);
            } else {
                activity.freeBackgroundLayer = new FreeBackgroundLayer(activity, activity.cacheHelper);
                activity.freeBackgroundLayer.locked = false;
                FreeBackgroundLayer backgroundLayer = activity.freeBackgroundLayer;
                backgroundLayer.showColor = false;
                backgroundLayer.path = path;
                backgroundLayer.sourceType = 1;
                task = backgroundLayer.createPathLoader(path);
                activity.currentItem.add(activity.freeBackgroundLayer);
                // A newly made background layer is added after the splicing layer, and then
                // visibility is updated for index 1.
                activity.currentItem.updateVisibility(1);
            }
            // Either branch's load task is handed to applyFilter.
            activity.applyFilter(task);

            if (activity.uiHandler != null && activity.canAutoHide) {
                activity.uiHandler.sendEmptyMessage(9);
            }
        }
        // This sits outside the non-empty check, so it also runs for null or empty emissions.
        activity.progressBar.setVisibility(View.GONE);
    }
}
