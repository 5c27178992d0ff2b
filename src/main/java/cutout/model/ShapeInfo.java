package cutout.model;

import android.graphics.RectF;

/**
 * Where a shape cut-out was taken from: the shape's bounds in the source image's pixels.
 */
public class ShapeInfo {
    public final RectF bounds;

    public ShapeInfo(RectF bounds) {
        this.bounds = bounds;
    }
}
