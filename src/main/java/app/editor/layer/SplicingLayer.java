package app.editor.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Region;
import android.net.Uri;
import android.util.JsonWriter;
import android.view.MotionEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.edit.DeserializeContext;
import app.edit.EditorCallback;
import app.edit.FilterTask;
import app.edit.MultiTaskGroup;
import app.edit.TaskCallback;
import app.brush.RenderOptions;
import app.editor.EditItem;
import app.editor.contract.ItemProvider;
import app.editor.ImageSource;
import app.editor.contract.EditorView2;
import app.editor.item.CanvasView;
import app.filter.FilterParameters;
import app.task.Task;
import app.editor.contract.OnSplicingCellListener;
import crop.Mirror;
import splicing.SplicingBackgroundLoader;
import splicing.SplicingImage;
import splicing.SplicingLayout;
import splicing.SplicingPath;

/**
 * The splicing mode's image layer: the photos of a SplicingLayout stacked into one long picture.
 * The layout's picture takes the layer's width, so its height follows the layout's ratio, and
 * each item is laid out on its path there. A tap selects the item under it (state 8).
 */
public final class SplicingLayer extends BaseLayer<Task, Void> implements ItemProvider {

    public SplicingLayout layout;
    /**
     * The photos in layout order, one per path.
     */
    public final ArrayList<CanvasView> items = new ArrayList<>();
    /**
     * The restored items' places, as LayerDocumentView adds them.
     */
    public final ArrayList<Region> regions = new ArrayList<>();
    /**
     * The photos, in the items' order.
     */
    public final ArrayList<Uri> uris = new ArrayList<>();
    /**
     * The filters every photo is loaded with.
     */
    public List<FilterParameters> layerParameters = new ArrayList<>();
    public CanvasView selected;
    /**
     * Hears a tap select an item, or leave the selected one.
     */
    public OnSplicingCellListener cellListener;
    /**
     * A new layer puts its items' zoom, rotation and mirror back at their first layout; a restored
     * one (false) keeps the saved ones.
     */
    public boolean needsLayout = true;
    public boolean useTemplates;
    public boolean restored;
    public boolean pendingFlag;
    /**
     * Where the last path ends down the layout's picture, and the layout's spacing.
     */
    public float lastPosition;
    public int spacing;
    /**
     * The layout's outer border, in its units.
     */
    public int border;
    /**
     * The editor's largest height: no photo is loaded taller (0 keeps the load's own limit).
     */
    public int maxHeight;
    /**
     * True while the text or cover over the layer is edited: taps pass the layer by. A new layout
     * ends it.
     */
    public boolean editing;
    /**
     * The background the splicing is made with, as createBackground loads it; saved as
     * "SplicingType".
     */
    public String splicingType;
    /**
     * Hears the background image that createBackground's task loads.
     */
    public TaskCallback<Bitmap> callback;
    /**
     * While the selected item is dragged: whether the finger is over another item, and the last
     * such item. commit swaps the two photos on release.
     */
    public boolean anyHit;
    public CanvasView hovered;
    /**
     * Set while a press on the selected item may drag it: the scroll view keeps still.
     */
    public boolean scrollLocked;
    /**
     * The item whose photo the picker replaces; drawn outlined until the pick returns.
     */
    public CanvasView pendingCanvas;
    /**
     * An item's photo was replaced; cleared once every replaced item has its new photo.
     */
    public boolean changed;
    /**
     * An item shows an edited photo (a filter beyond the plain load): the original can be compared.
     */
    public boolean edited;
    /**
     * The cell bar's swap is on: the selected item's photo changes place with the next item tapped.
     */
    public boolean swapEnabled;
    /**
     * The layer was released: its cover panel no longer applies layouts to it.
     */
    public boolean closed;

    public SplicingLayer(Context context, EditorCallback listener) {
        super(context, listener);
    }

    /**
     * Takes the layout; with relayout the items already made move onto its paths, in order.
     */
    public void setLayout(SplicingLayout layout, boolean relayout) {
        this.layout = layout;
        this.useTemplates = layout.useTemplates;
        this.border = layout.padding;
        this.editing = false;
        if (relayout) {
            ArrayList<SplicingPath> paths = layout.paths;
            for (int i = 0; i < items.size() && i < paths.size(); i++) {
                CanvasView item = items.get(i);
                SplicingPath path = paths.get(i);
                item.setPath(path);
                item.position = path.position;
                item.padding = layout.padding;
                item.layoutWidth = layout.width;
                if (i == paths.size() - 1) {
                    lastPosition = path.position;
                    spacing = layout.spacing;
                }
            }
            layoutItems();
        }
        reset();
    }

    /**
     * Lays every item out on the layout's picture scaled to the layer's width.
     */
    private void layoutItems() {
        if (layout == null || bounds.isEmpty() || layout.width <= 0) {
            return;
        }
        float scale = bounds.width() / layout.width;
        for (CanvasView item : items) {
            if (needsLayout) {
                item.scaleX = 1.0F;
                item.scaleY = 1.0F;
                item.rotation = 0.0F;
                item.mirror = Mirror.NONE;
            }
            item.layout(bounds.left, bounds.top, bounds.left + layout.width * scale,
                    bounds.top + layout.height * scale);
        }
        needsLayout = false;
    }

    /**
     * Mirrors the selected item.
     */
    public void setMirror(Mirror mirror) {
        if (selected != null) {
            selected.setMirror(mirror);
        }
    }

    /**
     * Hears the layer for the host; the host hands the layer nothing through it yet.
     */
    public interface Listener {
    }

    /**
     * Ends the item edit: no pending replacement, no drag target, no selection.
     */
    public void cancelEdit() {
        pendingCanvas = null;
        hovered = null;
        anyHit = false;
        clearSelection();
    }

    /**
     * Every item goes unselected; no item stays selected or marked.
     */
    public void clearSelection() {
        for (CanvasView item : items) {
            item.state = 32;
            item.selected = false;
        }
        selected = null;
        scrollLocked = false;
        reset();
    }

    public boolean hasActiveItem() {
        for (CanvasView item : items) {
            if (item.state == 8) {
                return true;
            }
        }
        return false;
    }

    /**
     * On release of a dragged item: with another item under the finger, the two swap photos. The
     * drag state is cleared either way.
     */
    public void commit() {
        CanvasView item = selected;
        CanvasView target = hovered;
        if (anyHit && item != null && target != null && target != item) {
            Uri uri = item.imageUri;
            Bitmap bitmap = item.bitmap;
            boolean loaded = item.loaded;
            item.imageUri = target.imageUri;
            item.bitmap = target.bitmap;
            item.loaded = target.loaded;
            target.imageUri = uri;
            target.bitmap = bitmap;
            target.loaded = loaded;
            int from = uris.indexOf(item.imageUri);
            int to = uris.indexOf(target.imageUri);
            if (from >= 0 && to >= 0) {
                Collections.swap(uris, from, to);
            }
            item.updateMatrix(false);
            target.updateMatrix(false);
        }
        anyHit = false;
        hovered = null;
        scrollLocked = false;
        reset();
    }

    /**
     * Whether the selected item's photo carries edits the compare button can show it without.
     */
    public boolean canCompare(EditorView2 host) {
        CanvasView item = selected;
        if (item == null || item.imageUri == null) {
            return false;
        }
        ImageSource source = host.createItem(item.imageUri);
        return source != null && source.hasEdits();
    }

    /**
     * An item took a loaded photo: an edit's result marks the layer edited; changed stays while a
     * replaced item waits for its photo.
     */
    public void onItemResult(EditItem result) {
        if (result.task instanceof FilterTask && ((FilterTask) result.task).processType != 1) {
            edited = true;
        }
        if (changed) {
            changed = false;
            for (CanvasView item : items) {
                changed |= item.changed;
            }
        }
    }

    /**
     * The task that loads the background image at path (a custom image's path or a background's
     * uri) for callback.
     */
    public SplicingBackgroundLoader createBackground(String path) {
        SplicingBackgroundLoader task = new SplicingBackgroundLoader(context, path);
        task.callback = callback;
        return task;
    }

    /**
     * The height of the laid-out picture: the layout's height at the layer's width.
     */
    public float getContentSize() {
        if (layout == null || layout.width <= 0) {
            return 0.0F;
        }
        return layout.height * bounds.width() / layout.width;
    }

    private CanvasView findItem(float x, float y) {
        for (int i = items.size() - 1; i >= 0; i--) {
            CanvasView item = items.get(i);
            if (item.containsPoint(x, y)) {
                return item;
            }
        }
        return null;
    }

    private boolean hasUnloaded() {
        for (CanvasView item : items) {
            if (!item.loaded && item.imageUri != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * One preview task per photo with the given filters, each reporting to its item.
     */
    @Override
    public List<FilterTask> createItems(List<FilterParameters> parameters, RenderOptions options) {
        ArrayList<FilterTask> tasks = new ArrayList<>();
        for (CanvasView item : items) {
            tasks.add(FilterTask.preview(item.imageUri, parameters, options.flipped, item));
        }
        return tasks;
    }

    /**
     * The photos the items show, those loaded.
     */
    @Override
    public List<EditItem> getItems() {
        ArrayList<EditItem> result = new ArrayList<>();
        for (CanvasView item : items) {
            if (item.editItem != null) {
                result.add(item.editItem);
            }
        }
        return result;
    }

    /**
     * A layer's photos are no raw list: null, as the free layer answers.
     */
    @Override
    public List filterItems(List dataList, boolean filterVideo) {
        return null;
    }

    @Override
    public int getType() {
        return 2;
    }

    /**
     * True while an item's image was not asked for yet: getFirstRequest asks.
     */
    @Override
    public boolean applyTransform(float width, float height, Matrix matrix, boolean refresh) {
        super.applyTransform(width, height, matrix, refresh);
        layoutItems();
        return hasUnloaded();
    }

    @Override
    public boolean fitRect(RectF full, RectF pan, RectF clip, boolean refresh) {
        super.fitRect(full, pan, clip, refresh);
        layoutItems();
        return hasUnloaded();
    }

    /**
     * One preview task per item not loaded yet, each with the layer's filters.
     */
    @Override
    public Task getFirstRequest() {
        MultiTaskGroup group = new MultiTaskGroup(DeserializeContext.Preview);
        for (CanvasView item : items) {
            if (item.loaded || item.imageUri == null) {
                continue;
            }
            FilterTask task = new FilterTask(DeserializeContext.Preview, 1);
            task.imageUri = item.imageUri;
            task.setPresets(layerParameters);
            if (maxHeight > 0) {
                task.maxHeight = maxHeight;
            }
            task.callback = item;
            item.loaded = true;
            group.addChild(task);
        }
        return group;
    }

    @Override
    public void draw(Canvas canvas) {
        for (CanvasView item : items) {
            item.draw(canvas);
        }
        if (pendingCanvas != null && pendingCanvas.path != null) {
            canvas.drawPath(pendingCanvas.path.getPath(), pendingCanvas.borderPaint);
        }
    }

    @Override
    public boolean onDown(MotionEvent event) {
        if (editing) {
            return false;
        }
        CanvasView hit = findItem(event.getX(), event.getY());
        scrollLocked = hit != null && hit == selected;
        return hit != null;
    }

    /**
     * The item under the tap is selected and every other one not; true when one was hit.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        if (editing) {
            return false;
        }
        scrollLocked = false;
        CanvasView previous = selected;
        CanvasView hit = findItem(event.getX(), event.getY());
        for (CanvasView item : items) {
            item.state = item == hit ? 8 : 32;
        }
        selected = hit;
        reset();
        if (cellListener != null && (hit != null || previous != null)) {
            cellListener.onCellSelected(hit != null ? hit : previous, hit != null);
        }
        return hit != null;
    }

    /**
     * The keys LayerDocumentView.parseLayers reads back under "SplicingLayer".
     */
    @Override
    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("LAYER").value("SplicingLayer");
        if (layout != null) {
            writer.name("Width").value(layout.width);
            writer.name("Height").value(layout.height);
        }
        writer.name("isUseTemplates").value(useTemplates);
        writer.name("SplicingType").value(splicingType);
        if (layout != null) {
            writer.name("Layout").beginObject();
            writer.name("Id").value(layout.id);
            writer.name("Icon").value(layout.icon);
            writer.name("PathShape").beginArray();
            for (SplicingPath path : layout.paths) {
                path.serialize(writer);
            }
            writer.endArray();
            writer.name("Image").beginArray();
            for (SplicingImage image : layout.images) {
                writer.beginObject().name("Id").value(image.id).endObject();
            }
            writer.endArray();
            writer.endObject();
        }
        writer.name("SplicingElement").beginArray();
        for (CanvasView item : items) {
            item.serialize(writer);
        }
        writer.endArray();
        writer.endObject();
    }
}
