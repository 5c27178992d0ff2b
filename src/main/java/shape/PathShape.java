/*
 * Turns a path-data string into an Android Path and fits it into a rectangular frame for drawing
 * and hit testing. setBounds rebuilds the matrix that maps a fixed 100 by 100 unit box onto the
 * frame and may shrink it about the frame center. updateTransform then derives scaledPath,
 * transformedBounds and the hit region from that matrix. containsPoint, getBounds and getPath
 * report that last transform, so until setBounds or setScaleX runs the hit region is empty and the
 * bounds are all zero.
 */
package shape;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.JsonWriter;

import java.io.IOException;

import androidx.core.graphics.PathParser;

/**
 * Represents a shape expressed with path data.
 */
public final class PathShape implements Shape {
    public final int id;
    public final Path path;

    public final String pathData;
    /**
     * Untransformed bounds of the parsed path; updateTransform maps them through the matrix into
     * transformedBounds.
     */
    public final RectF bounds = new RectF();
    public final Path scaledPath = new Path();
    public final Region hitRegion = new Region();
    public final Region clipRegion = new Region();
    public final float width, height;
    public final RectF transformedBounds = new RectF();
    public ChangeListener<PathShape> listener;

    /**
     * The matrix that determines how this path is transformed:
     * where it will be translated to and how much it should be scaled to fit the bounding box.
     */
    public Matrix matrix = new Matrix();

    public float left, top, right, bottom;

    /**
     * Holds the last value given to setScaleX; rescale takes it as the shrink already applied, and
     * setBounds reapplies it after resetting the matrix.
     */
    public float rotation;

    public PathShape(int id, String data) {
        this.id = id;
        this.pathData = data;
        this.path = PathParser.createPathFromPathData(data);
        this.path.computeBounds(bounds, true);
        this.width = 100;
        this.height = 100;
    }

    @Override
    public int getId() {
        return this.id;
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
        // Coordinates are truncated to int because Region works on whole pixels.
        return this.hitRegion.contains((int) x, (int) y);
    }

    @Override
    public RectF getBounds() {
        // Returns a copy, so callers cannot change the stored bounds.
        return new RectF(this.transformedBounds);
    }

    @Override
    public Path getPath() {
        if (this.scaledPath != null) {
            return this.scaledPath;
        }
        return this.path;
    }

    /**
     * Scales about the frame center by (size − newScale)/(size − oldScale) on each axis, turning a
     * shrink of oldScale units into one of newScale units; for a height of 100, going from 0 to 10
     * gives 90/100 = 0.9.
     */
    public void rescale(float oldScale, float newScale) {
        float heightOld = bottom - top;
        float widthOld = right - left;
        float hs = (heightOld - newScale) / (heightOld - oldScale);
        float ws = (widthOld - newScale) / (widthOld - oldScale);
        float centerX = (right + left) / 2f;
        float centerY = (bottom + top) / 2f;
        this.matrix.postScale(ws, hs, centerX, centerY);
    }

    /**
     * Order matters: the hit region is built from the freshly transformed path, clipped to the
     * integer-truncated transformed bounds, so both must be updated first.
     */
    public void updateTransform() {
        this.path.transform(this.matrix, this.scaledPath);
        this.matrix.mapRect(this.transformedBounds, this.bounds);

        this.clipRegion.set(
                (int) this.transformedBounds.left,
                (int) this.transformedBounds.top,
                (int) this.transformedBounds.right,
                (int) this.transformedBounds.bottom
        );

        this.hitRegion.setPath(this.scaledPath, this.clipRegion);
    }

    @Override
    public void setBounds(float left, float top, float right, float bottom, Matrix matrix) {
        float frameWidth = right - left;
        float frameHeight = bottom - top;

        float widthOld = this.width;
        float heightOld = this.height;

        // Scale is taken against the fixed 100 by 100 size, not against the bounds computed from
        // the path.
        float xs = frameWidth / widthOld;
        float ys = frameHeight / heightOld;

        // setScale replaces any earlier transform, so repeated calls do not pile up.
        this.matrix.setScale(xs, ys);

        // Because xs is frameWidth / 100, widthOld * xs equals the frame width and the centering
        // term is about zero; a frame from (10, 20) to (210, 120) scales by 2 and 1 and translates
        // to (10, 20).
        this.matrix.postTranslate(
                Math.round(left + 0.5f * (frameWidth - (widthOld * xs))),
                Math.round(top + 0.5f * (frameHeight - (heightOld * ys)))
        );

        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;

        // The reset above dropped any earlier shrink, so a stored setScaleX value is applied again
        // starting from zero.
        if (this.rotation > 0) {
            rescale(0.0f, this.rotation);
        }

        updateTransform();
    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        // Only the id and the original path string are written; the matrix and the frame are not
        // saved.
        writer.beginObject();
        writer.name("Id");
        writer.value(this.id);
        writer.name("Path");
        writer.value(this.pathData);
        writer.endObject();
    }

    @Override
    public void setListener(ChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setScaleX(float scaleX) {
        // The listener is notified before rotation is updated, so if it reads that field it sees
        // the previous value.
        rescale(this.rotation, scaleX);
        updateTransform();
        if (this.listener != null) {
            this.listener.onChanged();
        }
        this.rotation = scaleX;
    }

    @Override
    public void setScaleY(float scaleY) {

    }
}
