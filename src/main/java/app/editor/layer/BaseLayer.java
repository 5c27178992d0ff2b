/*
 * Abstract base for editor layers that holds a layer's bounds, its dirty and locked flags, the
 * Android context and the editor callback. Every touch, gesture and scale callback here is a no-op
 * that returns false, so a subclass overrides only the events it consumes. applyTransform and
 * fitRect rewrite the bounds and set dirty, and the size, scale and alpha getters all read back
 * from those bounds.
 */
package app.editor.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import app.common.Defaults;
import app.edit.Layer;
import gesture.CommandEvent;
import app.edit.EditorCallback;
import app.task.Task;

public abstract class BaseLayer<FirstReq extends Task, Req> implements Layer<FirstReq, Req> {

    /**
     * Set whenever applyTransform or fitRect changes the bounds; nothing here clears it.
     */
    public boolean dirty;

    public final EditorCallback listener;
    public final Context context;
    /**
     * Starts as a copy of the shared default rect, so set calls on it never change that default.
     */
    public RectF bounds;
    public boolean locked;

    public BaseLayer(Context context, EditorCallback listener) {
        this.bounds = new RectF(Defaults.DEFAULT_RECT);
        this.locked = false;
        this.context = context;
        this.listener = listener;
        this.dirty = false;
    }

    @Override
    public final boolean isReady() {
        // Reports the locked flag, which the constructor sets to false.
        return locked;
    }

    @Override
    public boolean applyTransform(float left, float top, Matrix matrix, boolean refresh) {
        // The bounds become a rect anchored at the origin, so left acts as width and top as
        // height: left 1080 and top 720 give getWidth 1080 and getHeight 720. The matrix and
        // refresh flag are not used here, and the result is always false.
        bounds.set(0, 0, left, top);
        dirty = true;
        return false;
    }

    /**
     * listener may be null; invalidate is skipped then.
     */
    @Override
    public void reset() {
        if (listener != null) {
            listener.invalidate();
        }
    }

    @Override
    public final float getScale() {
        // Scale is read as the bounds width, so it follows the last applyTransform or fitRect.
        return bounds.width();
    }

    @Override
    public final float getAlpha() {
        return bounds.height();
    }

    @Override
    public final boolean onScale2(CommandEvent event) {
        return false;
    }

    @Override
    public final void onScaleFinished(CommandEvent commandEvent) {
    }

    @Override
    public boolean fitRect(RectF full, RectF pan, RectF clip, boolean refresh) {
        // Dirty is set only when the new rect differs; pan and clip are ignored.
        if (!bounds.equals(full)) {
            bounds.set(full);
            dirty = true;
        }
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    public final boolean isEditable() {
        return false;
    }

    @Override
    public final boolean isSelectable() {
        return true;
    }

    @Override
    public void drawOverlay(Canvas canvas) {

    }

    /**
     * A layer that takes no touches keeps these defaults; the bounds give its size.
     */
    @Override
    public int getWidth() {
        // The cast truncates toward zero, so a width of 99.9 gives 99.
        return (int) bounds.width();
    }

    @Override
    public int getHeight() {
        return (int) bounds.height();
    }

    @Override
    public void setVisibility(int value) {
    }

    @Override
    public void handleEvent(MotionEvent event) {
    }

    @Override
    public boolean handleGesture(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent down, MotionEvent move, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {
    }

    @Override
    public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return false;
    }
}
