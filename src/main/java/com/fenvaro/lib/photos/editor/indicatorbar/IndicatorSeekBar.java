/*
 * Draws a slider that maps touches to values from 0 to 100. A touch's x goes through progressAt to
 * setProgress, which clamps the value, stores it, redraws and notifies the listener. onDraw goes
 * the other way and places the thumb with thumbX. The dragging flag is set on down and cleared on
 * up or cancel, and it decides whether onDraw shows the bubble. Over one gesture the listener
 * hears onIndicatorTouch, then onIntensityChanged for each new value, then onProgressStopped.
 */
package com.fenvaro.lib.photos.editor.indicatorbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import toolbar.ToolbarListener;
import toolbar.ToolbarProgress;

/**
 * Horizontal slider from 0 to 100. While a finger drags the thumb, a bubble above it shows the
 * value. Every change of the progress goes to the {@link ToolbarListener}.
 */
public class IndicatorSeekBar extends View {
    private static final int MIN = 0;
    private static final int MAX = 100;

    private final float density;
    private final float thumbRadius;
    private final float indicatorHeight;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bubble = new RectF();

    private int progress = MIN;
    private boolean dragging = false;
    private ToolbarListener listener;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        thumbRadius = 8 * density;
        indicatorHeight = 24 * density;
        trackPaint.setColor(Color.argb(96, 255, 255, 255));
        trackPaint.setStrokeWidth(2 * density);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.WHITE);
        progressPaint.setStrokeWidth(2 * density);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnSeekChangeListener(ToolbarListener listener) {
        this.listener = listener;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Clamps to 0..100. The listener hears of the value only when it changes.
     */
    public void setProgress(int value) {
        int clamped = Math.max(MIN, Math.min(MAX, value));
        // The early return skips both the redraw and the listener, so setting the current value
        // again, from code or from a finger, stays silent.
        if (clamped == progress) {
            return;
        }
        progress = clamped;
        invalidate();
        if (listener != null) {
            listener.onIntensityChanged(new ToolbarProgress(progress));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // onDraw puts the thumb centre 1.5 radii above the bottom padding, and the bubble top a
        // further 1.5 radii plus the bubble height above that, so at exactly this height the
        // bubble top lands on the top padding.
        int height = (int) (indicatorHeight + thumbRadius * 3) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    private float trackStart() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackEnd() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    /**
     * The x of the thumb centre for a progress: the track's start is 0 and its end is 100.
     */
    private float thumbX(int value) {
        // Linear map, for example width 200, no padding, radius 8: the track runs from 8 to 192,
        // so progress 50 gives 8 + 184 * 50 / 100 = 100.
        return trackStart() + (trackEnd() - trackStart()) * (value - MIN) / (MAX - MIN);
    }

    private int progressAt(float x) {
        float length = trackEnd() - trackStart();
        // Before layout, or when padding leaves no track, there is nothing to map onto, so the
        // current value is kept.
        if (length <= 0) {
            return progress;
        }
        float fraction = (x - trackStart()) / length;
        // Clamping pins a finger past either end to 0 or 100; with the track above, x = 100 gives
        // 92 / 184 = 0.5, which rounds to 50.
        return MIN + Math.round(Math.max(0f, Math.min(1f, fraction)) * (MAX - MIN));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() - getPaddingBottom() - thumbRadius * 1.5f;
        float x = thumbX(progress);
        canvas.drawLine(trackStart(), y, trackEnd(), y, trackPaint);
        canvas.drawLine(trackStart(), y, x, y, progressPaint);
        canvas.drawCircle(x, y, thumbRadius, progressPaint);
        if (dragging) {
            float halfWidth = indicatorHeight * 0.75f;
            bubble.set(x - halfWidth, y - thumbRadius * 1.5f - indicatorHeight, x + halfWidth, y - thumbRadius * 1.5f);
            canvas.drawRoundRect(bubble, 4 * density, 4 * density, progressPaint);
            // ascent is negative, so taking off half of descent plus ascent lowers the baseline
            // until the digits sit centred in the bubble.
            float textY = bubble.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(String.valueOf(progress), x, textY, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                if (getParent() != null) {
                    // Keeps a parent, such as a scrolling container, from intercepting the rest of
                    // the gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onIndicatorTouch(this);
                }
                setProgress(progressAt(event.getX()));
                // setProgress redraws only on a change, so this call is what makes the bubble
                // appear when the finger lands on the current value.
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                setProgress(progressAt(event.getX()));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the flag hides the bubble on the next draw; a cancel counts as a lift,
                // so the listener still hears onProgressStopped.
                dragging = false;
                invalidate();
                if (listener != null) {
                    listener.onProgressStopped(this);
                }
                return true;
            default:
                return true;
        }
    }
}
