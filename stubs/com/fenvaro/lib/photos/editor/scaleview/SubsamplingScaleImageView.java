package com.fenvaro.lib.photos.editor.scaleview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import app.scaleview.ImageSource;

/**
 * Stand-in for the subsampling-scale-image-view library (not served), which the app carries under
 * this package. Shows one bitmap fitted to the view and centred; a pinch zooms it about the fingers, from the
 * fitted size up to four times that.
 */
public class SubsamplingScaleImageView extends View {

    public ImageSource source;
    public OnImageEventListener imageEventListener;
    /** Zoom over the fitted size: 1 shows the whole image. */
    public float zoom = 1f;
    public float focusX;
    public float focusY;
    public final Matrix drawMatrix = new Matrix();
    public final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    public final ScaleGestureDetector scaleDetector;

    public SubsamplingScaleImageView(Context context) {
        this(context, null);
    }

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom = Math.max(1f, Math.min(4f, zoom * detector.getScaleFactor()));
                focusX = detector.getFocusX();
                focusY = detector.getFocusY();
                invalidate();
                return true;
            }
        });
    }

    /**
     * Shows the source's bitmap at the fitted size.
     */
    public final void setImage(ImageSource source) {
        this.source = source;
        zoom = 1f;
        invalidate();
    }

    public final void setOnImageEventListener(OnImageEventListener listener) {
        this.imageEventListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return scaleDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap bitmap = source == null ? null : source.bitmap;
        if (bitmap == null || bitmap.isRecycled() || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float fit = Math.min(getWidth() * 1f / bitmap.getWidth(), getHeight() * 1f / bitmap.getHeight());
        drawMatrix.setScale(fit, fit);
        drawMatrix.postTranslate((getWidth() - bitmap.getWidth() * fit) / 2f, (getHeight() - bitmap.getHeight() * fit) / 2f);
        drawMatrix.postScale(zoom, zoom, focusX, focusY);
        canvas.drawBitmap(bitmap, drawMatrix, paint);
    }

    /**
     * Told of the image's events by the view.
     */
    public interface OnImageEventListener {
    }
}
