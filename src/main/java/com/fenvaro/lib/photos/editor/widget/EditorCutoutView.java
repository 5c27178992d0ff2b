package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.fenvaro.cutout.view.DetailView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import app.edit.ImageSaver;
import cutout.util.CutoutHelper;

/**
 * The cutout screen's mask painter. maskBitmap (ALPHA_8, the size of sourceBitmap) says what of
 * the photo is kept; it starts as the whole image, or as the automatic mask when AI is in use.
 * The eraser (operate mode 1) takes away from it and the repair brush (mode 3) paints it back;
 * in the other modes a finger only moves the photo. Each finished stroke is a history step for
 * undo and redo. Saving writes the kept part of the photo as a PNG into the save-name folder.
 */
public class EditorCutoutView extends DetailView {

    private static final String TAG = "EditorCutoutView";
    /**
     * The longest side a loaded photo is scaled down to.
     */
    private static final int MAX_SIZE = 2048;

    /**
     * One finished stroke, in image pixels.
     */
    public static final class Stroke {
        public final Path path;
        public final float width;
        public final int gradientWidth;
        public final boolean erase;

        public Stroke(Path path, float width, int gradientWidth, boolean erase) {
            this.path = path;
            this.width = width;
            this.gradientWidth = gradientWidth;
            this.erase = erase;
        }
    }

    public Bitmap sourceBitmap;
    public Bitmap maskBitmap;
    public Bitmap aiMaskBitmap;
    public Bitmap resultBitmap;
    /**
     * The kept part of the photo as shown; null until a photo is loaded.
     */
    public Bitmap displayBitmap;
    /**
     * Tiled behind the photo when set.
     */
    public BitmapDrawable backgroundDrawable;

    public boolean loaded;
    public boolean edited;
    /**
     * True makes the next draw rebuild the mask from its starting state and the finished strokes.
     */
    public boolean firstDraw = true;
    /**
     * The number of strokes in effect (the size of undoPaths).
     */
    public int historyIndex;
    /**
     * The repair and the eraser stroke in progress.
     */
    public final Path drawPath = new Path();
    public final Path erasePath = new Path();
    public final ArrayList<Stroke> undoPaths = new ArrayList<>();
    public final ArrayList<Stroke> redoPaths = new ArrayList<>();

    /**
     * 0 while no save runs, 1 while a SaveTask runs.
     */
    public int saveState;
    public int saveType;
    public String saveName;
    public int shapeTitlePosition;
    public int shapePosition;
    /**
     * Path and background (true for white) of the last finished save.
     */
    public String savedPath;
    public boolean savedOnWhite;

    private boolean save;
    private boolean useAi;
    private boolean drawMode = true;
    private int operateMode;
    private float paintSize = 25f;
    private float pointOffset;
    private int gradientWidth;
    private boolean showPoint;
    private boolean drawing;
    private float pointX = -1f;
    private float pointY = -1f;
    private boolean panSeeded;
    private float panX;
    private float panY;

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix inverse = new Matrix();
    private final float[] touch = new float[2];
    private final Handler handler = new Handler(Looper.getMainLooper());

    public EditorCutoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadePaint.setAlpha(70);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setColor(Color.BLACK);
        pointPaint.setStyle(Paint.Style.STROKE);
        pointPaint.setStrokeWidth(3f);
        pointPaint.setColor(Color.WHITE);
    }

    /**
     * Loads a copy of the photo (scaled down to MAX_SIZE) with a fresh mask and an empty history;
     * null leaves the view empty.
     */
    public void setBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        float ratio = Math.min(1f, MAX_SIZE / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
        int w = Math.max(1, Math.round(bitmap.getWidth() * ratio));
        int h = Math.max(1, Math.round(bitmap.getHeight() * ratio));
        sourceBitmap = Bitmap.createScaledBitmap(bitmap, w, h, true).copy(Bitmap.Config.ARGB_8888, false);
        maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ALPHA_8);
        displayBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        undoPaths.clear();
        redoPaths.clear();
        historyIndex = 0;
        edited = false;
        firstDraw = true;
        loaded = true;
        fitImage(w, h);
        invalidate();
    }

    /**
     * The automatic mask to start from; null makes one from the photo with CutoutHelper.
     */
    public void setCutoutParameter(Bitmap mask) {
        aiMaskBitmap = mask != null ? mask : CutoutHelper.createMask(sourceBitmap);
        firstDraw = true;
        invalidate();
    }

    /**
     * Whether the mask starts from the automatic mask (when there is one) instead of the whole
     * image; the mask is rebuilt on the next draw.
     */
    public void setUseAi(boolean useAi) {
        this.useAi = useAi;
        firstDraw = true;
        invalidate();
    }

    public void setSaveType(int saveType) {
        this.saveType = saveType;
    }

    public void setSaveName(String saveName) {
        this.saveName = saveName;
    }

    /**
     * The brush diameter in view pixels.
     */
    public void setPaintSize(float paintSize) {
        this.paintSize = paintSize;
    }

    /**
     * True lets a finger paint in the eraser and repair modes; false leaves it to move the photo.
     */
    public void setDrawMode(boolean drawMode) {
        this.drawMode = drawMode;
    }

    /**
     * 0 shut, 1 eraser, 2 shape, 3 repair.
     */
    public void setOperateMode(int operateMode) {
        this.operateMode = operateMode;
    }

    /**
     * The brush point's vertical distance from the finger in view pixels (negative is above), so
     * the finger does not hide it.
     */
    public void setOffset(float offset) {
        this.pointOffset = offset;
    }

    /**
     * The width in view pixels of the brush's soft edge; 0 is a hard edge.
     */
    public void setGradientWidth(int gradientWidth) {
        this.gradientWidth = gradientWidth;
    }

    /**
     * Shows the brush outline (at the last brush point, or the view's centre).
     */
    public void setShowPoint(boolean showPoint) {
        this.showPoint = showPoint;
        invalidate();
    }

    public void setShapeTitlePosition(int shapeTitlePosition) {
        this.shapeTitlePosition = shapeTitlePosition;
    }

    public void setShapePosition(int shapePosition) {
        this.shapePosition = shapePosition;
    }

    /**
     * Marks that a save was asked for; finishSave clears it.
     */
    public void setSave(boolean save) {
        this.save = save;
    }

    /**
     * Ends a save: the path (null when nothing was written) and the background shown are kept.
     */
    public void finishSave(String path, boolean whiteBackground) {
        save = false;
        saveState = 0;
        savedPath = path;
        savedOnWhite = whiteBackground;
    }

    /**
     * Takes back the last stroke; returns the history state (see onHistoryChanged).
     */
    public int undo() {
        if (!undoPaths.isEmpty()) {
            redoPaths.add(undoPaths.remove(undoPaths.size() - 1));
            historyIndex = undoPaths.size();
            firstDraw = true;
            invalidate();
        }
        return historyState();
    }

    /**
     * Does the last undone stroke again; returns the history state.
     */
    public int redo() {
        if (!redoPaths.isEmpty()) {
            Stroke stroke = redoPaths.remove(redoPaths.size() - 1);
            undoPaths.add(stroke);
            historyIndex = undoPaths.size();
            if (maskBitmap != null) {
                applyStroke(new Canvas(maskBitmap), stroke);
                updateDisplay();
            }
        }
        return historyState();
    }

    private int historyState() {
        boolean canUndo = !undoPaths.isEmpty();
        boolean canRedo = !redoPaths.isEmpty();
        if (canUndo && canRedo) {
            return 0;
        } else if (canRedo) {
            return 1;
        } else if (canUndo) {
            return 2;
        }
        return 3;
    }

    /**
     * The mask from its starting state with every stroke in effect drawn again.
     */
    private void rebuildMask() {
        if (maskBitmap == null) {
            return;
        }
        if (useAi && aiMaskBitmap != null && !aiMaskBitmap.isRecycled()) {
            maskBitmap.eraseColor(Color.TRANSPARENT);
            new Canvas(maskBitmap).drawBitmap(aiMaskBitmap, null,
                    new android.graphics.Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight()), null);
        } else {
            maskBitmap.eraseColor(Color.BLACK);
        }
        Canvas canvas = new Canvas(maskBitmap);
        for (Stroke stroke : undoPaths) {
            applyStroke(canvas, stroke);
        }
        updateDisplay();
    }

    private void applyStroke(Canvas canvas, Stroke stroke) {
        strokePaint.setStrokeWidth(stroke.width);
        strokePaint.setMaskFilter(stroke.gradientWidth > 0
                ? new BlurMaskFilter(stroke.gradientWidth, BlurMaskFilter.Blur.NORMAL) : null);
        strokePaint.setXfermode(stroke.erase ? new PorterDuffXfermode(PorterDuff.Mode.DST_OUT) : null);
        canvas.drawPath(stroke.path, strokePaint);
        strokePaint.setXfermode(null);
        strokePaint.setMaskFilter(null);
    }

    /**
     * displayBitmap = the photo where the mask keeps it.
     */
    private void updateDisplay() {
        if (displayBitmap == null || sourceBitmap == null || maskBitmap == null) {
            return;
        }
        displayBitmap.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(displayBitmap);
        canvas.drawBitmap(maskBitmap, 0f, 0f, null);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(sourceBitmap, 0f, 0f, paint);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!loaded || sourceBitmap == null || sourceBitmap.isRecycled()) {
            return;
        }
        if (firstDraw) {
            firstDraw = false;
            rebuildMask();
        }
        if (backgroundDrawable != null) {
            backgroundDrawable.setBounds(0, 0, getWidth(), getHeight());
            backgroundDrawable.draw(canvas);
        }
        // The whole photo faintly, so the parts taken away can be painted back
        if (operateMode == 3) {
            canvas.drawBitmap(sourceBitmap, displayMatrix, shadePaint);
        }
        if (displayBitmap != null && !displayBitmap.isRecycled()) {
            canvas.drawBitmap(displayBitmap, displayMatrix, bitmapPaint);
        }
        // The stroke in progress, in image pixels
        if (drawing) {
            canvas.save();
            canvas.concat(displayMatrix);
            float scale = bitmapWidth > 0 ? imageWidth / bitmapWidth : 1f;
            Paint preview = new Paint(strokePaint);
            preview.setStrokeWidth(paintSize * scale);
            preview.setColor(operateMode == 1 ? 0x88FF0000 : 0x8800FF00);
            canvas.drawPath(operateMode == 1 ? erasePath : drawPath, preview);
            canvas.restore();
        }
        if (showPoint || drawing) {
            float x = pointX >= 0f ? pointX : getWidth() / 2f;
            float y = pointY >= 0f ? pointY : getHeight() / 2f;
            canvas.drawCircle(x, y, paintSize / 2f, pointPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!loaded || sourceBitmap == null) {
            return false;
        }
        if (handleTransform(event)) {
            panSeeded = false;
            // A second finger ends the stroke without keeping it
            if (drawing) {
                drawing = false;
                drawPath.reset();
                erasePath.reset();
            }
            return true;
        }
        boolean paints = drawMode && (operateMode == 1 || operateMode == 3);
        if (!paints) {
            // One finger moves the photo
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_MOVE && panSeeded) {
                offsetX += event.getX() - panX;
                offsetY += event.getY() - panY;
                updateDrawMatrix();
                invalidate();
            }
            panSeeded = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
            panX = event.getX();
            panY = event.getY();
            return true;
        }
        Path path = operateMode == 1 ? erasePath : drawPath;
        pointX = event.getX();
        pointY = event.getY() + pointOffset;
        displayMatrix.invert(inverse);
        touch[0] = pointX;
        touch[1] = pointY;
        inverse.mapPoints(touch);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                path.reset();
                path.moveTo(touch[0], touch[1]);
                drawing = true;
                if (listener != null) {
                    listener.onDrawStarted();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    path.lineTo(touch[0], touch[1]);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (drawing) {
                    path.lineTo(touch[0], touch[1]);
                    finishStroke(path);
                }
                pointX = -1f;
                pointY = -1f;
                break;
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                path.reset();
                break;
        }
        invalidate();
        return true;
    }

    private void finishStroke(Path path) {
        drawing = false;
        float scale = bitmapWidth > 0 ? imageWidth / bitmapWidth : 1f;
        Stroke stroke = new Stroke(new Path(path), paintSize * scale, Math.round(gradientWidth * scale), operateMode == 1);
        path.reset();
        undoPaths.add(stroke);
        redoPaths.clear();
        historyIndex = undoPaths.size();
        edited = true;
        if (maskBitmap != null) {
            applyStroke(new Canvas(maskBitmap), stroke);
            updateDisplay();
        }
        if (listener != null) {
            listener.onDrawFinished();
            listener.onHistoryChanged(historyState());
        }
    }

    /**
     * Writes the kept part of the photo (full size, transparent elsewhere) as a PNG into the
     * save-name folder of the pictures dir, then on the main thread hands the path (null when
     * writing failed) to applyCutout and reports onCutoutSaveFinished.
     */
    public class SaveTask {

        public void execute() {
            saveState = 1;
            final Bitmap display = displayBitmap != null && !displayBitmap.isRecycled()
                    ? displayBitmap.copy(Bitmap.Config.ARGB_8888, false) : null;
            final Context context = getContext();
            new Thread(() -> {
                String path = null;
                if (display != null && !display.isRecycled()) {
                    Bitmap result = display;
                    resultBitmap = result;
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
                }
                final String resultPath = path;
                handler.post(() -> {
                    saveState = 0;
                    if (listener != null) {
                        listener.applyCutout(resultPath);
                        listener.onCutoutSaveFinished(resultPath != null);
                    }
                });
            }).start();
        }
    }
}
