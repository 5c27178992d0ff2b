/*
 * Fits the bitmap by the smaller of the two view-to-bitmap size ratios, then splits the leftover
 * room evenly on both sides.
 */
package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.edit.Layer;

/**
 * A layer row's preview: draws the layer's bitmap fitted and centred in the view.
 */
public class EditorLayerView extends View {
    /**
     * Read on every draw, so a new bitmap shows after updateLayer or any other invalidate.
     */
    public Bitmap bitmap;
    public Layer layer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Reused across draws and fully reset by setScale each time.
     */
    private final Matrix matrix = new Matrix();

    public EditorLayerView(Context context) {
        super(context);
    }

    public EditorLayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Redraws with the current bitmap. */
    public void updateLayer() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The zero-size check keeps the scale division below from dividing by zero.
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return;
        }
        // For example, a 200x100 view and a 400x400 bitmap give min(0.5, 0.25) = 0.25, a 100x100
        // image.
        float scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        matrix.setScale(scale, scale);
        // That image gets an x offset of (200 - 100) / 2 = 50 and a y offset of 0.
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f, (getHeight() - bitmap.getHeight() * scale) / 2f);
        canvas.drawBitmap(bitmap, matrix, paint);
    }
}
