package com.fenvaro.cutout.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.io.OutputStream;

import app.edit.ImageSaver;
import cutout.model.ShapeInfo;

/**
 * The cutout screen's shape mode: the photo fitted in the view with a shape laid over it; outside
 * the shape the photo is dimmed. One finger moves the shape, two fingers scale it. Saving cuts
 * the photo inside the shape, cropped to the shape's bounds, into a PNG in the save-name folder.
 */
public class ShapeView extends View {

    private static final String TAG = "ShapeView";

    /**
     * What the shape view tells its screen.
     */
    public interface ShapeViewListener {
        /**
         * The PNG's path (null when it could not be written) and where the shape lay in the photo.
         */
        void applyShapeResult(String result, ShapeInfo resultInfo);

        /**
         * The shape was taken away, so no shape of the list is picked.
         */
        void clearShapeSelection();

        void onShapeSaveFinished();
    }

    /**
     * 0 while no save runs, 1 while a SaveTask runs.
     */
    public int saveState;
    public String saveName;
    private ShapeViewListener listener;
    private Bitmap bitmap;
    /**
     * The shape as given and the shape in the photo's pixels.
     */
    private Path shapePath;
    private final Path imagePath = new Path();
    private final Matrix shapeMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private float lastX;
    private float lastY;
    private float lastSpan;

    public ShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(0x99000000);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(3f);
        outlinePaint.setColor(Color.WHITE);
    }

    public void setShapeViewListener(ShapeViewListener listener) {
        this.listener = listener;
    }

    public void setSaveName(String saveName) {
        this.saveName = saveName;
    }

    /**
     * The photo to cut from (not copied; the screen keeps it alive); a shape already set is
     * placed again in the middle of it.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        fitBitmap();
        placeShape();
        invalidate();
    }

    /**
     * Lays the shape in the middle of the photo, 80% of its shorter side; null takes the shape
     * away and clears the list's selection.
     */
    public void setShapePath(Path path) {
        shapePath = path;
        placeShape();
        if (path == null && listener != null) {
            listener.clearShapeSelection();
        }
        invalidate();
    }

    private void fitBitmap() {
        displayMatrix.reset();
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float fit = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        displayMatrix.setScale(fit, fit);
        displayMatrix.postTranslate((getWidth() - bitmap.getWidth() * fit) / 2f,
                (getHeight() - bitmap.getHeight() * fit) / 2f);
    }

    private void placeShape() {
        shapeMatrix.reset();
        imagePath.reset();
        if (shapePath == null || bitmap == null) {
            return;
        }
        RectF bounds = new RectF();
        shapePath.computeBounds(bounds, true);
        if (bounds.width() <= 0f || bounds.height() <= 0f) {
            return;
        }
        float side = Math.min(bitmap.getWidth(), bitmap.getHeight()) * 0.8f;
        float scale = side / Math.max(bounds.width(), bounds.height());
        shapeMatrix.setTranslate(-bounds.centerX(), -bounds.centerY());
        shapeMatrix.postScale(scale, scale);
        shapeMatrix.postTranslate(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        shapePath.transform(shapeMatrix, imagePath);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitBitmap();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        canvas.drawBitmap(bitmap, displayMatrix, bitmapPaint);
        if (imagePath.isEmpty()) {
            return;
        }
        Path viewPath = new Path();
        imagePath.transform(displayMatrix, viewPath);
        Path outside = new Path();
        outside.addRect(0f, 0f, getWidth(), getHeight(), Path.Direction.CW);
        outside.op(viewPath, Path.Op.DIFFERENCE);
        canvas.drawPath(outside, dimPaint);
        canvas.drawPath(viewPath, outlinePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || shapePath == null) {
            return false;
        }
        float[] scaleValues = new float[9];
        displayMatrix.getValues(scaleValues);
        float toImage = scaleValues[Matrix.MSCALE_X] > 0f ? 1f / scaleValues[Matrix.MSCALE_X] : 1f;
        int action = event.getActionMasked();
        if (event.getPointerCount() >= 2) {
            float fx = (event.getX(0) + event.getX(1)) / 2f;
            float fy = (event.getY(0) + event.getY(1)) / 2f;
            float span = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
            if (action == MotionEvent.ACTION_MOVE && lastSpan > 0f && span > 0f) {
                RectF bounds = new RectF();
                imagePath.computeBounds(bounds, true);
                float factor = span / lastSpan;
                shapeMatrix.postScale(factor, factor, bounds.centerX(), bounds.centerY());
                shapeMatrix.postTranslate((fx - lastX) * toImage, (fy - lastY) * toImage);
            }
            lastX = fx;
            lastY = fy;
            lastSpan = span;
        } else {
            if (action == MotionEvent.ACTION_MOVE && lastSpan == 0f) {
                shapeMatrix.postTranslate((event.getX() - lastX) * toImage, (event.getY() - lastY) * toImage);
            }
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
                lastSpan = 0f;
            }
            lastX = event.getX();
            lastY = event.getY();
        }
        imagePath.reset();
        shapePath.transform(shapeMatrix, imagePath);
        invalidate();
        return true;
    }

    /**
     * Cuts the photo inside the shape, crops it to the shape's bounds within the photo and writes
     * it as a PNG; then on the main thread calls applyShapeResult and onShapeSaveFinished.
     */
    public class SaveTask {

        public void execute() {
            saveState = 1;
            final Bitmap source = bitmap;
            final Path shape = new Path(imagePath);
            final Context context = getContext();
            new Thread(() -> {
                String path = null;
                ShapeInfo info = null;
                RectF bounds = new RectF();
                shape.computeBounds(bounds, true);
                if (source != null && !source.isRecycled()
                        && bounds.intersect(0f, 0f, source.getWidth(), source.getHeight())) {
                    int left = (int) bounds.left;
                    int top = (int) bounds.top;
                    int width = Math.max(1, (int) Math.ceil(bounds.right) - left);
                    int height = Math.max(1, (int) Math.ceil(bounds.bottom) - top);
                    Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(result);
                    canvas.translate(-left, -top);
                    canvas.clipPath(shape);
                    canvas.drawBitmap(source, 0f, 0f, new Paint(Paint.FILTER_BITMAP_FLAG));
                    info = new ShapeInfo(new RectF(left, top, left + width, top + height));
                    ImageSaver saver = new ImageSaver(null);
                    try {
                        String target = saver.buildCutoutPath(System.currentTimeMillis(),
                                saver.getStorageDir(context, Environment.DIRECTORY_PICTURES), saveName,
                                Bitmap.CompressFormat.PNG);
                        try (OutputStream os = new FileOutputStream(target)) {
                            if (result.compress(Bitmap.CompressFormat.PNG, 100, os)) {
                                path = target;
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "save failed: " + e.getMessage());
                    }
                    result.recycle();
                }
                final String resultPath = path;
                final ShapeInfo resultInfo = info;
                handler.post(() -> {
                    saveState = 0;
                    if (listener != null) {
                        listener.applyShapeResult(resultPath, resultInfo);
                        listener.onShapeSaveFinished();
                    }
                });
            }).start();
        }
    }
}
