/*
 * Draws a track, a fill from its centre to the thumb, the thumb and the value as text above it; a
 * touch or drag moves the thumb to the finger. thumbX turns a value into an x and progressAt
 * inverts it over the same inset track, so a drawn thumb and the value picked by touching it
 * agree. setMax, setProgress and touches all pass through clamp, keeping progress within
 * -max..max. Drags report through moveTo only when the value changes, bracketed by start and stop
 * callbacks on down and on up or cancel.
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
 * Slider centred on 0 that runs from -max to max and shows its value above the thumb. The bar is
 * filled from the centre to the thumb.
 */
public class TextProgressView extends View {

    /**
     * Hears each progress that a drag sets; setProgress does not report.
     */
    public interface OnProgressChangeListener {
        void onProgressChanged(TextProgressView view, int progress);

        default void onStartTrackingTouch() {
        }

        default void onStopTrackingTouch() {
        }
    }

    private final float thumbRadius;
    private final float textGap;
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int max = 100;
    private int progress = 0;
    private OnProgressChangeListener listener;

    public TextProgressView(Context context) {
        this(context, null);
    }

    public TextProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 8 * density;
        textGap = 4 * density;
        bgPaint.setColor(Color.GRAY);
        bgPaint.setStrokeWidth(2 * density);
        progressPaint.setColor(Color.WHITE);
        progressPaint.setStrokeWidth(2 * density);
        thumbPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setSeekBarProgressClickListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the bound of both ends; the progress is clamped into the new range.
     */
    public void setMax(int max) {
        // Keeping max at least 1 stops thumbX and progressAt from dividing by zero.
        this.max = Math.max(1, max);
        progress = clamp(progress);
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = clamp(progress);
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setBgColor(int color) {
        bgPaint.setColor(color);
        invalidate();
    }

    public void setThumbColor(int color) {
        thumbPaint.setColor(color);
        invalidate();
    }

    private int clamp(int value) {
        return Math.max(-max, Math.min(max, value));
    }

    private float trackStart() {
        // Both track ends are inset by the thumb radius so the thumb never draws past the padding.
        return getPaddingLeft() + thumbRadius;
    }

    private float trackEnd() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float thumbX(int value) {
        float center = (trackStart() + trackEnd()) / 2f;
        // At density 2 and width 416 without padding, the track runs 16..400 around a centre of
        // 208; a progress of 50 of 100 puts the thumb at 208 + 192 * 50 / 100 = 304.
        return center + (trackEnd() - trackStart()) / 2f * value / max;
    }

    private int progressAt(float x) {
        float half = (trackEnd() - trackStart()) / 2f;
        // A view too narrow for any track keeps the current value instead of dividing by zero.
        if (half <= 0) {
            return progress;
        }
        float center = (trackStart() + trackEnd()) / 2f;
        // The inverse of thumbX: x = 304 gives round(96 / 192 * 100) = 50, and a finger past
        // either end clamps to -max or max.
        return clamp(Math.round((x - center) / half * max));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Room for the thumb, the gap and one and a half text heights: at density 2 that is 32 + 8
        // + 36 = 76px plus padding.
        int height = (int) (thumbRadius * 2 + textGap + textPaint.getTextSize() * 1.5f)
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The track sits one thumb radius above the bottom padding, leaving the space above for
        // the text.
        float y = getHeight() - getPaddingBottom() - thumbRadius;
        float center = (trackStart() + trackEnd()) / 2f;
        float x = thumbX(progress);
        canvas.drawLine(trackStart(), y, trackEnd(), y, bgPaint);
        canvas.drawLine(center, y, x, y, progressPaint);
        canvas.drawCircle(x, y, thumbRadius, thumbPaint);
        // The baseline sits a gap above the thumb's top, and the paint's centre alignment centres
        // the text on the thumb.
        canvas.drawText(String.valueOf(progress), x, y - thumbRadius - textGap, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the gesture once the slider has
                    // the finger.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartTrackingTouch();
                }
                // The down moves the thumb straight to the finger, so a tap sets a value just as a
                // drag does.
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch();
                }
                return true;
            default:
                return true;
        }
    }

    private void moveTo(float x) {
        int value = progressAt(x);
        // A move that stays on the same value neither redraws nor reports.
        if (value != progress) {
            progress = value;
            invalidate();
            if (listener != null) {
                listener.onProgressChanged(this, progress);
            }
        }
    }
}
