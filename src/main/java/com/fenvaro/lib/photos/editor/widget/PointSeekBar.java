/*
 * Draws five circles along a grey line and turns a touch's x into the nearest circle's position.
 * pointX is the one source of geometry: onDraw places circles with it and onTouchEvent inverts it,
 * so drawing and touching agree at any width or padding. selectPosition is the state they share;
 * setSelectPosition changes it quietly, and only touches call the listener.
 */
package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of five points of growing size for picking a brush size. Positions run from 1 (the
 * smallest point) to 5; a touch selects the nearest point and reports its position.
 */
public class PointSeekBar extends View {

    /**
     * Hears the position the user picks; setSelectPosition does not report.
     */
    public interface PointListener {
        void onPointChanged(int position);
    }

    private static final int POINT_COUNT = 5;

    private final float minRadius;
    private final float radiusStep;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int selectPosition = 1;
    private PointListener listener;

    public PointSeekBar(Context context) {
        this(context, null);
    }

    public PointSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PointSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        minRadius = 3 * density;
        radiusStep = 2 * density;
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(density);
        pointPaint.setColor(Color.GRAY);
        selectPaint.setColor(Color.WHITE);
    }

    public void setPointSeekBar(PointListener listener) {
        this.listener = listener;
    }

    /**
     * Selects a position, clamped to 1..5, without reporting it.
     */
    public void setSelectPosition(int position) {
        selectPosition = Math.max(1, Math.min(POINT_COUNT, position));
        invalidate();
    }

    public void setSelectColor(int color) {
        selectPaint.setColor(color);
        invalidate();
    }

    private float maxRadius() {
        // With density 2, minRadius is 6px and radiusStep 4px, so the fifth circle has radius 6 +
        // 4 * 4 = 22px.
        return minRadius + radiusStep * (POINT_COUNT - 1);
    }

    private float pointX(int position) {
        // Insetting both ends by the largest radius keeps every circle inside the padding. With
        // width 400, no padding and maxRadius 22, start is 22 and end 378, so position 3 lands at
        // 22 + 356 * 2 / 4 = 200.
        float start = getPaddingLeft() + maxRadius();
        float end = getWidth() - getPaddingRight() - maxRadius();
        return start + (end - start) * (position - 1) / (POINT_COUNT - 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for four times the largest radius, so the biggest circle fills half the height;
        // resolveSize lets a stricter parent limit win.
        int height = (int) (maxRadius() * 4) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        canvas.drawLine(pointX(1), y, pointX(POINT_COUNT), y, linePaint);
        for (int position = 1; position <= POINT_COUNT; position++) {
            float radius = minRadius + radiusStep * (position - 1);
            canvas.drawCircle(pointX(position), y, radius, position == selectPosition ? selectPaint : pointPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled bar returns false and so does not consume the gesture.
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            float step = pointX(2) - pointX(1);
            // Counts the spacings from the first point: with spacing 89 and the first point at 22,
            // x = 150 gives 1 + round(1.44) = 2. When the width leaves no room the spacing is not
            // positive, and the current position is kept instead of dividing by it.
            int nearest = step > 0 ? 1 + Math.round((event.getX() - pointX(1)) / step) : selectPosition;
            // A touch well past either end gives a position outside 1..5, which is pulled back to
            // the end point.
            nearest = Math.max(1, Math.min(POINT_COUNT, nearest));
            // A tap always reports, a drag only when it reaches another point.
            if (nearest != selectPosition || action == MotionEvent.ACTION_DOWN) {
                selectPosition = nearest;
                invalidate();
                if (listener != null) {
                    listener.onPointChanged(selectPosition);
                }
            }
        }
        // Consuming every event keeps the moves of the gesture coming to this view after the down.
        return true;
    }
}
