package app.editor.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.util.JsonWriter;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.edit.DeserializeContext;
import app.edit.EditorCallback;
import app.edit.FilterTask;
import app.editor.contract.OnPosterCellListener;
import app.edit.MultiTaskGroup;
import app.brush.RenderOptions;
import app.editor.EditItem;
import app.editor.ImageSource;
import app.editor.contract.EditorView2;
import app.editor.contract.ItemProvider;
import app.editor.item.ShapeEditor;
import app.filter.FilterParameters;
import app.task.Task;
import crop.Mirror;
import poster.PosterImage;
import poster.PosterLayout;
import poster.PosterPath;
import shape.Shape;

/**
 * The poster mode's photo layer: a PosterLayout whose paths each hold one ShapeEditor (one photo
 * cut to the path), the cells in cells by path index. The paths are scaled from the poster's size
 * onto the layer's bounds. A drag that ends on another cell swaps the two cells' photos.
 */
public final class EditorHost extends BaseLayer<Task, List<FilterTask>> implements ItemProvider {

    public PosterLayout layout;
    public final ArrayList<Uri> imageUris = new ArrayList<>();
    /**
     * The filters of the edit session, given to every cell's load.
     */
    public final ArrayList<FilterParameters> layerParameters = new ArrayList<>();
    /**
     * The cells' regions, in the cells' order.
     */
    public final ArrayList<RectF> regions = new ArrayList<>();
    public final ArrayList<ShapeEditor> cells = new ArrayList<>();
    /**
     * The selected cell, and the other cell a drag of it is over.
     */
    public ShapeEditor current;
    public ShapeEditor hovered;
    /**
     * True while a drag of the selected cell is over another cell.
     */
    public boolean anyHit;
    /**
     * Hears a tap select a cell, or leave the selected one.
     */
    public OnPosterCellListener cellListener;
    /**
     * 8 while a cell is selected (the cells then draw their outlines), 32 otherwise.
     */
    public int type = 32;
    /**
     * False for a layer rebuilt from a saved document.
     */
    public boolean needsLayout = true;
    public boolean pendingFlag;
    public boolean needsRefresh;
    /**
     * The filter panel has given the cells edits, so the compare button can show the photos
     * without them.
     */
    public boolean edited;

    public EditorHost(Context context, EditorCallback listener) {
        super(context, listener);
    }

    /**
     * The poster sits where the image layer goes.
     */
    @Override
    public int getType() {
        return 2;
    }

    /** A poster picked later moves the photos into its own places, one path a cell. */
    public void setLayout(PosterLayout layout) {
        this.layout = layout;
        for (int i = 0; i < cells.size() && i < layout.paths.size(); i++) {
            ShapeEditor cell = cells.get(i);
            cell.shapeItem = layout.paths.get(i);
            cell.shapeItem.listener = (Shape.ChangeListener<PosterPath>) (Shape.ChangeListener) cell;
        }
        layoutPaths();
    }

    /**
     * Every cell fits its photo to its path again and the layer is redrawn.
     */
    public void update() {
        for (ShapeEditor cell : cells) {
            cell.onChanged();
        }
        reset();
    }

    /**
     * Flips the selected cell's photo.
     */
    public void setMirror(Mirror mirror) {
        ShapeEditor cell = current;
        if (cell == null) {
            return;
        }
        cell.mirror = mirror;
        cell.flipX = mirror == Mirror.HORIZONTAL || mirror == Mirror.BOTH ? -1.0F : 1.0F;
        cell.flipY = mirror == Mirror.VERTICAL || mirror == Mirror.BOTH ? -1.0F : 1.0F;
        cell.updateMatrix(true);
        cell.invalidate();
    }

    /**
     * Whether the selected cell's photo carries edits the compare button can show it without.
     */
    public boolean canCompare(EditorView2 host) {
        ShapeEditor cell = current;
        if (cell == null || cell.imageUri == null) {
            return false;
        }
        ImageSource source = host.createItem(cell.imageUri);
        return source != null && source.hasEdits();
    }

    public boolean hasActiveShape() {
        for (ShapeEditor cell : cells) {
            if (cell.mode == 8) {
                return true;
            }
        }
        return false;
    }

    /**
     * Deselects every cell.
     */
    public void clearSelection() {
        current = null;
        hovered = null;
        anyHit = false;
        type = 32;
        for (ShapeEditor cell : cells) {
            cell.mode = 32;
            cell.updateColor(false);
        }
        reset();
    }

    /**
     * Ends a drag of the selected cell: over another cell, the two swap their photos (and their
     * places in imageUris); the host then shows its selection.
     */
    public void commit(Context context) {
        ShapeEditor from = current;
        ShapeEditor to = hovered;
        if (anyHit && from != null && to != null && from != to) {
            swap(from, to);
            int i = imageUris.indexOf(from.imageUri);
            int j = imageUris.indexOf(to.imageUri);
            if (i >= 0 && j >= 0) {
                imageUris.set(i, to.imageUri);
                imageUris.set(j, from.imageUri);
            }
        }
        hovered = null;
        anyHit = false;
        type = from != null ? 8 : 32;
        reset();
    }

    private static void swap(ShapeEditor one, ShapeEditor two) {
        Uri uri = one.imageUri;
        EditItem holder = one.bitmapHolder;
        one.imageUri = two.imageUri;
        one.bitmapHolder = two.bitmapHolder;
        two.imageUri = uri;
        two.bitmapHolder = holder;
        refit(one);
        refit(two);
    }

    /**
     * The cell takes its holder's bitmap and fits it to its path from scratch.
     */
    private static void refit(ShapeEditor cell) {
        cell.bitmap = cell.bitmapHolder != null ? cell.bitmapHolder.bitmap : null;
        cell.fitBounds = cell.bitmap != null
                ? new RectF(0, 0, cell.bitmap.getWidth(), cell.bitmap.getHeight()) : null;
        cell.resetParams();
        cell.updateMatrix(true);
    }

    /**
     * A new size: the paths are scaled onto it and the cells refit. True when cells still wait
     * for their photos.
     */
    @Override
    public boolean applyTransform(float width, float height, Matrix matrix, boolean refresh) {
        super.applyTransform(width, height, matrix, refresh);
        layoutPaths();
        return needsRequest();
    }

    @Override
    public boolean fitRect(RectF full, RectF pan, RectF clip, boolean refresh) {
        super.fitRect(full, pan, clip, refresh);
        return needsRequest();
    }

    private void layoutPaths() {
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return;
        }
        for (ShapeEditor cell : cells) {
            cell.shapeItem.setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom, null);
            cell.onChanged();
        }
    }

    private boolean needsRequest() {
        for (ShapeEditor cell : cells) {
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
        MultiTaskGroup<FilterTask> group = new MultiTaskGroup<>(DeserializeContext.Preview);
        for (ShapeEditor cell : cells) {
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
     * One preview task per cell photo with the given filters, each reporting to its cell; the
     * filters join the session's, for the save and the later loads, as the preview keeps them: a
     * filter of a kind already kept takes its place, one of a new kind is added, and a flipped
     * render (the preview's filters reset first) keeps the given ones alone.
     */
    @Override
    public List<FilterTask> createItems(List<FilterParameters> parameters, RenderOptions options) {
        ArrayList<FilterTask> tasks = new ArrayList<>();
        if (parameters != null && !parameters.isEmpty()) {
            edited = true;
        }
        ArrayList<FilterParameters> kept = options.flipped ? new ArrayList<>() : new ArrayList<>(layerParameters);
        for (int i = 0; parameters != null && i < parameters.size(); i++) {
            int index = 0;
            while (index < kept.size() && kept.get(index).getFilterId() != parameters.get(i).getFilterId()) {
                index++;
            }
            if (index < kept.size()) {
                kept.set(index, parameters.get(i));
            } else {
                kept.add(parameters.get(i));
            }
        }
        layerParameters.clear();
        layerParameters.addAll(kept);
        for (ShapeEditor cell : cells) {
            if (cell.imageUri == null) {
                continue;
            }
            tasks.add(FilterTask.preview(cell.imageUri, parameters, options.flipped, cell));
        }
        return tasks;
    }

    /**
     * The photos the cells show, those loaded.
     */
    @Override
    public List<EditItem> getItems() {
        ArrayList<EditItem> result = new ArrayList<>();
        for (ShapeEditor cell : cells) {
            if (cell.bitmapHolder != null) {
                result.add(cell.bitmapHolder);
            }
        }
        return result;
    }

    /**
     * A layer's photos are no raw list: null, as the collage and free layers answer.
     */
    @Override
    public List filterItems(List dataList, boolean filterVideo) {
        return null;
    }

    @Override
    public void draw(Canvas canvas) {
        for (ShapeEditor cell : cells) {
            cell.draw(canvas);
        }
        for (ShapeEditor cell : cells) {
            cell.drawBorder(canvas);
        }
    }

    /**
     * The cell under the tap is selected (its outline drawn) and every other one not; a tap beside
     * the cells leaves the selected one. The listener hears either.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        ShapeEditor previous = current;
        ShapeEditor hit = null;
        for (int i = cells.size() - 1; i >= 0 && hit == null; i--) {
            if (cells.get(i).containsPoint(event.getX(), event.getY())) {
                hit = cells.get(i);
            }
        }
        current = hit;
        type = hit != null ? 8 : 32;
        for (ShapeEditor cell : cells) {
            cell.mode = cell == hit ? 8 : 32;
        }
        reset();
        if (cellListener != null && (hit != null || previous != null)) {
            cellListener.onCellSelected(hit != null ? hit : previous, hit != null);
        }
        return hit != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ShapeEditor cell = current;
        return cell != null && cell.onTouchEvent(event);
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        ShapeEditor cell = current;
        return cell != null && cell.onScaleBegin(detector);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        ShapeEditor cell = current;
        return cell != null && cell.onScale(detector);
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        ShapeEditor cell = current;
        if (cell != null) {
            cell.onScaleEnd(detector);
        }
    }

    /**
     * Writes the "PosterLayer" entry that LayerDocumentView reads back.
     */
    @Override
    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("LAYER").value("PosterLayer");
        if (layout != null) {
            writer.name("Width").value(layout.width);
            writer.name("Height").value(layout.height);
            writer.name("Layout");
            writer.beginObject();
            writer.name("Id").value(layout.id);
            writer.name("Icon").value(layout.icon);
            writer.name("PathShape");
            writer.beginArray();
            for (PosterPath path : layout.paths) {
                path.serialize(writer);
            }
            writer.endArray();
            writer.name("Image");
            writer.beginArray();
            for (PosterImage image : layout.images) {
                writer.beginObject();
                writer.name("Id").value(image.id);
                writer.endObject();
            }
            writer.endArray();
            writer.endObject();
        }
        writer.name("PosterElement");
        writer.beginArray();
        for (ShapeEditor cell : cells) {
            cell.serialize(writer);
        }
        writer.endArray();
        writer.endObject();
    }
}
