package app.edit;

import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * What an editor document draws for: the screen, or the save that renders the document into one
 * bitmap. T is the document type the implementer draws.
 */
public interface FinalBitmapCallback<T> {

    /**
     * The document's content changed and wants to be drawn again.
     */
    void onEditorInvalid();

    /**
     * The image rect and the crop rect inside it changed.
     */
    void applyRect(RectF imageRect, RectF cropRect, boolean animated);

    /**
     * Sizes the document for the output before it is drawn.
     */
    void requestLayout();

    Bitmap getFinalBitmap();

    void releaseBitmap();
}
