package com.fenvaro.cutout.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A photo shown fitted and centred in the view, which two fingers pan and zoom. The image of
 * imageWidth x imageHeight pixels is drawn bitmapWidth x bitmapHeight large (the fitted size
 * times currentScale), centred at the centre point moved by offsetX/offsetY; displayMatrix maps
 * image pixels to the view.
 */
public abstract class DetailView extends View {

    /**
     * What the cutout view tells its screen.
     */
    public interface DetailViewListener {
        /**
         * 0 undo and redo, 1 only redo, 2 only undo, 3 neither.
         */
        void onHistoryChanged(int state);

        /**
         * The cut-out PNG's path, or null when it could not be written.
         */
        void applyCutout(String result);

        void onCutoutSaveFinished(boolean success);

        void onDismissed();

        void onDrawStarted();

        void onDrawFinished();
    }

    public DetailViewListener listener;
    public final Context viewContext;
    public final Matrix displayMatrix = new Matrix();
    public int imageWidth;
    public int imageHeight;
    public float initialBitmapWidth;
    public float initialBitmapHeight;
    public float bitmapWidth;
    public float bitmapHeight;
    public float offsetX;
    public float offsetY;
    public float currentScale = 1f;
    private float centerX;
    private float centerY;

    private float lastFocusX;
    private float lastFocusY;
    private float lastSpan;

    public DetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.viewContext = context;
    }

    public void setCutoutViewListener(DetailViewListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the zoom; the drawn size follows the fitted size.
     */
    public void setScale(float scale) {
        currentScale = scale;
        bitmapWidth = initialBitmapWidth * scale;
        bitmapHeight = initialBitmapHeight * scale;
    }

    /**
     * Puts the image's centre at (x, y) of the view, before the pan offsets.
     */
    public void centerAt(int x, int y) {
        centerX = x;
        centerY = y;
    }

    /**
     * Rebuilds displayMatrix from the drawn size, the centre and the pan offsets.
     */
    public void updateDrawMatrix() {
        displayMatrix.reset();
        if (imageWidth <= 0 || imageHeight <= 0) {
            return;
        }
        displayMatrix.setScale(bitmapWidth / imageWidth, bitmapHeight / imageHeight);
        displayMatrix.postTranslate(centerX + offsetX - bitmapWidth / 2f, centerY + offsetY - bitmapHeight / 2f);
    }

    /**
     * Fits an image of the given size into the view at zoom 1, centred, with no pan.
     */
    protected void fitImage(int width, int height) {
        imageWidth = width;
        imageHeight = height;
        if (getWidth() == 0 || getHeight() == 0 || width <= 0 || height <= 0) {
            return;
        }
        float fit = Math.min(getWidth() / (float) width, getHeight() / (float) height);
        initialBitmapWidth = width * fit;
        initialBitmapHeight = height * fit;
        offsetX = 0f;
        offsetY = 0f;
        setScale(1f);
        centerAt(getWidth() / 2, getHeight() / 2);
        updateDrawMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage(imageWidth, imageHeight);
    }

    /**
     * Two-finger pan and zoom (zoom kept between 0.5 and 8); returns false for other events.
     */
    protected boolean handleTransform(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return false;
        }
        float fx = (event.getX(0) + event.getX(1)) / 2f;
        float fy = (event.getY(0) + event.getY(1)) / 2f;
        float span = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_POINTER_DOWN) {
            lastFocusX = fx;
            lastFocusY = fy;
            lastSpan = span;
        } else if (action == MotionEvent.ACTION_MOVE) {
            offsetX += fx - lastFocusX;
            offsetY += fy - lastFocusY;
            if (lastSpan > 0f && span > 0f) {
                setScale(Math.max(0.5f, Math.min(8f, currentScale * span / lastSpan)));
            }
            lastFocusX = fx;
            lastFocusY = fy;
            lastSpan = span;
            updateDrawMatrix();
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (listener != null) {
            listener.onDismissed();
        }
    }
}
