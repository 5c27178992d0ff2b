/*
 * Paints the editor's background layer as either a flat color or an image loaded by an
 * ImageLoadTask. The loader factories make this layer the task's callback, so onResult receives
 * the decoded Drawable, records its source size in bounds2, and calls reset(). draw chooses the
 * first case that holds: the color when showColor is set, a BitmapDrawable scaled to cover the
 * layer, a BitmapProvider's bitmap stretched into bounds2, or the color again as a fallback. The
 * layer uses getScale() and getAlpha() as its horizontal and vertical extent, both when drawing
 * and when serializing. Every touch and gesture handler declines the event.
 */
package app.editor.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.JsonWriter;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import java.io.IOException;

import app.brush.Vec3;
import app.edit.TaskCallback;
import app.edit.EditorCallback;
import app.editor.drawable.BitmapProvider;
import model.ImageLoadTask;
import app.task.Task;

public final class FreeBackgroundLayer extends BaseLayer implements TaskCallback {

    public String uri;
    public String path;
    /**
     * Fill color as a packed ARGB int, so -1 is opaque white; draw sets it on the paint before
     * every branch, so it also tints nothing but is still applied for bitmap draws.
     */
    public int color = -1;
    /**
     * While true, draw fills with color and ignores any loaded image.
     */
    public boolean showColor = true;
    public boolean customImage = false;
    public float scale = 1f;
    public int fillMode = -1;
    public int sourceType = 1;
    /**
     * Passed to every ImageLoadTask this layer creates and written out as RADIUS.
     */
    public int radius = 5;
    public Drawable image;
    public Vec3 effectSource;
    public boolean loading;
    /**
     * Source-space rectangle of the last loaded image, set only by onResult; it stays null until a
     * result with usable size arrives.
     */
    public RectF bounds2;
    public Paint paint;
    /**
     * Reused by draw for every frame and rebuilt from scratch each time.
     */
    public Matrix matrix;

    @Override
    public int getType() {
        return 1;
    }

    public FreeBackgroundLayer(Context context, EditorCallback view) {
        super(context, view);
        paint = new Paint();
        paint.setStrokeWidth(2f);
        matrix = new Matrix();
        new Matrix();
    }

    /**
     * Clears loading and returns an unstarted task whose result comes back through onResult;
     * radius and customImage are read now, so later changes do not affect this task.
     */
    public ImageLoadTask createUriLoader(Uri uri) {
        loading = false;
        ImageLoadTask task = new ImageLoadTask(context, uri, radius, customImage);
        task.callback = this;
        return task;
    }

    public ImageLoadTask createPathLoader(String path) {
        loading = false;
        ImageLoadTask task = new ImageLoadTask(context, path, radius, customImage);
        task.callback = this;
        return task;
    }

    /**
     * Switching to a color drops the custom-image flag and calls reset(); unlike setPath and
     * setShowColor, this setter triggers reset() itself.
     */
    public void setColor(int value) {
        customImage = false;
        color = value;
        reset();
    }

    /**
     * Only records the path and mode values; no load starts here, so a caller must create and run
     * a loader to change the image.
     */
    public void setPath(String value) {
        fillMode = -1;
        sourceType = 1;
        path = value;
    }

    /**
     * Sets fillMode to 0, whereas setPath sets it to -1.
     */
    public void setShowColor(boolean show) {
        fillMode = 0;
        showColor = show;
    }

    @Override
    public void setVisibility(int visibility) {
    }

    /**
     * Reports zero size; draw and serialize take the layer's extent from getScale() and getAlpha()
     * instead.
     */
    @Override
    public int getWidth() {
        return 0;
    }

    public int getHeight() {
        return 0;
    }

    /**
     * This and the gesture callbacks below all return false or do nothing, so the background never
     * consumes input.
     */
    @Override
    public boolean handleGesture(MotionEvent event) {
        return false;
    }

    @Override
    public void handleEvent(MotionEvent event) {
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent start, MotionEvent end, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public Task getFirstRequest() {
        return null;
    }

    @Override
    public void onProgress() {

    }

    /**
     * A non-Drawable result fails the cast. A null result clears image but keeps the old bounds2,
     * and draw then falls through to the color fill.
     */
    @Override
    public void onResult(Object item) {
        image = (Drawable) item;
        if (image != null) {
            if (image instanceof BitmapDrawable) {
                // A BitmapDrawable's source rect comes from its intrinsic pixel size.
                bounds2 = new RectF(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
            } else if (image instanceof BitmapProvider) {
                Bitmap bitmap2 = ((BitmapProvider) image).getBitmap();
                if (bitmap2 != null) {
                    // A BitmapProvider is given the whole layer extent, so draw stretches its
                    // bitmap over the full background; if the bitmap is null, bounds2 is left
                    // unchanged.
                    bounds2 = new RectF(0, 0, getScale(), getAlpha());
                }
            } else {
                bounds2 = new RectF(image.copyBounds());
            }
        }
        // Runs for every result, including null, so the layer is reset after each load finishes.
        reset();
    }

    @Override
    public void draw(Canvas canvas) {
        paint.setColor(color);
        // showColor takes priority even when an image has loaded.
        if (showColor) {
            canvas.drawRect(0, 0, getScale(), getAlpha(), paint);
        } else if (image instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) image).getBitmap();
            if (matrix != null) {
                // Scale the bitmap to cover the layer and center it
                float width = bitmap.getWidth();
                float height = bitmap.getHeight();
                float width2 = getScale();
                float height2 = getAlpha();
                float scale;
                float x1 = 0;
                float y1;
                // Cover scaling: compare aspect ratios by cross-multiplying. For example, a
                // 200x100 bitmap on a 100x100 layer gives 20000 > 10000, so scale = 100/100 = 1
                // and x1 = (100 - 200) * 0.5 = -50, cropping 50px from each side.
                if (width * height2 > width2 * height) {
                    scale = height2 / height;
                    x1 = (width2 - width * scale) * 0.5f;
                    y1 = 0;
                } else {
                    // Taller-or-equal source: fit the width. For example, 100x200 on 100x100 gives
                    // scale 1 and y1 = (100 - 200) * 0.5 = -50.
                    scale = width2 / width;
                    y1 = (height2 - height * scale) * 0.5f;
                }

                float centerX = width2 / 2;
                float centerY = height2 / 2;
                // The center terms cancel, so the translation is just the centering offset x1 or
                // y1.
                float xTrans = centerX - centerX + x1;
                float yTrans = centerY - centerY + y1;

                // reset before setScale so no transform from the previous frame carries over.
                matrix.reset();
                matrix.setScale(scale, scale);
                // The offset is rounded to whole pixels; the scale is applied first, so the
                // translation is in layer space.
                matrix.postTranslate(Math.round(xTrans), Math.round(yTrans));
                RectF boundF = new RectF();
                if (bounds2 != null) {
                    matrix.mapRect(boundF, bounds2);
                }

            }
            canvas.drawBitmap(bitmap, matrix, paint);
        } else if (image instanceof BitmapProvider) {
            Bitmap bitmap2 = ((BitmapProvider) image).getBitmap();
            if (bitmap2 != null) {
                // Stretches the whole bitmap into bounds2, which onResult set to the layer's
                // extent.
                canvas.drawBitmap(bitmap2, null, bounds2, paint);
            }
        } else {
            // Covers a null image and any Drawable type other than the two bitmap kinds.
            canvas.drawRect(0, 0, getScale(), getAlpha(), paint);
        }
    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();

        writer.name("LAYER");
        writer.value("FREE_BACKGROUND");

        writer.name("PARAMS");
        writer.beginObject();
        // URI and PATH are written only when set, so a reader must treat both as optional.
        if (uri != null) {
            writer.name("URI");
            writer.value(uri);
        }
        if (path != null) {
            writer.name("PATH");
            writer.value(path.toString());
        }
        writer.name("COLOR");
        writer.value(color);
        writer.name("SHOW_COLOR");
        writer.value(showColor);
        writer.name("CUSTOM_IMAGE");
        writer.value(customImage);
        writer.name("SCALE");
        writer.value(scale);
        // WIDTH and HEIGHT are the current layer extent from getScale() and getAlpha(), not the
        // image size.
        writer.name("WIDTH");
        writer.value(getScale());
        writer.name("HEIGHT");
        writer.value(getAlpha());
        writer.name("RADIUS");
        writer.value(radius);

        writer.endObject();
        writer.endObject();
    }
}
