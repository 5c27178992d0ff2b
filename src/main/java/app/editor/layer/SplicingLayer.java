package app.editor.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Region;
import android.net.Uri;
import android.util.JsonWriter;
import android.view.MotionEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.edit.DeserializeContext;
import app.edit.EditorCallback;
import app.edit.FilterTask;
import app.edit.MultiTaskGroup;
import app.editor.item.CanvasView;
import app.filter.FilterParameters;
import app.task.Task;
import crop.Mirror;
import splicing.SplicingImage;
import splicing.SplicingLayout;
import splicing.SplicingPath;

/**
 * The splicing mode's image layer: the photos of a SplicingLayout stacked into one long picture.
 * The layout's picture takes the layer's width, so its height follows the layout's ratio, and
 * each item is laid out on its path there. A tap selects the item under it (state 8).
 */
public final class SplicingLayer extends BaseLayer<Task, Void> {

    public SplicingLayout layout;
    /**
     * The photos in layout order, one per path.
     */
    public final ArrayList<CanvasView> items = new ArrayList<>();
    /**
     * The restored items' places, as LayerDocumentView adds them.
     */
    public final ArrayList<Region> regions = new ArrayList<>();
    public final ArrayList<Uri> imageUris = new ArrayList<>();
    /**
     * The filters every photo is loaded with.
     */
    public List<FilterParameters> layerParameters = new ArrayList<>();
    public CanvasView selected;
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

    public SplicingLayer(Context context, EditorCallback listener) {
        super(context, listener);
    }

    /**
     * Takes the layout; with relayout the items already made move onto its paths, in order.
     */
    public void setLayout(SplicingLayout layout, boolean relayout) {
        this.layout = layout;
        this.useTemplates = layout.useTemplates;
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
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return findItem(event.getX(), event.getY()) != null;
    }

    /**
     * The item under the tap is selected and every other one not; true when one was hit.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        CanvasView hit = findItem(event.getX(), event.getY());
        for (CanvasView item : items) {
            item.state = item == hit ? 8 : 32;
        }
        selected = hit;
        reset();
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
