package app.editor.item;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.JsonWriter;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import app.common.Defaults;
import app.edit.BatchTask;
import app.edit.DeserializeContext;
import app.editor.layer.EditorContext;

/**
 * One element of an EditorContext layer. matrix maps the content (getDrawBounds) onto the layer,
 * and frameRect is the content's box there. State 8 is selected: the element then draws its guide
 * and takes drags and pinches; setState(16) or 32 deselects it.
 */
public abstract class BaseElement implements StickerLayer<BatchTask> {

    public EditorContext layer;
    public final Matrix matrix = new Matrix();
    /**
     * The content's box on the layer, as of the last updateBounds.
     */
    public RectF frameRect = new RectF();
    /**
     * The content's corners on the layer as x, y pairs (left-top, right-top, right-bottom,
     * left-bottom), as of the last updateBounds.
     */
    public final float[] points = new float[8];
    /**
     * The layer's bounds, as of the last onLayoutChanged.
     */
    public RectF layerRect = new RectF(Defaults.DEFAULT_RECT);
    public int state = 32;
    public int elementType;
    public boolean visible = true;
    /**
     * Whether a collage layer stood when the element was made.
     */
    public boolean inCollage;
    /**
     * Set when getDrawBounds changed; the next prepareDraw updates frameRect.
     */
    public boolean dirty;
    /**
     * True once the element was drawn.
     */
    public boolean prepared;
    /**
     * True during a pinch.
     */
    public boolean scaling;
    /**
     * True while a drag moves the element, and while a turn rotates it.
     */
    public boolean isMoving;
    public boolean isRotating;
    /**
     * How the touch that last reached the element acts on it; 1 and 2 are the modes a tap on the
     * element's body ends in.
     */
    public int touchMode;
    /**
     * No pulse when the element is tapped; the running pulse, if any.
     */
    public boolean pulseDisabled;
    public ValueAnimator pulseAnimator;
    /**
     * The scale factors applied since the last resetTransform.
     */
    public float scaleX = 1.0F;
    public float scaleY = 1.0F;
    /**
     * The element's whole scale, the product of every applyScale factor on x.
     */
    public float scale = 1.0F;
    /**
     * The layer's size against a reference size, for subclasses that map touches.
     */
    public float ratioX = 1.0F;
    public float ratioY = 1.0F;
    public final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BaseElement(EditorContext layer) {
        this.layer = layer;
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setColor(Color.WHITE);
        guidePaint.setStrokeWidth(2.0F);
    }

    /**
     * Frees what the element holds; called when its layer removes it.
     */
    public abstract void release();

    /**
     * Writes the subclass's own keys into the element's object.
     */
    public abstract void serializeExtra(JsonWriter writer) throws IOException;

    /**
     * Opens what drawContent closes (an offscreen layer, say), before the matrix is applied.
     */
    public void beginLayer(Canvas canvas) {
    }

    /**
     * Called before every draw: updates frameRect when the content changed.
     */
    @Override
    public void prepareDraw(Canvas canvas) {
        if (dirty) {
            dirty = false;
            updateBounds();
        }
        prepared = true;
    }

    /**
     * Draws the content through matrix, then the guide while the element is selected. A hidden
     * element, or one without content bounds, draws nothing.
     */
    @Override
    public void draw(Canvas canvas) {
        if (!visible || getDrawBounds() == null) {
            return;
        }
        prepareDraw(canvas);
        beginLayer(canvas);
        int saveCount = canvas.save();
        canvas.concat(matrix);
        drawContent(canvas);
        canvas.restoreToCount(saveCount);
        if (state == 8) {
            drawGuide(canvas);
        }
    }

    /**
     * Outlines the content on the layer.
     */
    public void drawGuide(Canvas canvas) {
        RectF content = getDrawBounds();
        float[] corners = {content.left, content.top, content.right, content.top,
                content.right, content.bottom, content.left, content.bottom};
        matrix.mapPoints(corners);
        Path outline = new Path();
        outline.moveTo(corners[0], corners[1]);
        for (int i = 2; i < corners.length; i += 2) {
            outline.lineTo(corners[i], corners[i + 1]);
        }
        outline.close();
        canvas.drawPath(outline, guidePaint);
    }

    /**
     * The layer's bounds changed: full is the layer's rect.
     */
    public void onLayoutChanged(RectF full, RectF pan, RectF clip, boolean refresh) {
        layerRect = new RectF(full);
        updateBounds();
    }

    public final void updateBounds() {
        RectF content = getDrawBounds();
        if (content != null) {
            matrix.mapRect(frameRect, content);
            points[0] = content.left;
            points[1] = content.top;
            points[2] = content.right;
            points[3] = content.top;
            points[4] = content.right;
            points[5] = content.bottom;
            points[6] = content.left;
            points[7] = content.bottom;
            matrix.mapPoints(points);
        }
    }

    /**
     * Whether (x, y) on the layer falls on the content, following scale, move and rotation.
     */
    public boolean contains(float x, float y) {
        RectF content = getDrawBounds();
        Matrix inverse = new Matrix();
        if (content == null || !matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return content.contains(point[0], point[1]);
    }

    /**
     * Scales about the centre of frameRect; refresh redraws at once.
     */
    public void applyScale(float sx, float sy, boolean refresh) {
        scaleX *= sx;
        scaleY *= sy;
        scale *= sx;
        matrix.postScale(sx, sy, frameRect.centerX(), frameRect.centerY());
        updateBounds();
        if (refresh) {
            refresh();
        }
    }

    /**
     * Moves the element so the centre of frameRect lands on (x, y).
     */
    public void translateTo(float x, float y) {
        matrix.postTranslate(x - frameRect.centerX(), y - frameRect.centerY());
        updateBounds();
        refresh();
    }

    /**
     * Scales about the centre of frameRect, then moves by (dx, dy).
     */
    public void scaleAndTranslate(float sx, float sy, float dx, float dy) {
        applyScale(sx, sy, false);
        matrix.postTranslate(dx, dy);
        updateBounds();
        refresh();
    }

    /**
     * Starts a new scale step: scaleX and scaleY count from 1 again. The matrix stays.
     */
    public void resetTransform() {
        scaleX = 1.0F;
        scaleY = 1.0F;
    }

    /**
     * Moves the element by (dx, dy); applyTransform shows it.
     */
    public void offset(float dx, float dy) {
        matrix.postTranslate(dx, dy);
    }

    /**
     * Takes the matrix's changes into frameRect and redraws.
     */
    public void applyTransform() {
        updateBounds();
        refresh();
    }

    /**
     * Turns the element about the centre of frameRect by the given degrees; the caller redraws.
     */
    public void rotateBy(float degrees) {
        matrix.postRotate(degrees, frameRect.centerX(), frameRect.centerY());
        updateBounds();
    }

    /**
     * Takes the content's bounds and the matrix into frameRect (the blend and doodle stickers fit
     * themselves by it right after) and asks the layer to be drawn again.
     */
    public void refresh() {
        updateBounds();
        if (layer != null) {
            layer.reset();
        }
    }

    @Override
    public void setState(int state) {
        this.state = state;
    }

    @Override
    public int getState() {
        return state;
    }

    public final boolean isVisible() {
        return visible;
    }

    /**
     * A tap reached the element's layer; every element of the layer gets it.
     */
    public void onTouch(MotionEvent event) {
    }

    /**
     * A raw touch event while the element is selected; true takes it from the layer's gestures.
     */
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    public boolean onDown(MotionEvent event) {
        return contains(event.getX(), event.getY());
    }

    public boolean onSingleTapUp(MotionEvent event) {
        return contains(event.getX(), event.getY());
    }

    /**
     * Only a selected element is pinched.
     */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        scaling = state == 8;
        return scaling;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (!scaling) {
            return false;
        }
        float factor = detector.getScaleFactor();
        applyScale(factor, factor, true);
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        scaling = false;
    }

    /**
     * Writes "Matrix" (nine values) and the subclass's keys into an object the caller opened.
     */
    @Override
    public void serialize(JsonWriter writer) throws IOException {
        float[] values = new float[9];
        matrix.getValues(values);
        writer.name("Matrix");
        writer.beginArray();
        for (float value : values) {
            writer.value(value);
        }
        writer.endArray();
        serializeExtra(writer);
    }

    /**
     * Reads back what serialize wrote; subclasses return the task that loads their content, the
     * base none.
     */
    public BatchTask deserialize(JSONObject object, DeserializeContext context) {
        JSONArray values = object.getJSONArray("Matrix");
        if (values != null && values.size() == 9) {
            float[] floats = new float[9];
            for (int i = 0; i < 9; i++) {
                floats[i] = values.getFloatValue(i);
            }
            matrix.setValues(floats);
            updateBounds();
        }
        return null;
    }
}
