package app.editor.item;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.util.JsonWriter;

import java.io.IOException;

import app.edit.TaskCallback;
import app.editor.EditItem;
import app.editor.ImageSource;
import app.editor.layer.CollageLayer;
import app.editor.layer.EditorContext;
import crop.Mirror;
import shape.Shape;

/**
 * One photo of a collage, placed in one Shape of the layout. The photo covers the shape's bounds
 * (centre crop), then the cell's zoom (scaleX, scaleY), rotation, flips and pan (translateX,
 * translateY) apply about the shape's centre; it is drawn clipped to the shape's path, so the
 * borders between shapes stay clear.
 */
public final class CollageCell extends BaseElement implements TaskCallback, Shape.ChangeListener {

    public Shape shape;
    public Uri imageUri;
    /**
     * The cell's box on the layer, the bounds of its shape. Kept in place, so a list that holds it
     * follows the cell.
     */
    public final RectF region = new RectF();
    /**
     * The processed photo the cell's load task delivered.
     */
    public EditItem image;
    public Bitmap bitmap;
    /**
     * Set once a load task for the cell exists, so the layer asks for none again.
     */
    public boolean loaded;
    /**
     * The photo was replaced: its next result is fitted afresh, without the old photo's pan, zoom
     * and turn.
     */
    public boolean changed;
    public float translateX;
    public float translateY;
    public float flipX = 1.0F;
    public float flipY = 1.0F;
    /**
     * Degrees, about the shape's centre.
     */
    public float rotation;
    /**
     * Corner radius of the clip, in px.
     */
    public float fillet;
    public boolean regular;
    public Mirror mirror = Mirror.NONE;
    /**
     * The photo's box on the layer at the fit, before zoom, turn and pan.
     */
    public final RectF originMapViewBounds = new RectF();
    /**
     * The shape bounds the photo was last fitted to.
     */
    public final RectF fitBounds = new RectF();
    /**
     * Marks the cell as the target under a dragged photo: its outline is drawn.
     */
    public boolean selected;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CollageCell(EditorContext layer, Shape shape) {
        super(layer);
        this.shape = shape;
        shape.setListener(this);
        region.set(shape.getBounds());
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4.0F);
        borderPaint.setColor(guidePaint.getColor());
    }

    /**
     * Takes the cell's place in a new shape (a new layout).
     */
    public void setShape(Shape shape) {
        this.shape = shape;
        shape.setListener(this);
        onChanged();
    }

    /**
     * The outer border, in px: the whole layout shrinks by it.
     */
    public void setBorder(int width) {
        shape.setScaleX(width);
    }

    /**
     * The border between neighbouring shapes, in px.
     */
    public void setInnerBorder(int width) {
        shape.setScaleY(width);
    }

    /**
     * The colour of the outline drawn while the cell is selected or a drop target.
     */
    public void setBorderColor(int color) {
        borderPaint.setColor(color);
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setRotateAngle(float degrees) {
        rotation = degrees;
        updateMatrix();
    }

    /**
     * The shape moved or changed size: the photo is fitted again.
     */
    @Override
    public void onChanged() {
        region.set(shape.getBounds());
        updateMatrix();
    }

    /**
     * Rebuilds matrix from the shape's bounds and the cell's zoom, turn, flips and pan.
     */
    public void updateMatrix() {
        region.set(shape.getBounds());
        if (bitmap == null) {
            return;
        }
        RectF box = region;
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        // cover the shape: a 400x200 photo in a 100x100 shape is scaled by 0.5
        float fit = Math.max(box.width() / width, box.height() / height);
        fitBounds.set(box);
        originMapViewBounds.set(box.centerX() - width * fit / 2.0F, box.centerY() - height * fit / 2.0F,
                box.centerX() + width * fit / 2.0F, box.centerY() + height * fit / 2.0F);
        matrix.reset();
        matrix.postTranslate(-width / 2.0F, -height / 2.0F);
        matrix.postScale(fit * scaleX * flipX, fit * scaleY * flipY);
        matrix.postRotate(rotation);
        matrix.postTranslate(box.centerX() + translateX, box.centerY() + translateY);
        updateBounds();
    }

    /**
     * The shape's outline, with rounded corners when fillet is set.
     */
    private Path getClipPath() {
        Path path = shape.getPath();
        if (fillet <= 0.0F) {
            return path;
        }
        Paint round = new Paint();
        round.setPathEffect(new CornerPathEffect(fillet));
        Path rounded = new Path();
        round.getFillPath(path, rounded);
        return rounded;
    }

    /**
     * Draws the photo clipped to the shape, then the outline while selected or a drop target.
     */
    @Override
    public void draw(Canvas canvas) {
        if (!visible) {
            return;
        }
        prepareDraw(canvas);
        if (bitmap != null) {
            int saveCount = canvas.save();
            canvas.clipPath(getClipPath());
            canvas.concat(matrix);
            drawContent(canvas);
            canvas.restoreToCount(saveCount);
        }
        if (state == 8 || selected) {
            drawGuide(canvas);
        }
    }

    @Override
    public void drawContent(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0.0F, 0.0F, paint);
    }

    @Override
    public void drawGuide(Canvas canvas) {
        canvas.drawPath(getClipPath(), borderPaint);
    }

    @Override
    public RectF getDrawBounds() {
        return bitmap == null ? null : new RectF(0.0F, 0.0F, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * A point is on the cell when it falls in the shape, whatever the photo's placement.
     */
    @Override
    public boolean contains(float x, float y) {
        return shape.containsPoint(x, y);
    }

    @Override
    public void onLayoutChanged(RectF full, RectF pan, RectF clip, boolean refresh) {
        layerRect = new RectF(full);
        updateMatrix();
    }

    /**
     * A drag pans the photo inside the shape.
     */
    @Override
    public void translateTo(float x, float y) {
        translateX += x - frameRect.centerX();
        translateY += y - frameRect.centerY();
        updateMatrix();
        refresh();
    }

    /**
     * A pinch zooms the photo inside the shape.
     */
    @Override
    public void applyScale(float sx, float sy, boolean refresh) {
        scaleX *= sx;
        scaleY *= sy;
        scale *= sx;
        updateMatrix();
        if (refresh) {
            refresh();
        }
    }

    @Override
    public void onProgress() {
    }

    /**
     * The load task's photo: the cell keeps it and fits it into its shape.
     */
    @Override
    public void onResult(Object result) {
        EditItem item = (EditItem) result;
        image = item;
        bitmap = item == null ? null : item.bitmap;
        if (changed) {
            changed = false;
            translateX = 0.0F;
            translateY = 0.0F;
            scaleX = 1.0F;
            scaleY = 1.0F;
            scale = 1.0F;
            rotation = 0.0F;
        }
        updateMatrix();
        refresh();
        if (layer instanceof CollageLayer) {
            ((CollageLayer) layer).onCellResult(item);
        }
    }

    @Override
    public void release() {
        shape.setListener(null);
    }

    /**
     * One "ShapeElement" entry, the keys LayerDocumentView reads back.
     */
    @Override
    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("IMAGE").value(imageUri == null ? null : imageUri.toString());
        ImageSource source = new ImageSource();
        if (image != null) {
            source.items.add(image);
        }
        source.serialize(writer);
        writer.name("Params");
        writer.beginObject();
        writer.name("TranslateX").value(translateX);
        writer.name("TranslateY").value(translateY);
        writer.name("ScaleX").value(scaleX);
        writer.name("ScaleY").value(scaleY);
        writer.name("FlipX").value(flipX);
        writer.name("FlipY").value(flipY);
        writer.name("Degree").value(rotation);
        writer.name("Fillet").value(fillet);
        writer.name("isRegular").value(regular);
        writeRect(writer, "OriginMapViewBounds", originMapViewBounds);
        writeRect(writer, "FitBounds", fitBounds);
        writer.endObject();
        writer.endObject();
    }

    private static void writeRect(JsonWriter writer, String name, RectF rect) throws IOException {
        writer.name(name);
        writer.beginArray();
        writer.value(rect.left).value(rect.top).value(rect.right).value(rect.bottom);
        writer.endArray();
    }

    @Override
    public void serializeExtra(JsonWriter writer) {
    }
}
