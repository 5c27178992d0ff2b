package poster;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.JsonWriter;

import androidx.core.graphics.PathParser;

import java.io.IOException;

import shape.Shape;

/**
 * A photo's place on a poster: path data drawn in the poster's own size (width x height), scaled
 * into the bounds the poster gets on screen.
 */
public class PosterPath implements Shape {
    public final int id;
    public final String pathData;
    public final Path path;
    public final float width, height;
    /**
     * The laid-out path as a region, for hit tests; empty until setBounds.
     */
    public final Region bounds = new Region();
    public final RectF pathBounds = new RectF();
    public final RectF layoutBounds = new RectF();
    public final Path scaledPath = new Path();
    public final Matrix matrix = new Matrix();
    public ChangeListener<PosterPath> listener;
    public float left, top, right, bottom;
    /**
     * How many px the path is drawn narrower and lower than its bounds, as setScaleX last set it.
     */
    public float inset;

    public PosterPath(int id, String data, float width, float height) {
        this.id = id;
        this.pathData = data;
        this.path = PathParser.createPathFromPathData(data);
        this.path.computeBounds(pathBounds, true);
        this.width = width;
        this.height = height;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void reset() {
    }

    @Override
    public void refresh() {
    }

    @Override
    public void release() {
    }

    @Override
    public boolean containsPoint(float x, float y) {
        return bounds.contains((int) x, (int) y);
    }

    @Override
    public RectF getBounds() {
        return new RectF(layoutBounds);
    }

    @Override
    public Path getPath() {
        return scaledPath;
    }

    /**
     * Scales the poster's width x height onto the given bounds, e.g. a 1080 wide poster into 540
     * px halves every coordinate, then applies the inset again.
     */
    @Override
    public void setBounds(float left, float top, float right, float bottom, Matrix mat) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        matrix.setScale((right - left) / width, (bottom - top) / height);
        matrix.postTranslate(left, top);
        if (inset > 0) {
            insetBy(0f, inset);
        }
        updateTransform();
    }

    /**
     * Shrinks the path about its centre by value px in width and height (as PathShape does) and
     * tells the listener.
     */
    @Override
    public void setScaleX(float value) {
        insetBy(inset, value);
        updateTransform();
        inset = value;
        if (listener != null) {
            listener.onChanged();
        }
    }

    @Override
    public void setScaleY(float value) {
    }

    @Override
    public void setListener(ChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("Id");
        writer.value(id);
        writer.name("Path");
        writer.value(pathData);
        writer.endObject();
    }

    private void insetBy(float oldInset, float newInset) {
        float w = right - left;
        float h = bottom - top;
        matrix.postScale((w - newInset) / (w - oldInset), (h - newInset) / (h - oldInset),
                (left + right) / 2f, (top + bottom) / 2f);
    }

    private void updateTransform() {
        path.transform(matrix, scaledPath);
        matrix.mapRect(layoutBounds, pathBounds);
        Region clip = new Region((int) Math.floor(layoutBounds.left), (int) Math.floor(layoutBounds.top),
                (int) Math.ceil(layoutBounds.right), (int) Math.ceil(layoutBounds.bottom));
        bounds.setPath(scaledPath, clip);
    }
}
