package aspect;

import camera.AspectRatio;

/**
 * A preview's width and height, with width / height as aspect and the nearest camera ratio.
 */
public final class PreviewSize {
    public final int width;
    public final int height;
    public final float aspect;
    public final AspectRatio ratio;

    public PreviewSize(int width, int height) {
        this.width = width;
        this.height = height;
        this.aspect = height == 0 ? 0f : (float) width / height;
        this.ratio = AspectRatio.of(width, height);
    }
}
