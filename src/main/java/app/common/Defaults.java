package app.common;

import android.graphics.RectF;

/**
 * Shared constants of the editor.
 */
public final class Defaults {
    /**
     * The unset rect (all zero) that crop and layer bounds start from; callers copy it.
     */
    public static final RectF DEFAULT_RECT = new RectF();

    private Defaults() {
    }
}
