/*
 * Receives the results of image pickers and settings screens and routes each one by request code
 * to the editor state held in this activity's fields. Codes 1 and 2 replace the working list
 * `imageUris`. Code 2 also loads layouts for the picked count and adds a collage layer. Codes 4,
 * 10, 11 and 8 swap one image inside a layer's cell, editor, canvas or item, then rebuild its
 * filters from the old image's edit history. Codes 5 and 7 load a background image behind a
 * progress indicator, code 6 stores save settings and code 12 hands over a cutout. The image-swap
 * codes read `imageUris`, so a pick through code 1 or 2 must have filled it first.
 */
package com.fenvaro.lib.photos.editor;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import com.fenvaro.lib.photos.editor.widget.EditorGestureFrameLayout;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.photos.imageprocs.ProcessingService;
import asset.ImageLoadTask;
import asset.LayoutPageItem;
import app.shape2.LayoutPageCollection;
import app.editor.contract.EditorView2;
import app.editor.contract.ItemSelectListener;
import app.editor.contract.OnFilterListener;
import app.editor.contract.OnPosterListener;
import app.editor.contract.VisibilityToggle;
import control.BlendController;
import app.layer.document.LayerDocumentView;
import app.edit.DeserializeContext;
import app.edit.FilterTask;
import app.edit.LayerList;
import app.edit.MultiTaskGroup;
import app.editor.item.CanvasView;
import app.editor.item.CollageCell;
import app.editor.item.ImageItem2;
import app.editor.item.ShapeEditor;
import app.editor.item.StickerLayer;
import app.editor.layer.BackgroundLayer;
import app.editor.layer.CollageLayer;
import layer.EditorHost;
import app.editor.layer.FreeBackgroundLayer;
import app.editor.layer.FreeSplicingLayer;
import layer.SplicingBackgroundLayer;
import app.editor.layer.SplicingLayer;
import app.editor.layer.TextSlotController;
import panel.BackgroundLoader;
import panel.CollageBackgroundListener;
import panel.StickerPanel;
import shape.ShapeLayout;
import app.editor.EditItem;
import app.editor.ImageSource;
import source.SourceRegistry;
import toolbar.ToolbarListener;
import editor.ui.FreeBackgroundFragment2;
import app.editor.viewmodel.LayoutViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for its own views, panels and toolbar, so every callback shares the public
 * fields below as common state instead of passing it around.
 */
public class PhotoEditorActivity extends AppCompatActivity implements EditorView2, StickerPanel.StickerListener, CollageBackgroundListener, View.OnClickListener, View.OnLayoutChangeListener, OnPosterListener, ItemSelectListener, OnFilterListener, ToolbarListener, Toolbar.OnMenuItemClickListener {
    /**
     * Starts with no editing mode selected.
     */
    public EditorView2.EditorMode editMode = EditorView2.EditorMode.None;

    public String editorName = "photoEditor";

    public ConstraintLayout rootLayout;
    public ImageButton redoButton;
    public CollageLayer activeOperation;
    public LayerList currentItem;
    public LayerDocumentView cacheHelper;
    public FreeBackgroundLayer adjustPanel;
    public BackgroundLayer backgroundEditor;
    public FreeSplicingLayer categoryListeners;
    public String intentUri;
    public EditorGestureFrameLayout gestureLayout;
    public String downloadTipContent;
    public EditorView editorView;
    public boolean hasChanges = false;
    public int defaultFreeImageSize;
    /**
     * Save settings default to 1920, quality 100 and JPEG until a code-6 result with `isChange`
     * set overwrites all four of these save settings, including `savePath`.
     */
    public int saveImageSize = 1920;
    public int saveQuality = 100;
    public String outputFormat = "JPEG";
    public String savePath;
    public boolean autoSaveEnabled = true;
    public SharedPreferences preferences;
    public CollageCell adjustTool;
    public ImageItem2 cropTool;
    public RecyclerView historyList;

    public ShapeEditor bottomTool;
    public LayoutPageCollection<ShapeLayout> pendingImageList;


    public LayoutPageCollection<LayoutPageItem> pendingStickerList;


    public androidx.fragment.app.d0_2 fragmentManager;
    public FrameLayout editorContainer;
    public boolean isLoading = false;
    public VisibilityToggle progressController;
    public ProgressBar progressBar;
    public ActivityHandler uiHandler;
    public boolean hasMultipleImages = false;
    /**
     * Images in the editor. Codes 1 and 2 replace the whole list, while codes 4, 10, 11 and 8 call
     * `contains` on it and overwrite entries in place, so it must be non-null before those results
     * arrive.
     */
    public ArrayList<Uri> imageUris;
    public FreeBackgroundFragment2 editFragment;

    public TextSlotController overlayHolder;
    public StickerLayer lastTextLayer;
    public EditorHost filterController;
    public CanvasView currentMaskItem;
    /**
     * Cleared when a successful code 4, 10 or 11 result with data comes back; a cancelled pick
     * leaves it unchanged here.
     */
    public boolean isPickingImage = false;
    public SplicingBackgroundLayer adjustController;
    public SplicingLayer doodleController;
    public ProcessingService processingService;
    public AppCompatImageView headerIcon;
    public BlendController blendController;
    public AppCompatTextView fxTextView;

    public LinearLayout bottomBar3;
    public EditorState actionState;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The super call lets `FragmentActivity` forward the result to any fragment that started
        // the request, before this activity handles it itself.
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result carrying data is routed by request code; every other outcome
        // goes to the final else branch.
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Single pick: only the first URI is kept, e.g. picking [a, b] leaves `imageUris` as
            // [a]. An empty or missing list returns early and keeps the old list.
            if (requestCode == 1) {
                ArrayList<Uri> selectArray =
                        data.getParcelableArrayListExtra("key-select-uris");
                if (selectArray == null || selectArray.isEmpty()) {
                    return;
                }
                Uri uri = selectArray.get(0);
                imageUris = new ArrayList<>();
                imageUris.add(uri);
                // Enqueues a message with `what` = 1 on `uiHandler`, so the follow-up work runs
                // from that handler's queue after this callback returns.
                uiHandler.obtainMessage(1).sendToTarget();
            } else if (requestCode == 2) {
                // Get the picked images.
                imageUris = data.getParcelableArrayListExtra("result_multi_pick");

                // `imageUris` is replaced before this check, so a null or single-image result
                // still overwrites the previous list; only two or more images go on to load a
                // layout.
                if (imageUris != null && imageUris.size() > 1) {
                    // The provider is scoped to this activity, so repeated calls return the same
                    // `LayoutViewModel` instance.
                    LayoutViewModel layoutViewModel = new ViewModelProvider(PhotoEditorActivity.this).get(LayoutViewModel.class);
                    // Observing with the activity as lifecycle owner delivers values only while it
                    // is started and drops the observer when it is destroyed; the layouts
                    // requested depend on the number of picked images.
                    layoutViewModel.loadLayouts(imageUris.size()).observe(PhotoEditorActivity.this, new Observer() {
                        @Override
                        public void onChanged(Object o) {
                            // Unchecked cast, because the observer is declared without a type
                            // argument.
                            LayoutPageCollection<ShapeLayout> imageLayoutList = (LayoutPageCollection<ShapeLayout>) o;

                            if (imageLayoutList != null && imageLayoutList.size() > 0) {
                                // Always takes the first layout of the collection.
                                ShapeLayout layout = imageLayoutList.valueAt(0);

                                // A new collage layer is built and added on every non-empty
                                // emission, so a second emission of the data adds a second layer.
                                CollageLayer op = new CollageLayer(PhotoEditorActivity.this, cacheHelper);
                                op.setShape(layout);
                                currentItem.add(op);
                            }
                        }
                    });
                }

            } else if (requestCode == 4) {
                isPickingImage = false;

                List<Uri> mResultList = // Get select image
                        data.getParcelableArrayListExtra("key-select-uris");
                if (mResultList != null && mResultList.size() > 0) {
                    Uri uri = mResultList.get(0);
                    // All three prerequisites must be set; otherwise the pick is discarded with a
                    // toast.
                    if (this.activeOperation != null && this.adjustTool != null && processingService != null) {
                        // `contains` uses `Uri.equals`, so picking a URI already in the list is
                        // rejected with the same-image toast.
                        if (!imageUris.contains(uri)) {
                            for (int i = 0; i < imageUris.size(); i++) {
                                Uri temp = imageUris.get(i);
                                if (adjustTool.imageUri.getPath().equals(temp.getPath())) {
                                    imageUris.set(i, uri);
                                }
                            }
                            CollageLayer op = activeOperation;
                            // This branch looks up both image sources through the processing
                            // service's registry; the other swap branches use `createItem`
                            // instead.
                            SourceRegistry registry = processingService.sourceRegistry;
                            CollageCell cell = op.cell;
                            if (cell != null) {
                                // Marks both the layer and its cell as changed so they are redrawn
                                // with the new image.
                                op.changed = true;
                                cell.changed = true;
                                // Locates the cell's current URI in the layer's list. The `break`
                                // at the end means at most one slot is swapped, even if the URI
                                // appears twice.
                                for (int i = 0; i < op.uris.size(); i++) {
                                    Uri mUri = op.uris.get(i);
                                    if (op.cell.imageUri.equals(mUri)) {
                                        op.uris.set(i, uri);
                                        // The old source must be fetched while `cell.imageUri`
                                        // still holds the old URI; after the reassignment below,
                                        // this lookup would return the new image's source.
                                        ImageSource oldItem = registry.getSource(op.cell.imageUri);
                                        ImageSource item = registry.getSource(uri);
                                        // Starts the new image with an empty edit history, so only
                                        // the copies built below are applied to it.
                                        if (item.items.size() > 0) {
                                            item.items.clear();
                                        }

                                        // A type-1 task rebuilds the base image for the new URI.
                                        // In this branch it is only sent when the layer has a task
                                        // listener.
                                        FilterTask task = new FilterTask(DeserializeContext.Preview, 1);
                                        task.imageUri = uri;
                                        task.owner = op.cell;
                                        if (op.taskListener != null) {
                                            applyFilter(task);
                                        }

                                        // Collects copies of the old image's filter tasks so the
                                        // same edits are replayed on the new image as one group.
                                        MultiTaskGroup<FilterTask> multiTask = new MultiTaskGroup<>(DeserializeContext.Preview);
                                        ArrayList<EditItem> originFilterItems = oldItem.items;
                                        // Counts every old edit item, including non-filter items
                                        // and the type-1 items skipped below.
                                        op.filterCount = originFilterItems.size();
                                        if (originFilterItems.size() > 0) {
                                            // Walks the old history backwards, so children are
                                            // added in reverse order. For old items [A type 2, B
                                            // type 1, C type 3], the group becomes [C, A].
                                            for (int k = originFilterItems.size() - 1; k >= 0; k--) {
                                                EditItem editItem = originFilterItems.get(k);
                                                if (editItem.task instanceof FilterTask) {
                                                    FilterTask oldTask = (FilterTask) editItem.task;
                                                    FilterTask cp = new FilterTask(DeserializeContext.Preview, oldTask.processType);
                                                    cp.imageUri = uri;
                                                    cp.setPresets(oldTask.presets);
                                                    cp.owner = op.cell;
                                                    cp.dirty = true;
                                                    // Type-1 copies are dropped, because a fresh type-1
                                                    // task for the new URI was already created above.
                                                    // Each copy is still built before this check.
                                                    if (oldTask.processType == 1)
                                                        continue;
                                                    multiTask.addChild(cp);
                                                }
                                            }

                                            if (op.taskListener != null) {
                                                applyFilter(multiTask);
                                            }
                                        }

                                        // The cell keeps its identity and only its URI changes. It
                                        // is written back at index i, which assumes `cells` lines
                                        // up with `uris`.
                                        CollageCell current = op.cell;
                                        current.imageUri = uri;
                                        op.cells.set(i, current);
                                        break;
                                    }
                                }
                                // The pending cell is cleared once the swap is attempted, even if
                                // no URI in the list matched.
                                op.pendingCell = null;
                            }
                        } else {
                            // If select the image already being used
                            Toast.makeText(getApplication(), getResources().getString(R.string.editor_not_select_same_image), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Shown when the active layer, the selected cell or the processing service
                        // is missing.
                        Toast.makeText(getApplication(), "gms error", Toast.LENGTH_SHORT).show();
                    }
                }

            } else if (requestCode == 10) {
                isPickingImage = false;
                // selected image
                List<Uri> mResultList =
                        data.getParcelableArrayListExtra("key-select-uris");
                if (mResultList != null && mResultList.size() > 0) {
                    Uri uri = mResultList.get(0);
                    if (filterController != null && this.bottomTool != null) {
                        if (!imageUris.contains(uri)) {
                            for (int i = 0; i < imageUris.size(); i++) {
                                Uri temp = imageUris.get(i);
                                if (bottomTool.imageUri.getPath().equals(temp.getPath())) {
                                    imageUris.set(i, uri);
                                }
                            }
                            // Same swap as code 4, applied to the active shape editor of the host.
                            // Sources come from `createItem`, and the filter tasks are sent
                            // without a listener check.
                            EditorHost host = filterController;
                            ShapeEditor editor = host.activeEditor;
                            if (editor != null) {
                                editor.changed = true;
                                for (int i = 0; i < host.uris.size(); i++) {
                                    Uri mUri = host.uris.get(i);
                                    if (host.activeEditor.imageUri.equals(mUri)) {
                                        host.uris.set(i, uri);
                                        // Read before `imageUri` is reassigned below, so it yields
                                        // the old image's edit history.
                                        ImageSource oldItem = createItem(host.activeEditor.imageUri);
                                        ImageSource item = createItem(uri);
                                        if (item.items.size() > 0) {
                                            item.items.clear();
                                        }

                                        FilterTask task = new FilterTask(DeserializeContext.Preview, 1);
                                        task.imageUri = uri;
                                        task.owner = host.activeEditor;
                                        applyFilter(task);

                                        MultiTaskGroup<FilterTask> multiTask = new MultiTaskGroup<>(DeserializeContext.Preview);
                                        ArrayList<EditItem> originFilterItems = oldItem.items;
                                        originFilterItems.size();
                                        if (originFilterItems.size() > 0) {
                                            for (int k = originFilterItems.size() - 1; k >= 0; k--) {
                                                EditItem editItem = originFilterItems.get(k);
                                                if (editItem.task instanceof FilterTask) {
                                                    FilterTask oldTask = (FilterTask) editItem.task;
                                                    FilterTask cp = new FilterTask(DeserializeContext.Preview, oldTask.processType);
                                                    cp.imageUri = uri;
                                                    cp.setPresets(oldTask.presets);
                                                    cp.owner = host.activeEditor;
                                                    cp.dirty = true;
                                                    if (oldTask.processType == 1)
                                                        continue;
                                                    multiTask.addChild(cp);
                                                }
                                            }

                                            // Sent only when the old image had at least one edit
                                            // item, even if every item was skipped and the group
                                            // is empty.
                                            applyFilter(multiTask);
                                        }

                                        ShapeEditor current = host.activeEditor;
                                        current.imageUri = uri;
                                        // Writes the same editor back at the matched index,
                                        // relying on `editors` being aligned with `uris`.
                                        host.editors.set(i, current);
                                        break;
                                    }
                                }
                                // Clears the pending editor after the swap attempt, whether or not
                                // a URI matched.
                                host.pendingEditor = null;
                            }
                        } else {
                            Toast.makeText(getApplication(), getResources().getString(R.string.editor_not_select_same_image), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplication(), "gms error", Toast.LENGTH_SHORT).show();
                    }
                }

            } else if (requestCode == 11) {
                isPickingImage = false;
                List<Uri> mResultList = // get selected image
                        data.getParcelableArrayListExtra("key-select-uris");
                if (mResultList != null && mResultList.size() > 0) {
                    Uri uri = mResultList.get(0);
                    // Needs both the splicing layer and the selected canvas item; otherwise the
                    // pick ends with a toast.
                    if (doodleController != null && this.currentMaskItem != null) {
                        if (!imageUris.contains(uri)) {
                            for (int i = 0; i < imageUris.size(); i++) {
                                Uri temp = imageUris.get(i);
                                if (currentMaskItem.imageUri.getPath().equals(temp.getPath())) {
                                    imageUris.set(i, uri);
                                }
                            }
                            SplicingLayer op = doodleController;
                            // With no canvas selected in the layer, nothing beyond the `imageUris`
                            // update happens.
                            if (op.canvas != null) {
                                op.changed = true;
                                CanvasView op2 = op.canvas;
                                op2.changed = true;
                                for (int i = 0; i < op.uris.size(); i++) {
                                    Uri mUri = op.uris.get(i);
                                    if (op.canvas.imageUri.equals(mUri)) {
                                        op.uris.set(i, uri);
                                        // Uses the canvas's old URI; this must run before
                                        // `op2.imageUri` is replaced further down.
                                        ImageSource oldItem = createItem(op2.imageUri);
                                        ImageSource item = createItem(uri);
                                        if (item.items.size() > 0) {
                                            item.items.clear();
                                        }

                                        FilterTask task = new FilterTask(DeserializeContext.Preview, 1);
                                        task.imageUri = uri;
                                        task.owner = op.canvas;
                                        applyFilter(task);

                                        MultiTaskGroup<FilterTask> multiTask = new MultiTaskGroup<>(DeserializeContext.Preview);
                                        ArrayList<EditItem> originFilterItems = oldItem.items;
                                        if (originFilterItems.size() > 0) {
                                            for (int k = originFilterItems.size() - 1; k >= 0; k--) {
                                                EditItem editItem = originFilterItems.get(k);
                                                if (editItem.task instanceof FilterTask) {
                                                    FilterTask oldTask = (FilterTask) editItem.task;
                                                    FilterTask cp = new FilterTask(DeserializeContext.Preview, oldTask.processType);
                                                    cp.imageUri = uri;
                                                    cp.setPresets(oldTask.presets);
                                                    cp.owner = op.canvas;
                                                    cp.dirty = true;
                                                    if (oldTask.processType == 1)
                                                        continue;
                                                    multiTask.addChild(cp);
                                                }
                                            }

                                            applyFilter(multiTask);
                                        }

                                        op2.imageUri = uri;
                                        // Relies on `canvases` having the same order as the
                                        // layer's `uris`.
                                        op.canvases.set(i, op2);
                                        break;
                                    }
                                }
                                // Resets the pending canvas after the attempt.
                                op.pendingCanvas = null;
                            }
                        } else {
                            Toast.makeText(getApplication(), getResources().getString(R.string.editor_not_select_same_image), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplication(), "gms error", Toast.LENGTH_SHORT).show();
                    }
                }

            } else if (requestCode == 5) {
                //query background from folders
                ArrayList<Uri> list =
                        data.getParcelableArrayListExtra("key-select-uris");
                if (list != null && list.size() > 0) {
                    Uri uri = list.get(0);
                    if (editorView != null) {
                        BackgroundLayer bgItem;
                        BackgroundLoader task;
                        // Reuses the existing background layer, so repeated picks only load a new
                        // image into it.
                        if (backgroundEditor != null) {
                            backgroundEditor.manualUpdate = false;
                            backgroundEditor.selectedIndex = backgroundEditor.selectedIndex;
                            task = backgroundEditor.createLoader(uri);
                        } else {
                            // On the first background pick, creates the layer with selection index
                            // 0 and adds it to the current layer list before any loading starts.
                            bgItem = new BackgroundLayer(this, cacheHelper);
                            backgroundEditor = bgItem;
                            bgItem.manualUpdate = false;
                            bgItem.selectedIndex = 0;
                            task = bgItem.createLoader(uri);

                            currentItem.add(backgroundEditor);
                            // Passes 1 to `updateVisibility` right after adding the new layer, as
                            // code 7 does.
                            currentItem.updateVisibility(1);
                        }
                        // The progress indicator is shown before the load task is sent.
                        if (progressController != null) {
                            progressController.setVisible(true);
                        }
                        applyFilter(task);
                    }
                    // Records that the background is now an image, not a color, so later readers
                    // of this preference see the change.
                    if (preferences != null) {
                        SharedPreferences.Editor editor = preferences.edit();
                        if (editor != null) {
                            editor.putBoolean("is_background_color", false);
                            editor.apply();
                        }
                    }
                }

            } else if (requestCode == 6) {
                //get saving quality
                boolean isChange = data.getBooleanExtra("isChange", false);
                // Settings are only copied when the screen reports a change. Missing extras give
                // quality 100, size 1920 and a null path or format.
                if (isChange) {
                    savePath = data.getStringExtra("save_path");
                    outputFormat = data.getStringExtra("save_image_format");
                    saveQuality = data.getIntExtra("save_image_quality", 100);
                    saveImageSize = data.getIntExtra("save_image_size", 1920);
                }

            } else if (requestCode == 7) {
                //get background from folders
                ArrayList<Uri> list =
                        data.getParcelableArrayListExtra("key-select-uris");
                if (list != null && list.size() > 0) {
                    Uri uri = list.get(0);
                    if (editorView != null) {
                        ImageLoadTask task = null;
                        // The local copy shadows the field; the field itself is reassigned only
                        // when a new layer is created.
                        FreeBackgroundLayer adjustPanel = this.adjustPanel;
                        if (adjustPanel != null) {
                            // Switches the free background from a color to the custom image before
                            // its loader is created.
                            adjustPanel.setShowColor(false);
                            adjustPanel.showCustomImage = true;
                            adjustPanel.setPath(uri.toString());
                            task = adjustPanel.createUriLoader(uri);
                        } else {
                            // As with code 5, the first pick creates the layer and adds it to the
                            // current list.
                            FreeBackgroundLayer bgItem = new FreeBackgroundLayer(this, cacheHelper);
                            this.adjustPanel = bgItem;

                            bgItem.setShowColor(false);
                            bgItem.showCustomImage = true;
                            bgItem.setPath(uri.toString());
                            task = bgItem.createUriLoader(uri);

                            currentItem.add(this.adjustPanel);
                            currentItem.updateVisibility(1);
                        }
                        if (progressController != null) {
                            progressController.setVisible(true);
                        }
                        // Keeps the background panel in step with the new image, if the panel is
                        // open.
                        if (editFragment != null) {
                            // Refresh adapters, clear the preset selection
                            editFragment.showColor = false;
                            if (editFragment.thumbAdapter != null) {
                                // -1 clears the thumbnail selection so no preset appears chosen.
                                editFragment.thumbAdapter.setSelectedPosition(-1);
                            }
                            if (editFragment.colorAdapter != null) {
                                editFragment.colorAdapter.setSelected(editFragment.colorPosition);
                            }
                            // `showColor` was set to false just above, so this hides the color
                            // layout.
                            editFragment.setColorLayoutVisible(editFragment.showColor);
                        }
                        applyFilter(task);
                    }
                }
            } else if (requestCode == 8) {
                // Replace the image of the active item with the one picked from a folder
                if (categoryListeners != null) {
                    // Only handled when a free splicing layer exists; otherwise the result is
                    // ignored without a message.
                    List<Uri> uris =
                            data.getParcelableArrayListExtra("key-select-uris");
                    if (uris != null && uris.size() > 0) {
                        Uri uri = uris.get(0);
                        // The same-image toast is also shown when `cropTool` is null, not just for
                        // a duplicate URI.
                        if (!imageUris.contains(uri) && this.cropTool != null) {
                            for (int i = 0; i < imageUris.size(); i++) {
                                Uri mUri = imageUris.get(i);
                                // Unlike the other swap branches, this stops after the first entry
                                // whose path matches.
                                if (cropTool.imageUri.getPath().equals(mUri.getPath())) {
                                    imageUris.set(i, uri);
                                    break;
                                }
                            }
                            FreeSplicingLayer op = categoryListeners;
                            // Acts on the layer's active item, not on `cropTool`. Clearing its
                            // bounds and flagging a reload make it re-measure the new image.
                            ImageItem2 shape = op.activeItem;
                            shape.bounds = null;


                            Uri mUri = shape.imageUri;
                            shape.needsReload = true;
                            for (int i = 0; i < op.orderIds.size(); i++) {
                                Uri mUri2 = op.orderIds.get(i);
                                if (mUri.equals(mUri2)) {
                                    // Taken while `shape.imageUri` still holds the old URI,
                                    // because the next line overwrites it.
                                    ImageSource oldItem = createItem(shape.imageUri);
                                    shape.imageUri = uri;
                                    shape.changed = true;
                                    op.orderIds.set(i, uri);
                                    // Stores the same item back at the matched index, keeping
                                    // `elements` aligned with `orderIds`.
                                    op.elements.set(i, shape);
                                    ImageSource item = createItem(uri);
                                    if (item.items.size()>0){
                                        item.items.clear();
                                    }

                                    // Base type-1 task for the new image, sent before the replayed
                                    // filters so they run on top of it.
                                    FilterTask task = new FilterTask(DeserializeContext.Preview, 1);
                                    task.imageUri = uri;
                                    task.owner = shape;
                                    applyFilter(task);


                                    MultiTaskGroup<FilterTask> multiTask = new MultiTaskGroup<>(DeserializeContext.Preview);
                                    ArrayList<EditItem> originFilterItems = oldItem.items;
                                    if (originFilterItems.size() > 0) {
                                        for (int k = originFilterItems.size() - 1; k >= 0; k--) {
                                            EditItem editItem = originFilterItems.get(k);
                                            if (editItem.task instanceof FilterTask) {
                                                FilterTask oldTask = (FilterTask) editItem.task;
                                                FilterTask cp = new FilterTask(DeserializeContext.Preview, oldTask.processType);
                                                cp.imageUri = uri;
                                                cp.setPresets(oldTask.presets);
                                                cp.owner = op.activeItem;
                                                cp.dirty = true;
                                                // Old type-1 entries are skipped, because the base
                                                // task above already covers the new URI.
                                                if (oldTask.processType == 1)
                                                    continue;
                                                multiTask.addChild(cp);
                                            }
                                        }

                                        applyFilter(multiTask);
                                    }
                                    break;
                                }
                            }
                        } else {
                            Toast.makeText(getApplication(), getResources().getString(R.string.editor_not_select_same_image), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            } else if (requestCode == 12) {
                // Cutout result: the image arrives as the intent data, with size extras defaulting
                // to 720 by 1280. Nothing happens when no URI is returned.
                Uri resultUri = data.getData();
                int width = data.getIntExtra("cutoutWidth", 720);
                int height = data.getIntExtra("cutoutHeight", 1280);
                if (resultUri != null) {
                    onCutoutImageReady(resultUri, width, height);
                }
            }
        } else {
            // A cancelled background pick (result code 0 with no data) hides the progress
            // indicator. Other codes, or a cancel that still carries data, leave it as it is.
            if (resultCode == 0 && data == null && (requestCode == 7 || requestCode == 5)) {
                if (progressController != null) {
                    progressController.setVisible(false);
                }
            }
        }
    }
    
}
