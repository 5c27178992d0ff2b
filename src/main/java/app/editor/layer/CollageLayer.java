package app.editor.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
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
import app.editor.contract.OnCollageCellListener;
import app.editor.ImageSource;
import app.editor.contract.EditorView2;
import app.editor.item.CollageCell;
import app.filter.FilterParameters;
import app.task.Task;
import crop.Mirror;
import shape.Shape;
import shape.ShapeLayout;

/**
 * The collage mode's image layer: a ShapeLayout whose shapes each hold one CollageCell (one photo),
 * the cells in elements by shape index. The layout is laid out in the layer's bounds, shrunk by
 * the outer border and split by the inner border; a new layout, a border change or a new size lays
 * the cells out again. A tap selects the cell under it; in swap mode it swaps the selected cell's
 * photo with the tapped one's.
 */
public final class CollageLayer extends EditorContext<CollageCell, List<FilterTask>> implements ItemProvider {

    public ShapeLayout shapeLayout;
    /**
     * The photos, in the cells' order.
     */
    public final ArrayList<Uri> uris = new ArrayList<>();
    /**
     * The filters of the edit session, given to every cell's load.
     */
    public final ArrayList<FilterParameters> layerParameters = new ArrayList<>();
    /**
     * The cells' regions, in the cells' order.
     */
    public final ArrayList<RectF> regions = new ArrayList<>();
    /**
     * True until the shapes are laid out from the layout's percentages; a restored layer keeps the
     * saved corners and maps them to the new size instead.
     */
    public boolean needsLayout = true;
    /**
     * Rebuilt from a saved document, which queued the cells' loads itself.
     */
    public boolean restored;
    /**
     * Set once getFirstRequest ran.
     */
    private boolean requested;
    /**
     * The size the shapes were last laid out in; saved as "LayerWidth" and "LayerHeight".
     */
    public float layerWidth;
    public float layerHeight;
    public int outerBorderWidth;
    public int innerBorderWidth;
    /**
     * The next tap on another cell swaps photos with the selected cell.
     */
    public boolean swapMode;
    /**
     * The flag the layout's loader hands over from the activity with the cells.
     */
    public boolean pendingFlag;
    /**
     * Corner radius, in px, that a new layout's cells round their clips by; only a regular layout
     * (every cell a rectangle) rounds them.
     */
    public int filletBorderWidth;
    public boolean isRegular = true;
    /**
     * While the selected cell is dragged: whether the finger is over another cell, and the last
     * such cell. commit swaps the two photos on release.
     */
    public boolean anyHit;
    public CollageCell hovered;
    /**
     * The cell whose photo the picker replaces; drawn outlined until the pick returns.
     */
    public CollageCell pendingCell;
    /**
     * A cell's photo was replaced; cleared once its carried-over edits (filterCount of them) came
     * back.
     */
    public boolean changed;
    public int filterCount;
    /**
     * A cell shows an edited photo (a filter beyond the plain load): the original can be compared.
     */
    public boolean edited;
    /**
     * Hears every cell's loaded photo after the cell took it.
     */
    public TaskCallback<EditItem> taskListener;
    /**
     * Hears a tap select a cell, or leave the selected one.
     */
    public OnCollageCellListener cellListener;

    public CollageLayer(Context context, EditorCallback listener) {
        super(context, listener);
        touchable = true;
    }

    /**
     * Collage layers have no entry of their own in the layer list.
     */
    @Override
    public int getTitleResId() {
        return 0;
    }

    /**
     * One preview task per photo with the given filters, each reporting to its cell.
     */
    @Override
    public List<FilterTask> createItems(List<FilterParameters> parameters, RenderOptions options) {
        ArrayList<FilterTask> tasks = new ArrayList<>();
        for (CollageCell item : elements) {
            tasks.add(FilterTask.preview(item.imageUri, parameters, options.flipped, item));
        }
        return tasks;
    }

    /**
     * The photos the cells show, those loaded.
     */
    @Override
    public List<EditItem> getItems() {
        ArrayList<EditItem> result = new ArrayList<>();
        for (CollageCell item : elements) {
            if (item.image != null) {
                result.add(item.image);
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
     * Takes a new layout: with cells, each takes the shape at its index and all are laid out
     * afresh.
     */
    public void setShapeLayout(ShapeLayout layout) {
        if (elements.isEmpty()) {
            shapeLayout = layout;
            needsLayout = true;
            return;
        }
        resetLayout(layout, true);
    }

    /**
     * Lays the layout's shapes out afresh in the layer's bounds with the current borders, and
     * gives cell i shape i; refresh redraws.
     */
    public void resetLayout(ShapeLayout layout, boolean refresh) {
        shapeLayout = layout;
        needsLayout = true;
        ArrayList shapes = layout.quadrangles;
        for (int i = 0; i < elements.size() && i < shapes.size(); i++) {
            elements.get(i).setShape((Shape) shapes.get(i));
        }
        if (bounds.width() > 0 && bounds.height() > 0) {
            layoutShapes(bounds, null);
            refreshLayout();
        }
        if (refresh) {
            reset();
        }
    }

    /**
     * Every cell fits its photo to its shape again and the layer is redrawn; called after the
     * borders changed.
     */
    public void refreshLayout() {
        for (CollageCell cell : elements) {
            cell.onChanged();
        }
        reset();
    }

    /**
     * Flips the selected cell's photo.
     */
    public void setMirror(Mirror mirror) {
        CollageCell cell = currentElement;
        if (cell == null) {
            return;
        }
        cell.mirror = mirror;
        cell.flipX = mirror == Mirror.HORIZONTAL || mirror == Mirror.BOTH ? -1.0F : 1.0F;
        cell.flipY = mirror == Mirror.VERTICAL || mirror == Mirror.BOTH ? -1.0F : 1.0F;
        cell.updateMatrix();
        cell.refresh();
    }

    /**
     * Deselects every cell and leaves swap mode.
     */
    public void clearSelection() {
        swapMode = false;
        select(null);
        for (CollageCell cell : elements) {
            cell.setSelected(false);
        }
        reset();
    }

    /**
     * Ends the cell edit: no pending replacement, no drag target, no selection.
     */
    public void cancelEdit() {
        pendingCell = null;
        hovered = null;
        anyHit = false;
        clearSelection();
    }

    /**
     * On release of a dragged cell: with another cell under the finger, the two swap photos. The
     * drag state is cleared either way.
     */
    public void commit() {
        CollageCell selected = currentElement;
        if (anyHit && hovered != null && selected != null && hovered != selected) {
            swap(selected, hovered);
            int from = uris.indexOf(selected.imageUri);
            int to = uris.indexOf(hovered.imageUri);
            if (from >= 0 && to >= 0) {
                Collections.swap(uris, from, to);
            }
        }
        anyHit = false;
        hovered = null;
        reset();
    }

    /**
     * Whether the selected cell's photo carries edits the compare button can show it without.
     */
    public boolean canCompare(EditorView2 host) {
        CollageCell cell = currentElement;
        if (cell == null || cell.imageUri == null) {
            return false;
        }
        ImageSource source = host.createItem(cell.imageUri);
        return source != null && source.hasEdits();
    }

    /**
     * A cell took a loaded photo: an edit's result marks the layer edited and counts down the
     * edits a replaced photo carries over.
     */
    public void onCellResult(EditItem item) {
        if (item != null && item.task instanceof FilterTask && ((FilterTask) item.task).processType != 1) {
            edited = true;
            if (filterCount > 0) {
                filterCount--;
            }
        }
        if (changed && filterCount == 0) {
            changed = false;
            for (CollageCell cell : elements) {
                changed |= cell.changed;
            }
        }
        if (taskListener != null) {
            taskListener.onResult(item);
        }
    }

    /**
     * Releases every cell and drops the cells, photos and drag state.
     */
    public void release() {
        for (CollageCell cell : elements) {
            cell.release();
        }
        elements.clear();
        regions.clear();
        uris.clear();
        currentElement = null;
        hovered = null;
        pendingCell = null;
    }

    public boolean hasActiveCell() {
        for (CollageCell cell : elements) {
            if (cell.getState() == 8) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lays the shapes out in rect. A new layout is placed from its percentages, then the borders
     * apply; laid-out shapes are mapped by matrix, or scaled from the last laid-out size.
     */
    private void layoutShapes(RectF rect, Matrix matrix) {
        if (shapeLayout == null || rect.width() <= 0 || rect.height() <= 0) {
            return;
        }
        ArrayList shapes = shapeLayout.quadrangles;
        if (needsLayout) {
            needsLayout = false;
            for (Object item : shapes) {
                Shape shape = (Shape) item;
                shape.reset();
                shape.setBounds(rect.left, rect.top, rect.right, rect.bottom, null);
                shape.setScaleX(outerBorderWidth);
                shape.setScaleY(innerBorderWidth);
            }
            for (CollageCell cell : elements) {
                cell.regular = isRegular;
                cell.fillet = isRegular ? filletBorderWidth : 0.0F;
            }
        } else if (layerWidth != rect.width() || layerHeight != rect.height()) {
            // shapes already laid out in this size are not mapped again (a save's document
            // hands its remap matrix after the crop rect laid them out in the picture's size)
            if (matrix == null && layerWidth > 0 && layerHeight > 0) {
                matrix = new Matrix();
                matrix.setRectToRect(new RectF(0, 0, layerWidth, layerHeight), rect, Matrix.ScaleToFit.FILL);
            }
            if (matrix != null) {
                for (Object item : shapes) {
                    ((Shape) item).setBounds(rect.left, rect.top, rect.right, rect.bottom, matrix);
                }
            }
        }
        layerWidth = rect.width();
        layerHeight = rect.height();
    }

    /**
     * A new size: the shapes follow it (by matrix when the document gives one) and the cells
     * refit. True once, when cells still wait for their photos.
     */
    @Override
    public boolean applyTransform(float width, float height, Matrix matrix, boolean refresh) {
        layoutShapes(new RectF(0, 0, width, height), matrix);
        super.applyTransform(width, height, matrix, refresh);
        for (CollageCell cell : elements) {
            cell.onLayoutChanged(bounds, bounds, bounds, refresh);
        }
        return needsRequest();
    }

    @Override
    public boolean fitRect(RectF full, RectF pan, RectF clip, boolean refresh) {
        layoutShapes(full, null);
        super.fitRect(full, pan, clip, refresh);
        return needsRequest();
    }

    private boolean needsRequest() {
        if (restored || requested) {
            return false;
        }
        for (CollageCell cell : elements) {
            if (!cell.loaded && cell.imageUri != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * One preview load per cell not loaded yet, with the session's filters.
     */
    @Override
    public Task getFirstRequest() {
        requested = true;
        MultiTaskGroup<FilterTask> group = new MultiTaskGroup<>(DeserializeContext.Preview);
        for (CollageCell cell : elements) {
            if (cell.loaded || cell.imageUri == null) {
                continue;
            }
            FilterTask task = new FilterTask(DeserializeContext.Preview, 1);
            task.imageUri = cell.imageUri;
            task.setPresets(layerParameters);
            task.callback = cell;
            cell.loaded = true;
            group.addChild(task);
        }
        return group;
    }

    /**
     * In swap mode a tap on another cell swaps photos with the selected cell, which stays
     * selected; otherwise the tap selects the cell under it.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        CollageCell selected = currentElement;
        if (touchable && swapMode && selected != null) {
            swapMode = false;
            CollageCell target = findElement(event.getX(), event.getY());
            if (target != null && target != selected) {
                swap(selected, target);
                int from = uris.indexOf(selected.imageUri);
                int to = uris.indexOf(target.imageUri);
                if (from >= 0 && to >= 0) {
                    Collections.swap(uris, from, to);
                }
                reset();
                return true;
            }
        }
        boolean hit = super.onSingleTapUp(event);
        if (cellListener != null && (hit || selected != null)) {
            cellListener.onCellSelected(hit ? currentElement : selected, hit);
        }
        return hit;
    }

    /**
     * The two cells exchange their photos; each keeps its shape and fits the photo it gets.
     */
    private static void swap(CollageCell one, CollageCell two) {
        Uri uri = one.imageUri;
        EditItem image = one.image;
        Bitmap bitmap = one.bitmap;
        one.imageUri = two.imageUri;
        one.image = two.image;
        one.bitmap = two.bitmap;
        two.imageUri = uri;
        two.image = image;
        two.bitmap = bitmap;
        one.updateMatrix();
        two.updateMatrix();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (pendingCell != null) {
            pendingCell.drawGuide(canvas);
        }
    }

    /**
     * Writes the "COLLAGE" entry that LayerDocumentView reads back.
     */
    @Override
    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("LAYER").value("COLLAGE");
        writer.name("PARAMS");
        writer.beginObject();
        writer.name("LayerWidth").value(layerWidth);
        writer.name("LayerHeight").value(layerHeight);
        writer.name("InnerBorderWidth").value(innerBorderWidth);
        writer.name("OuterBorderWidth").value(outerBorderWidth);
        writer.endObject();
        if (shapeLayout != null) {
            shapeLayout.serialize(writer);
        }
        writer.name("ShapeElement");
        writer.beginArray();
        for (CollageCell cell : elements) {
            cell.serialize(writer);
        }
        writer.endArray();
        writer.endObject();
    }
}
