/*
 * Renders the saturation-brightness square for the current hue and turns touches into colours.
 * Touches and setHue both change the fields, redraw and report through notifyColor, while setInit
 * loads a saved Vec3 and redraws without reporting. onDraw and getColor read the same fields, so
 * the marker sits where the reported colour lies.
 */
package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.brush.Vec3;

/**
 * Saturation and brightness square of one hue: saturation grows to the right, brightness upwards.
 * Its state is a Vec3 of saturation (x, 0..1), brightness (y, 0..1) and hue (z, 0..360).
 */
public class EditorColorPickerView extends View {

    /** Hears each colour that a touch picks. */
    public interface OnViewActionListener {
        void onColorChanged(int color, Vec3 state);
    }

    private final Paint squarePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 360 gives the same red as 0 because the hue is taken modulo 360 wherever a colour is made;
     * with saturation 0 and brightness 1, the starting colour is white.
     */
    private float hue = 360f;
    private float saturation = 0f;
    private float brightness = 1f;
    private OnViewActionListener listener;

    public EditorColorPickerView(Context context) {
        this(context, null);
    }

    public EditorColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        markerPaint.setColor(Color.WHITE);
    }

    public void setOnEditorColorChangedListener(OnViewActionListener listener) {
        this.listener = listener;
    }

    /** Takes saturation, brightness and hue from the state; a null state keeps the view as is. */
    public void setInit(Vec3 state) {
        if (state == null) {
            return;
        }
        saturation = clamp(state.x);
        brightness = clamp(state.y);
        // Unlike saturation and brightness, the hue is not clamped; only the modulo in getColor
        // and onDraw wraps values of 360 and above.
        hue = state.z;
        invalidate();
    }

    /** Shows the square of another hue and reports the colour at the marker. */
    public void setHue(float hue) {
        this.hue = hue;
        invalidate();
        notifyColor();
    }

    public int getColor() {
        return Color.HSVToColor(new float[]{hue % 360f, saturation, brightness});
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        int pure = Color.HSVToColor(new float[]{hue % 360f, 1f, 1f});
        Shader saturationShader = new LinearGradient(0, 0, w, 0, Color.WHITE, pure, Shader.TileMode.CLAMP);
        Shader brightnessShader = new LinearGradient(0, 0, 0, h, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        // MULTIPLY of the two gradients gives the square: the top row runs from white to the pure
        // hue, and every column fades to black at the bottom.
        squarePaint.setShader(new ComposeShader(brightnessShader, saturationShader, PorterDuff.Mode.MULTIPLY));
        canvas.drawRect(0, 0, w, h, squarePaint);
        float x = saturation * w;
        // Brightness grows upwards, so y is inverted; in a 200 by 100 view, saturation 0.25 and
        // brightness 0.8 put the marker at 50, 20.
        float y = (1f - brightness) * h;
        canvas.drawCircle(x, y, 6 * getResources().getDisplayMetrics().density, markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            // A zero size would divide by zero, but the touch is still consumed; clamping pins a
            // drag outside the square to its edge.
            if (getWidth() > 0 && getHeight() > 0) {
                saturation = clamp(event.getX() / getWidth());
                brightness = clamp(1f - event.getY() / getHeight());
                invalidate();
                notifyColor();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void notifyColor() {
        if (listener != null) {
            // A new Vec3 on each call holds the raw hue, while the colour uses it modulo 360.
            Vec3 state = new Vec3();
            state.x = saturation;
            state.y = brightness;
            state.z = hue;
            listener.onColorChanged(getColor(), state);
        }
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }
}
