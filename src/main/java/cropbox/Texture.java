package cropbox;

import android.graphics.RectF;

/**
 * The crop frame's ratio presets, width to height: Free has none, Origin takes the image's own.
 */
public enum Texture {
    Free(0, 0),
    Origin(0, 0),
    Ratio11(1, 1),
    Ratio12(1, 2),
    Ratio21(2, 1),
    Ratio23(2, 3),
    Ratio32(3, 2),
    Ratio34(3, 4),
    Ratio43(4, 3),
    Ratio916(9, 16),
    Ratio169(16, 9);

    public final int width;
    public final int height;

    Texture(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Width over height that the frame must keep over this image, or 0 when it is free.
     */
    public float aspect(RectF image) {
        if (this == Origin) {
            return image.height() > 0 ? image.width() / image.height() : 0f;
        }
        return height > 0 ? (float) width / height : 0f;
    }
}
