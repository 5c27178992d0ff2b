package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Frame around the editor that zooms and pans its content with two fingers while the host allows
 * it (setCanOperate). The content is drawn through stateMatrix, and one-finger touches reach the
 * children mapped back through inverseMatrix. The zoom stays between 1 and {@link #MAX_SCALE},
 * and the zoomed content always covers the frame.
 */
public class EditorGestureFrameLayout extends FrameLayout {
    public static final float MAX_SCALE = 4f;

    public final Matrix stateMatrix = new Matrix();
    public final Matrix inverseMatrix = new Matrix();
    /**
     * True while the content is zoomed or panned away from its plain place.
     */
    public boolean active = false;

    private boolean canOperate = true;
    private boolean pinching = false;
    private float lastSpan;
    private float lastFocusX;
    private float lastFocusY;
    private final float[] values = new float[9];

    public EditorGestureFrameLayout(Context context) {
        super(context);
    }

    public EditorGestureFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditorGestureFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCanOperate(boolean canOperate) {
        this.canOperate = canOperate;
    }

    /**
     * Drops the two-finger gesture in progress; the zoom stays as it is.
     */
    public void resetTouch() {
        pinching = false;
    }

    /**
     * Puts the content back at zoom 1 with no pan.
     */
    public void resetGesture() {
        stateMatrix.reset();
        inverseMatrix.reset();
        active = false;
        invalidate();
    }

    /**
     * Both resetTouch and resetGesture.
     */
    public void reset() {
        resetTouch();
        resetGesture();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(stateMatrix);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (canOperate && action == MotionEvent.ACTION_POINTER_DOWN && event.getPointerCount() == 2) {
            // The second finger turns the touch into a zoom: the children's touch is cancelled.
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
            pinching = true;
            lastSpan = span(event);
            lastFocusX = (event.getX(0) + event.getX(1)) / 2f;
            lastFocusY = (event.getY(0) + event.getY(1)) / 2f;
            return true;
        }
        if (pinching) {
            if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() >= 2 && canOperate) {
                pinch(event);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                pinching = false;
            }
            return true;
        }
        MotionEvent mapped = MotionEvent.obtain(event);
        mapped.transform(inverseMatrix);
        boolean handled = super.dispatchTouchEvent(mapped);
        mapped.recycle();
        return handled;
    }

    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private void pinch(MotionEvent event) {
        float span = span(event);
        float focusX = (event.getX(0) + event.getX(1)) / 2f;
        float focusY = (event.getY(0) + event.getY(1)) / 2f;
        if (lastSpan > 0 && span > 0) {
            stateMatrix.getValues(values);
            float current = values[Matrix.MSCALE_X];
            float target = Math.max(1f, Math.min(MAX_SCALE, current * span / lastSpan));
            float factor = target / current;
            stateMatrix.postScale(factor, factor, focusX, focusY);
        }
        stateMatrix.postTranslate(focusX - lastFocusX, focusY - lastFocusY);
        keepCovering();
        stateMatrix.invert(inverseMatrix);
        active = !stateMatrix.isIdentity();
        lastSpan = span;
        lastFocusX = focusX;
        lastFocusY = focusY;
        invalidate();
    }

    /**
     * Limits the pan so that the scaled content never leaves part of the frame empty.
     */
    private void keepCovering() {
        stateMatrix.getValues(values);
        float scale = values[Matrix.MSCALE_X];
        float minX = getWidth() - getWidth() * scale;
        float minY = getHeight() - getHeight() * scale;
        values[Matrix.MTRANS_X] = Math.max(minX, Math.min(0f, values[Matrix.MTRANS_X]));
        values[Matrix.MTRANS_Y] = Math.max(minY, Math.min(0f, values[Matrix.MTRANS_Y]));
        stateMatrix.setValues(values);
    }
}
