/*
 * Draws a rainbow ring with a marker at the current hue and turns a touch anywhere in the view
 * into a hue by its angle around the centre. Only touches report to the listener; setHue just
 * moves the marker.
 */
package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Ring of all hues; a touch on it picks the hue (0..360 degrees, clockwise from the right).
 */
public class EditorColorWheelView extends View {

    /** Hears each hue that a touch picks. */
    public interface WheelListener {
        void onHueChanged(float hue);
    }

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float hue = 360f;
    private WheelListener listener;

    public EditorColorWheelView(Context context) {
        this(context, null);
    }

    public EditorColorWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(16 * density);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(2 * density);
        markerPaint.setColor(Color.WHITE);
    }

    public void setOnEditorColorChangedListener(WheelListener listener) {
        this.listener = listener;
    }

    public void setHue(float hue) {
        this.hue = hue;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Taking off half the stroke makes the ring's outer edge touch the view's shorter side; a
        // view too small for the stroke draws nothing.
        float radius = Math.min(cx, cy) - ringPaint.getStrokeWidth() / 2f;
        if (radius <= 0) {
            return;
        }
        int[] colors = new int[7];
        for (int i = 0; i < colors.length; i++) {
            // Seven stops at 0, 60, up to 360 degrees; the last wraps to 0, so the sweep ends on
            // the same red it starts with and shows no seam.
            colors[i] = Color.HSVToColor(new float[]{(i * 60f) % 360f, 1f, 1f});
        }
        // SweepGradient starts at the right and, with y pointing down, runs clockwise, the same
        // direction in which the cos and sin below and atan2 in onTouchEvent measure angles.
        ringPaint.setShader(new SweepGradient(cx, cy, colors, null));
        canvas.drawCircle(cx, cy, radius, ringPaint);
        double angle = Math.toRadians(hue);
        float mx = cx + (float) (radius * Math.cos(angle));
        float my = cy + (float) (radius * Math.sin(angle));
        canvas.drawCircle(mx, my, ringPaint.getStrokeWidth() / 2f, markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            float dx = event.getX() - getWidth() / 2f;
            float dy = event.getY() - getHeight() / 2f;
            float degrees = (float) Math.toDegrees(Math.atan2(dy, dx));
            // atan2 gives -180 to 180 and negative angles are shifted up, so a touch straight
            // above the centre gives -90, stored as 270.
            hue = degrees < 0 ? degrees + 360f : degrees;
            invalidate();
            if (listener != null) {
                listener.onHueChanged(hue);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
