package brush;

import android.graphics.Bitmap;

import app.editor.layer.BrushLayer;

/**
 * The draw tool's settings for the brush elements of one BrushLayer. The layer binds it
 * (bindEditor) and hands it every element it holds or makes, so the settings reach elements made
 * later, when the panel picks a brush.
 */
public final class BrushController {

    public final BrushLayer layer;

    /**
     * How many draw panels the host opened before this one.
     */
    public final int index;

    /**
     * Whether the panel's eraser mode draws with the eraser.
     */
    public boolean eraserEnabled;

    /**
     * Gets the elements' touches, their drawing state and which of undo and redo can run.
     */
    public editor.brush.BrushLayer.BrushListener maskTouchListener;

    /**
     * The picture the colour picker reads.
     */
    public Bitmap colorSource;

    /**
     * The picture holds a change not saved yet (a crop): the strokes count as unsaved from the
     * start.
     */
    public boolean hasPendingSave;

    public BrushController(BrushLayer layer, int index) {
        this.layer = layer;
        this.index = index;
    }

    /**
     * Gives the element these settings.
     */
    public void apply(editor.brush.BrushLayer element) {
        element.eraserEnabled = eraserEnabled;
        element.listener = maskTouchListener;
        element.colorBitmap = colorSource;
        if (hasPendingSave) {
            element.isSaved = false;
        }
    }
}
