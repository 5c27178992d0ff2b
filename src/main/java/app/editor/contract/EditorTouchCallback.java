package app.editor.contract;

import android.graphics.Bitmap;

import java.util.List;

import app.brush.LoadRequest;
import crop.DrawStroke;

/**
 * The mosaic panel's host: draws the mosaic strokes on the image, with their own undo and redo.
 */
public interface EditorTouchCallback {

    /** Ends the mosaic session (cancel or leaving the panel): the strokes drawn are dropped. */
    void commit();

    /** Sets the brush size; finished is true when the size slider is released. */
    void applyBrushSize(float size, boolean finished);

    /** Sets the mosaic the strokes paint: a pattern file or a filter's strength. */
    void applyMosaicPath(LoadRequest request);

    void setNeedGL(boolean needGL);

    void showComparison(boolean show, float alpha);

    void setEraseMode(boolean erase);

    List<DrawStroke> getMosaicPointPaths();

    List<DrawStroke> getNeonPoints();

    List<DrawStroke> getBlurPoints();

    Bitmap getMosiacBitmap();

    /** Undoes a stroke; returns the history state: 1 only redo is left, 2 only undo, 3 neither. */
    int undo();

    /** Redoes a stroke; returns the history state as {@link #undo()} does. */
    int redo();
}
