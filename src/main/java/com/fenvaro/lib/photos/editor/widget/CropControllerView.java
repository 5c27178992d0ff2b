package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.editor.contract.CropStateListener;
import app.editor.contract.TouchHandler;
import app.editor.layer.SingleImageLayer;
import crop.ImageTransformer;
import cropbox.CropWindow;
import cropbox.Texture;

/**
 * The crop frame drawn over the image while the crop panel is open. A corner drag resizes the
 * frame, an edge drag too when the ratio is free, and a drag inside moves it; the frame's rules
 * (inside imageRect, ratio, minimum size) are {@link CropWindow}'s. Straighten, stretch and mirror
 * come in through updateTransform and are shown by the image layer.
 */
public class CropControllerView extends View implements CropStateListener {
    /**
     * The frame never covers fewer pixels of the saved image than this on either side.
     */
    private static final int MIN_OUTPUT_PX = 64;

    /**
     * The image's rect in this view's coordinates; the host fills it, then calls
     * refreshCropWindow.
     */
    public final RectF imageRect = new RectF();
    /**
     * The frame of the last crop that was applied; empty until one is.
     */
    public final RectF lastCropBounds = new RectF();
    public final CropWindow cropWindow;
    public boolean active = false;
    public ImageTransformer transformer;
    public TouchHandler touchHandler;

    private final float handleRadius;
    private final float handleMinSize;
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int saveImageSize = 0;
    private int dragEdges = 0;
    private boolean moving = false;
    private float lastX;
    private float lastY;

    public CropControllerView(Context context) {
        this(context, null);
    }

    public CropControllerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 24 * density;
        handleMinSize = 2 * handleRadius;
        cropWindow = new CropWindow(handleMinSize);
        dimPaint.setColor(Color.argb(128, 0, 0, 0));
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(density);
        gridPaint.setColor(Color.argb(128, 255, 255, 255));
        gridPaint.setStrokeWidth(density / 2f);
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setStrokeWidth(3 * density);
    }

    /**
     * The image layer that previews the transform.
     */
    public void setOnCropParamsChangeListener(TouchHandler handler) {
        this.touchHandler = handler;
    }

    /**
     * The image's place, the editor view's bounds in the parent both views share. The frame and
     * the transform work from the image's top-left (imageRect at 0, 0), so this view moves onto
     * the image; an open frame is fitted again when the image's size changes.
     */
    public void setImageBounds(int left, int top, int right, int bottom) {
        setTranslationX(left);
        setTranslationY(top);
        if (imageRect.width() != right - left || imageRect.height() != bottom - top) {
            imageRect.set(0, 0, right - left, bottom - top);
            if (active) {
                setCropRatio(cropWindow.ratio);
            }
        }
    }

    public RectF getLastCropRect() {
        return lastCropBounds;
    }

    public RectF getCropRectF() {
        return cropWindow.bounds;
    }

    public Texture getCropRatio() {
        return cropWindow.ratio;
    }

    /**
     * The long side of the saved image in pixels; with it the frame's minimum covers
     * MIN_OUTPUT_PX saved pixels.
     */
    public void setSaveImageSize(int size) {
        saveImageSize = size;
        updateMinSize();
    }

    /**
     * Takes the ratio and fits the frame to it inside the image.
     */
    public void setCropRatio(Texture ratio) {
        updateMinSize();
        cropWindow.setRatio(ratio, imageRect);
        invalidate();
    }

    /**
     * Fits the frame to imageRect with the current ratio and shows it.
     */
    public void refreshCropWindow() {
        setCropRatio(cropWindow.ratio);
        active = true;
        setVisibility(VISIBLE);
    }

    @Override
    public void setCropState(boolean state) {
        active = state;
        invalidate();
    }

    public void updateTransform(ImageTransformer transformer) {
        this.transformer = transformer;
        if (touchHandler instanceof SingleImageLayer) {
            ((SingleImageLayer) touchHandler).applyCropTransform(transformer);
        }
        invalidate();
    }

    private void updateMinSize() {
        float longSide = Math.max(imageRect.width(), imageRect.height());
        float outputMin = saveImageSize > 0 ? longSide * MIN_OUTPUT_PX / saveImageSize : 0f;
        cropWindow.minSize = Math.max(handleMinSize, outputMin);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!active) {
            return;
        }
        RectF frame = cropWindow.bounds;
        canvas.drawRect(0, 0, getWidth(), frame.top, dimPaint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), dimPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, dimPaint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, dimPaint);
        for (int i = 1; i < 3; i++) {
            float x = frame.left + frame.width() * i / 3f;
            float y = frame.top + frame.height() * i / 3f;
            canvas.drawLine(x, frame.top, x, frame.bottom, gridPaint);
            canvas.drawLine(frame.left, y, frame.right, y, gridPaint);
        }
        canvas.drawRect(frame, framePaint);
        float arm = handleRadius / 2f;
        float[] xs = {frame.left, frame.right};
        float[] ys = {frame.top, frame.bottom};
        for (float x : xs) {
            for (float y : ys) {
                float dx = x == frame.left ? arm : -arm;
                float dy = y == frame.top ? arm : -arm;
                canvas.drawLine(x, y, x + dx, y, cornerPaint);
                canvas.drawLine(x, y, x, y + dy, cornerPaint);
            }
        }
    }

    /**
     * The edges a touch at x, y grabs: a corner first, then an edge (free ratio only), else none.
     */
    private int edgesAt(float x, float y) {
        RectF frame = cropWindow.bounds;
        int horizontal = 0;
        int vertical = 0;
        if (Math.abs(x - frame.left) <= handleRadius) {
            horizontal = CropWindow.LEFT;
        } else if (Math.abs(x - frame.right) <= handleRadius) {
            horizontal = CropWindow.RIGHT;
        }
        if (Math.abs(y - frame.top) <= handleRadius) {
            vertical = CropWindow.TOP;
        } else if (Math.abs(y - frame.bottom) <= handleRadius) {
            vertical = CropWindow.BOTTOM;
        }
        if (horizontal != 0 && vertical != 0) {
            return horizontal | vertical;
        }
        if (cropWindow.ratio.aspect(imageRect) > 0) {
            return 0;
        }
        if (horizontal != 0 && y > frame.top && y < frame.bottom) {
            return horizontal;
        }
        if (vertical != 0 && x > frame.left && x < frame.right) {
            return vertical;
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!active) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragEdges = edgesAt(x, y);
                moving = dragEdges == 0 && cropWindow.bounds.contains(x, y);
                lastX = x;
                lastY = y;
                return dragEdges != 0 || moving;
            case MotionEvent.ACTION_MOVE:
                if (dragEdges != 0) {
                    cropWindow.drag(dragEdges, x, y, imageRect);
                } else if (moving) {
                    cropWindow.moveBy(x - lastX, y - lastY, imageRect);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragEdges = 0;
                moving = false;
                return true;
            default:
                return true;
        }
    }
}
