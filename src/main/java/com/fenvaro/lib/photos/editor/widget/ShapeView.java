package com.fenvaro.lib.photos.editor.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The floating copy of a layout cell that follows the finger while the cell is dragged onto
 * another one. It is laid over the activity's window in screen coordinates, keeps the cell's size
 * and moves with the finger from where the first move finds it; it never rises into the status
 * bar. Over a target cell it is drawn
 * fainter so the target shows through.
 */
public class ShapeView extends View {

    public interface OnShapeViewListener {
        /**
         * Called when the finger is lifted; the view dismisses itself afterwards if still shown.
         */
        void onDragEnd();
    }

    private static final int DRAG_ALPHA = 200;
    private static final int OVER_TARGET_ALPHA = 110;

    public float shapeLeft;
    public float shapeTop;
    public float shapeRight;
    public float shapeBottom;

    private final Activity activity;
    private final int statusBarHeight;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF shapeRect = new RectF();
    private Bitmap bitmap;
    private boolean dragging = false;
    private boolean offsetKnown = false;
    private float offsetX;
    private float offsetY;
    private OnShapeViewListener listener;

    /**
     * bounds gives the size; centerX and centerY are screen coordinates.
     */
    public ShapeView(Context context, RectF bounds, float centerX, float centerY, int statusBarHeight) {
        super(context);
        this.activity = (Activity) context;
        this.statusBarHeight = statusBarHeight;
        float halfWidth = bounds.width() / 2f;
        float halfHeight = bounds.height() / 2f;
        updateShape(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight);
        paint.setAlpha(DRAG_ALPHA);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setShapeViewListener(OnShapeViewListener listener) {
        this.listener = listener;
    }

    public void updateShape(float left, float top, float right, float bottom) {
        shapeLeft = left;
        shapeTop = top;
        shapeRight = right;
        shapeBottom = bottom;
        invalidate();
    }

    /**
     * Lays the view over the whole window.
     */
    public void show() {
        if (getParent() == null) {
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            decor.addView(this, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void startDrag() {
        dragging = true;
        offsetKnown = false;
    }

    public void dismiss() {
        dragging = false;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /**
     * Follows a touch given in the editor's events; overTarget tells whether a cell lies under
     * the finger.
     */
    public void handleTouch(MotionEvent event, boolean overTarget) {
        if (!dragging) {
            return;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            float halfWidth = (shapeRight - shapeLeft) / 2f;
            float halfHeight = (shapeBottom - shapeTop) / 2f;
            // The first move fixes where the finger holds the shape, so the shape doesn't jump.
            if (!offsetKnown) {
                offsetX = shapeLeft + halfWidth - event.getRawX();
                offsetY = shapeTop + halfHeight - event.getRawY();
                offsetKnown = true;
            }
            float centerX = event.getRawX() + offsetX;
            float centerY = Math.max(event.getRawY() + offsetY, statusBarHeight + halfHeight);
            paint.setAlpha(overTarget ? OVER_TARGET_ALPHA : DRAG_ALPHA);
            updateShape(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragging = false;
            if (listener != null) {
                listener.onDragEnd();
            }
            if (isShown()) {
                dismiss();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null && !bitmap.isRecycled()) {
            shapeRect.set(shapeLeft, shapeTop, shapeRight, shapeBottom);
            canvas.drawBitmap(bitmap, null, shapeRect, paint);
        }
    }
}
