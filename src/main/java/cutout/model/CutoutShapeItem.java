package cutout.model;

import android.graphics.Path;

/**
 * One cutout shape: its outline, parsed from the shape's path data, and its icon.
 */
public class CutoutShapeItem {
    public Path path;
    public int imageResId;
}
