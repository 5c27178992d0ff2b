/*
 * Contract for a layer in the editor canvas. A layer answers requests and gesture, scale and
 * command events, draws itself and an overlay, takes transforms, and reports its type, size,
 * scale, alpha and visibility, all of which LayerList uses to order and show the layers.
 */
package app.edit;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import gesture.CommandEvent;
import app.task.Task;
import app.request.RequestHandler;

/**
 * Interface that all layers implement.
 */
public interface Layer<FirstReq extends Task, Req> extends RequestHandler<Req>,
        GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener, CommandEvent.Listener {

    FirstReq getFirstRequest();

    /**
     * LayerList treats 1 as background and 2 as image, and places an image layer before a type-3
     * layer that sits alone.
     */
    int getType();

    float getScale();

    void reset();

    void draw(Canvas canvas);

    boolean isReady();

    boolean applyTransform(float scale, float rotate, Matrix offset, boolean viewAttached);

    void handleEvent(MotionEvent event);

    boolean fitRect(RectF external, RectF boundingRect, RectF visibleRect, boolean viewAttached);

    /**
     * Receives View visibility constants from LayerList.updateVisibility.
     */
    void setVisibility(int value);

    void drawOverlay(Canvas canvas);

    boolean handleGesture(MotionEvent event);

    boolean isEditable();

    boolean isSelectable();

    @Override
    boolean onScaleBegin(ScaleGestureDetector detector);

    @Override
    void onScaleEnd(ScaleGestureDetector detector);

    @Override
    boolean onScale2(CommandEvent signals);

    @Override
    void onScaleFinished(CommandEvent event);

    boolean onTouchEvent(MotionEvent e);

    float getAlpha();

    int getWidth();

    int getHeight();
}
