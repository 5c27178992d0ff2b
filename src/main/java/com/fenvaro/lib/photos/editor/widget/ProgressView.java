/*
 * Draws a filled disc, a faint ring on its edge, a progress arc on that ring and a tinted icon in
 * the middle, all recomputed in onDraw from the current size and padding. The setters only store a
 * value and invalidate, so they can be called in any order. selected and typeStyle together pick
 * the disc colour, the positive arc colour and the icon tint, so the icon contrasts with whatever
 * fills the disc.
 */
package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.editor.contract.EditorView2;

/**
 * A round icon with a ring that shows a value of -max..max: positive values run clockwise from
 * the top, negative ones counter-clockwise in the reverse colour. The selected view fills its
 * circle.
 */
public class ProgressView extends View {
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();
    private Drawable icon;
    private int circleBgColor = Color.argb(40, 255, 255, 255);
    private int progressColor = Color.WHITE;
    private int reverseProgressColor = Color.rgb(255, 152, 0);
    private int iconColor = Color.WHITE;
    private int styleIconColor = Color.BLACK;
    private EditorView2.BackgroundStyle typeStyle = EditorView2.BackgroundStyle.DEFAULT;
    private boolean selected;
    private int maxValue = 100;
    private float progressValue;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * density);
        ringPaint.setColor(Color.argb(80, 128, 128, 128));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(2 * density);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setSelect(boolean selected) {
        this.selected = selected;
        invalidate();
    }

    public void setResource(int resId) {
        icon = resId != 0 ? ContextCompat.getDrawable(getContext(), resId) : null;
        if (icon != null) {
            // mutate gives this view its own drawable state, so the colour filter set in onDraw
            // does not tint other uses of the same resource.
            icon = icon.mutate();
        }
        invalidate();
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setProgressValue(float progressValue) {
        this.progressValue = progressValue;
        invalidate();
    }

    public void setCircleBgColor(int color) {
        circleBgColor = color;
        invalidate();
    }

    public void setReverseProgressColor(int color) {
        reverseProgressColor = color;
        invalidate();
    }

    public void setStyleIconColor(int color) {
        styleIconColor = color;
        invalidate();
    }

    /** A non-default style draws the icon in the style icon colour. */
    public void setTypeStyle(EditorView2.BackgroundStyle style) {
        typeStyle = style;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = progressPaint.getStrokeWidth();
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // A zero or negative content size, before layout or with padding larger than the view,
        // draws nothing.
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // A stroke is centred on its path, so taking a whole stroke width off half the size keeps
        // the ring inside: 100px of content at density 2 gives a 4px stroke and radius 46.
        float radius = size / 2f - stroke;
        int foreground = typeStyle != EditorView2.BackgroundStyle.DEFAULT ? styleIconColor : iconColor;

        circlePaint.setColor(selected ? foreground : circleBgColor);
        canvas.drawCircle(cx, cy, radius, circlePaint);
        ringRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawOval(ringRect, ringPaint);
        // A max of 0 or less is skipped so the division below never uses it; a zero value draws no
        // arc.
        if (maxValue > 0 && progressValue != 0) {
            // The fraction is capped at 1, so values past max draw a full ring rather than
            // wrapping; with max 100, a value of -30 sweeps 108 degrees.
            float sweep = 360f * Math.min(1f, Math.abs(progressValue) / maxValue);
            // A selected disc is filled with the foreground colour, so a positive arc switches to
            // the background colour to stay visible.
            progressPaint.setColor(progressValue > 0 ? (selected ? circleBgColor : progressColor) : reverseProgressColor);
            // Starting at -90 degrees puts the arc's start at the top; a negative sweep runs
            // counter-clockwise, so -30 of 100 ends 108 degrees left of the top.
            canvas.drawArc(ringRect, -90f, progressValue > 0 ? sweep : -sweep, false, progressPaint);
        }
        if (icon != null) {
            // Radius 46 gives a half size of 25, so the icon is a 50px square.
            int half = (int) (radius * 0.55f);
            icon.setBounds((int) cx - half, (int) cy - half, (int) cx + half, (int) cy + half);
            // On a selected disc the icon is white for a styled background and black for the
            // default one.
            int tint = selected ? (typeStyle != EditorView2.BackgroundStyle.DEFAULT ? Color.WHITE : Color.BLACK) : foreground;
            icon.setColorFilter(new PorterDuffColorFilter(tint, PorterDuff.Mode.SRC_IN));
            icon.draw(canvas);
        }
    }
}
