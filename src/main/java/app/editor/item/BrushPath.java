package app.editor.item;

import android.graphics.Path;

/**
 * A path that carries the name it is saved under, e.g. "brush_line_dash_path" or
 * "single_data_path"; null while unnamed.
 */
public final class BrushPath extends Path {
    public String key;

    public BrushPath(String key) {
        this.key = key;
    }
}
