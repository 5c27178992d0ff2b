package app.editor.item;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.net.Uri;
import android.util.JsonWriter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import app.edit.BatchTask;
import app.edit.DeserializeContext;
import app.edit.FilterTask;
import app.edit.TaskCallback;
import app.editor.EditItem;
import app.editor.layer.SplicingLayer;
import crop.Mirror;
import splicing.SplicingImage;
import splicing.SplicingPath;

/**
 * One photo of a splicing: its image, centre-cropped into its place (a SplicingPath laid out on
 * the long picture) and cut to the path's shape, with the user's zoom (scaleX, scaleY, 0.5 to 3),
 * rotation and mirror. State 8 is selected and draws the border; 32 is not. A cover element of a
 * TextSlotController has no layer and no path.
 */
public final class CanvasView implements TaskCallback<EditItem> {

    public final SplicingLayer layer;
    public SplicingPath path;
    public SplicingImage image;
    /**
     * The laid-out place as a region, for hit tests; empty until the layer lays the path out.
     */
    public final Region region = new Region();
    /**
     * The place on the layer, as of the last layout.
     */
    public RectF bounds = new RectF();
    public Uri imageUri;
    public Bitmap bitmap;
    /**
     * The last loaded photo, as its task delivered it.
     */
    public EditItem editItem;
    /**
     * True once the image's load task was made, so the layer asks for it no more.
     */
    public boolean loaded;
    public boolean restored;
    public boolean hasPath = true;
    /**
     * How far down the layout's picture the place ends, in the layout's units.
     */
    public float position;
    public int padding;
    public int layoutWidth;
    public int index;
    public int state = 32;
    /**
     * Marks the item as the target under a dragged photo: its border is drawn.
     */
    public boolean selected;
    /**
     * Zoomed in past its place: a drag pans the photo, so the scroll view stays still while the
     * item is selected.
     */
    public boolean isExpanded;
    /**
     * Turned or mirrored while selected; the item's panel stays open while it is set.
     */
    public boolean pending;
    /**
     * The photo was replaced: its next result is fitted afresh, without the old zoom, turn and
     * mirror.
     */
    public boolean changed;
    public float scaleX = 1.0F;
    public float scaleY = 1.0F;
    public float rotation = 0.0F;
    public Mirror mirror = Mirror.NONE;
    public final Matrix transform = new Matrix();
    public final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CanvasView(SplicingLayer layer, SplicingPath path) {
        this.layer = layer;
        setPath(path);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(6.0F);
        borderPaint.setColor(Color.WHITE);
    }

    public CanvasView(SplicingLayer layer, SplicingImage image) {
        this(layer, (SplicingPath) null);
        bindImage(image);
    }

    public CanvasView() {
        this(null, (SplicingPath) null);
    }

    public void setPath(SplicingPath path) {
        this.path = path;
    }

    public void bindImage(SplicingImage image) {
        this.image = image;
    }

    /**
     * The path is laid out in the given rect (the layout's whole picture on the layer); the
     * image is fitted into the place again.
     */
    public void layout(float left, float top, float right, float bottom) {
        if (path == null) {
            return;
        }
        path.setBounds(left, top, right, bottom, null);
        bounds.set(path.layoutBounds);
        region.set(path.bounds);
        updateMatrix(true);
    }

    public boolean containsPoint(float x, float y) {
        return region.contains((int) x, (int) y);
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        refresh();
    }

    /**
     * The drag is over: the target mark and the pending edit are dropped.
     */
    public void clearSelection() {
        selected = false;
        pending = false;
        refresh();
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        refresh();
    }

    public void setRotation(float degrees) {
        rotation = degrees % 360.0F;
        pending = true;
        updateMatrix(true);
    }

    public void setMirror(Mirror mirror) {
        this.mirror = mirror;
        pending = true;
        updateMatrix(true);
    }

    /**
     * Centre-crop: the bitmap covers the place and its overflow is split evenly; then zoom,
     * rotation and mirror turn about the place's centre. refresh redraws.
     */
    public void updateMatrix(boolean refresh) {
        transform.reset();
        isExpanded = scaleX > 1.0F || scaleY > 1.0F;
        if (bitmap != null && !bounds.isEmpty()) {
            float w = bitmap.getWidth();
            float h = bitmap.getHeight();
            float scale = Math.max(bounds.width() / w, bounds.height() / h);
            transform.setScale(scale, scale);
            transform.postTranslate(bounds.centerX() - w * scale / 2.0F, bounds.centerY() - h * scale / 2.0F);
            boolean flipX = mirror == Mirror.HORIZONTAL || mirror == Mirror.BOTH;
            boolean flipY = mirror == Mirror.VERTICAL || mirror == Mirror.BOTH;
            transform.postScale(scaleX * (flipX ? -1 : 1), scaleY * (flipY ? -1 : 1), bounds.centerX(), bounds.centerY());
            transform.postRotate(rotation, bounds.centerX(), bounds.centerY());
        }
        if (refresh) {
            refresh();
        }
    }

    public void refresh() {
        if (layer != null) {
            layer.reset();
        }
    }

    public void draw(Canvas canvas) {
        if (path == null) {
            return;
        }
        if (bitmap != null) {
            int saveCount = canvas.save();
            canvas.clipPath(path.getPath());
            canvas.drawBitmap(bitmap, transform, bitmapPaint);
            canvas.restoreToCount(saveCount);
        }
        if (state == 8 || selected) {
            canvas.drawPath(path.getPath(), borderPaint);
        }
    }

    @Override
    public void onProgress() {
    }

    @Override
    public void onResult(EditItem item) {
        if (item == null || item.bitmap == null) {
            return;
        }
        editItem = item;
        bitmap = item.bitmap;
        if (changed) {
            changed = false;
            scaleX = 1.0F;
            scaleY = 1.0F;
            rotation = 0.0F;
            mirror = Mirror.NONE;
        }
        updateMatrix(true);
        if (layer != null) {
            layer.onItemResult(item);
        }
    }

    /**
     * Reads back what serialize wrote: the image, its filters ("PRESETS", one FilterTask each)
     * and "Params". Returns the task that loads the image, reporting to this element.
     */
    public BatchTask restore(JSONObject json, DeserializeContext context) {
        String source = json.getString("IMAGE");
        imageUri = source == null ? null : Uri.parse(source);
        BatchTask task = new BatchTask(context, imageUri);
        JSONArray presets = json.getJSONArray("PRESETS");
        if (presets != null) {
            for (int i = 0; i < presets.size(); i++) {
                JSONObject preset = presets.getJSONObject(i);
                FilterTask filterTask = new FilterTask(context, preset.getIntValue("ProcessType"));
                filterTask.imageUri = imageUri;
                filterTask.callback = this;
                filterTask.applyPresetJson(preset);
                task.addChild(filterTask);
            }
        }
        JSONObject params = json.getJSONObject("Params");
        if (params != null) {
            scaleX = params.getFloatValue("ScaleX");
            scaleY = params.getFloatValue("ScaleY");
            rotation = params.getFloatValue("Rotation");
            String mirrorName = params.getString("Mirror");
            mirror = mirrorName == null ? Mirror.NONE : Mirror.valueOf(mirrorName);
        }
        task.callback = this;
        return task;
    }

    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        if (imageUri != null) {
            writer.name("IMAGE").value(imageUri.toString());
        }
        writer.name("Params").beginObject();
        writer.name("ScaleX").value(scaleX);
        writer.name("ScaleY").value(scaleY);
        writer.name("Rotation").value(rotation);
        writer.name("Mirror").value(mirror.name());
        writer.endObject();
        writer.endObject();
    }
}
