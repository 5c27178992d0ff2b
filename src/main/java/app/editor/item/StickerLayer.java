/*
 * Contract for an editor layer that draws its content, reports draw bounds and state, and handles
 * requests and pinch-scale gestures.
 */
package app.editor.item;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.ScaleGestureDetector;

import app.request.RequestHandler;

public interface StickerLayer<Request> extends RequestHandler<Request>, ScaleGestureDetector.OnScaleGestureListener {

    void drawContent(Canvas canvas);

    RectF getDrawBounds();

    void setState(int state);

    void draw(Canvas canvas);

    int getState();

    void prepareDraw(Canvas canvas);
}
