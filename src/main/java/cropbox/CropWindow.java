package cropbox;

import android.graphics.RectF;

/**
 * The crop frame over the image, in view coordinates. Whatever is done to it, it stays inside the
 * image, keeps the ratio it was given and is never smaller than minSize on either side.
 */
public class CropWindow {
    public static final int LEFT = 1;
    public static final int TOP = 2;
    public static final int RIGHT = 4;
    public static final int BOTTOM = 8;

    public final RectF bounds = new RectF();
    public Texture ratio = Texture.Free;
    public float minSize;

    public CropWindow(float minSize) {
        this.minSize = minSize;
    }

    /**
     * Takes a ratio and makes the frame the largest one of that ratio centred in the image (the
     * whole image when free).
     */
    public void setRatio(Texture ratio, RectF image) {
        this.ratio = ratio;
        float aspect = ratio.aspect(image);
        float width = image.width();
        float height = image.height();
        if (aspect > 0) {
            if (width / height > aspect) {
                width = height * aspect;
            } else if (width / height < aspect) {
                height = width / aspect;
            }
        }
        bounds.set(image.centerX() - width / 2f, image.centerY() - height / 2f,
                image.centerX() + width / 2f, image.centerY() + height / 2f);
    }

    /**
     * Moves the frame by dx, dy as far as the image lets it.
     */
    public void moveBy(float dx, float dy, RectF image) {
        dx = Math.max(image.left - bounds.left, Math.min(image.right - bounds.right, dx));
        dy = Math.max(image.top - bounds.top, Math.min(image.bottom - bounds.bottom, dy));
        bounds.offset(dx, dy);
    }

    /**
     * Drags the given edges (LEFT | TOP and so on) to x, y. The opposite edges stay. A fixed ratio
     * is resized from the corners only: an edge alone is refused.
     */
    public void drag(int edges, float x, float y, RectF image) {
        float aspect = ratio.aspect(image);
        boolean corner = ((edges & (LEFT | RIGHT)) != 0) && ((edges & (TOP | BOTTOM)) != 0);
        if (aspect > 0 && !corner) {
            return;
        }
        float left = bounds.left;
        float top = bounds.top;
        float right = bounds.right;
        float bottom = bounds.bottom;
        if ((edges & LEFT) != 0) {
            left = Math.max(image.left, Math.min(x, right - minSize));
        } else if ((edges & RIGHT) != 0) {
            right = Math.min(image.right, Math.max(x, left + minSize));
        }
        if ((edges & TOP) != 0) {
            top = Math.max(image.top, Math.min(y, bottom - minSize));
        } else if ((edges & BOTTOM) != 0) {
            bottom = Math.min(image.bottom, Math.max(y, top + minSize));
        }
        if (aspect > 0) {
            // Shrinking the longer side to the ratio keeps the frame inside the dragged area.
            float width = right - left;
            float height = bottom - top;
            if (width / height > aspect) {
                width = height * aspect;
            } else {
                height = width / aspect;
            }
            float smallestWidth = minSize * Math.max(1f, aspect);
            if (width < smallestWidth) {
                width = smallestWidth;
                height = width / aspect;
            }
            if ((edges & LEFT) != 0) {
                left = right - width;
            } else {
                right = left + width;
            }
            if ((edges & TOP) != 0) {
                top = bottom - height;
            } else {
                bottom = top + height;
            }
            if (left < image.left || top < image.top || right > image.right || bottom > image.bottom) {
                return;
            }
        }
        bounds.set(left, top, right, bottom);
    }
}
