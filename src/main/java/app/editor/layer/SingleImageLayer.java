/*
 * Shows one image scaled into the view bounds through imageMatrix, and over it draws an overlay
 * chosen by operationMode: a focus circle with rings of dots for the lens blur (2), a crosshair
 * and ring for white balance (4), or brush strokes that reveal a filtered preview bitmap (3, 5 and
 * 6, 6 being the mosaic). handleGesture turns touches into a focus point or into strokes, kept
 * both in view coordinates for drawing and in image coordinates for export. Finished strokes go to
 * pathList, with pathList_dup and pos as their undo and redo history. Filter tasks created here
 * report back to onResult, which swaps in the new image and its base and crop bounds. Crop state
 * is rebuilt from the EditHistory and read by updateMatrix, and LayerHandler runs bound updates on
 * the main thread.
 */
package app.editor.layer;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.JsonWriter;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.R;

import app.action.EditorAction;
import app.brush.LoadRequest;
import app.brush.RenderOptions;
import app.common.Defaults;
import app.edit.BatchTask;
import app.edit.DeserializeContext;
import app.edit.EditorCallback;
import app.edit.FilterTask;
import app.edit.FinalBitmapCallback;
import app.edit.TaskCallback;
import app.editor.EditHistory;
import app.editor.EditItem;
import app.editor.EditSession;
import app.editor.ImageSource;
import app.editor.contract.EditorTouchCallback;
import app.editor.contract.EditorView2;
import app.editor.contract.ItemProvider;
import app.editor.contract.LayerStateListener;
import app.editor.contract.OnFilterListener;
import app.editor.contract.Refreshable;
import app.editor.contract.TouchHandler;
import app.filter.FilterParameters;
import app.filter.base.EditorFilterManager;
import app.filter.base.FilterEffect;
import app.shape2.DensityUtils;
import app.layer.document.CropViewBase;
import crop.DrawStroke;
import crop.ImageTransformer;
import app.editor.item.BrushPath;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;

/**
 * Acts as the callback of every FilterTask it creates (task.callback = this), so the image each
 * task produces arrives back in onResult.
 */
public final class SingleImageLayer
        extends BaseLayer<FilterTask, BatchTask<FilterTask>>
        implements TaskCallback, ItemProvider, TouchHandler, LayerStateListener, EditorTouchCallback {

    private static final String TAG = "SingleImageLayer";
    /**
     * What codes for LayerHandler. This file sends only MESSAGE_REFRESH_PREVIEW; the other two are
     * still handled in handleMessage.
     */
    private static final int MESSAGE_UPDATE_SAMPLE = 0;
    private static final int MESSAGE_REFRESH_PREVIEW = 1;
    private static final int MESSAGE_TRACK_CROP_BOUNDS = 2;
    /**
     * The last touch point in image pixels, written by addPathPoint. imageY has no initializer and
     * starts at 0 like any float field.
     */
    public float imageX = 0.0F;
    public float imageY;
    /**
     * Crop transform applied on top of the base scale in updateMatrix once hasChanges() is true.
     * Null means the image is uncropped.
     */
    public ImageTransformer cropOperation;
    public OnFilterListener onFilterListener;
    public FilterParameters balanceOperation;
    public EditorFilterManager filterManager;
    public int maxHeight;
    public int maxWidth;
    public Uri imageUri;
    /**
     * The image being drawn. Every mode draws it first, and draw and handleGesture do nothing
     * while it is null.
     */
    public Bitmap sourceBitmap;
    public BrushPath drawPath;
    public BrushPath lineDataPath;
    public EditItem editItem = null;
    /**
     * Filtered copy of the image that strokes reveal (modes 3, 5 and 6). It may be smaller than
     * the image, as with the pixelated kind 0 preview from applyOperation.
     */
    public Bitmap previewBitmap;
    /**
     * The image's full rectangle in image pixels. onResult and reloadCrop set it from the bitmap's
     * size, and applyCrop sets it from the transformer's crop rect.
     */
    public final RectF mBase = new RectF(Defaults.DEFAULT_RECT);
    public boolean canDraw = true;
    public float focusX = 0.0F;
    public float focusY = 0.0F;
    public int markerColor = Color.WHITE;
    public int crossSize = 20;
    public final Matrix imageMatrix = new Matrix();
    /**
     * Visible part of the image, in mBase coordinates. It equals mBase while nothing is cropped,
     * and onResult relies on that equality to tell a fresh image from a cropped one.
     */
    public final RectF cropBound = new RectF(Defaults.DEFAULT_RECT);
    public final RectF originalCropBound = new RectF(Defaults.DEFAULT_RECT);
    public boolean isCrop = false;
    public VelocityTracker mVelocityTracker = null;
    public final RectF lastCropBound = new RectF(Defaults.DEFAULT_RECT);
    /**
     * False from ACTION_DOWN until ACTION_UP or ACTION_CANCEL. draw shows the brush or focus
     * overlay only while it is false.
     */
    public boolean isIdle = true;
    public float downX = 0.0F;
    public float downY = 0.0F;
    public float focusRadius = 150.0F;
    public boolean isPinching = false;
    /**
     * Multiplier for the blur focus radius set by pinching. handleGesture keeps it between 0.5 and
     * 3.
     */
    public float scaleFactor = 1.0F;
    public float lastPinchSpan = 1.0F;
    public boolean isAnimating = false;
    public int focusProgress = 90;
    public int themeColor = -16776961;
    public boolean showSpinner = false;
    public float animationRadius = 3.0F;
    public int singleWidth = 1920;
    public int singleHeight = 1920;
    /**
     * Strokes that are drawn now. pathList_dup keeps every stroke of the session, and pos is how
     * many of them are visible, so undo and redo rebuild pathList from the first pos entries of
     * pathList_dup.
     */
    public ArrayList<DrawStroke> pathList = new ArrayList<>();
    public ArrayList<DrawStroke> pathList_dup = new ArrayList<>();
    public int pos = 0;
    public float paintSize = 22.0F;
    public float paintRadius = 11.0F;
    public boolean isPreviewHidden = false;
    public boolean isScaleLocked = false;
    public int halfSize = 150;
    public int diameter = 300;
    public Path circlePath = new Path();
    public boolean isOperateMode = false;
    public boolean cropEnabled = false;
    public boolean cropBitmapCreated = false;
    public boolean refreshRequest = false;
    public float viewScale = 1.0F;
    public float gradient = 10.0F;
    /**
     * Only strokes with drawMode 1 are painted, both on screen and in getMosiacBitmap.
     */
    public int drawMode = 1;
    public boolean isEraser = false;
    /**
     * 0 plain image, 2 lens blur focus, 3 and 5 brush reveal, 4 white balance point, 6 mosaic
     * brush. draw and handleGesture branch on it.
     */
    public int operationMode = 0;
    public boolean needsReset = false;
    /**
     * Maps the small mosaic preview onto the view when the preview has not been composited to the
     * image's size (cropEnabled false).
     */
    public Matrix mosaicMatrix = new Matrix();
    public boolean hasFocusCenter = false;
    /**
     * Pixel block size for the kind 0 mosaic: the image is shrunk by this factor and then
     * stretched back up.
     */
    public float sampleDivisor = 32.0F;
    public int focusStyle = 0;
    /**
     * Copies of the current session's filter layers, edited by recordAdjustment and stored in a
     * new EditSession when white balance or blur is confirmed.
     */
    public ArrayList<FilterParameters> balancePaths = new ArrayList<>();
    /**
     * The blur or white balance settings at the time enterMode started. Confirming compares
     * balanceOperation with it to decide whether anything changed.
     */
    public FilterParameters lastOperation = new FilterParameters();
    /**
     * Set by applyCrop and restoreCrop. While true, a result with a new size keeps the current
     * cropBound instead of resetting it to the full image.
     */
    public boolean marriedStatus = false;
    public boolean isPreviewDisabled = false;
    public boolean isFirstLoad = true;
    /**
     * Holds the layer only weakly, so a message still queued does not keep a discarded layer
     * alive.
     */
    public LayerHandler layerHandler = new LayerHandler(this);
    public RectF mBound = new RectF();
    public Paint layerPaint;
    public int touchSlop;
    public Paint dotPaint;
    public Paint filterPaint;
    public Paint biasPaint;
    public Paint clearPaint;
    public Paint gradientPaint;
    public Paint ing_gText;
    public Paint ing_mBoundPaint;
    public Paint maskPaint;
    public BrushPath mDrawPath;
    public BrushPath imagePath;
    public EditorView2 editView;
    public EditHistory history;
    public Paint adjustPaint;
    /**
     * The request that loads the image, kept so that it can be cancelled when the editor closes.
     */
    public FilterTask loadTask;
    /**
     * True while the image is a cutout result. The crops made before the cutout are part of that
     * image, so applyHistory does not apply them again.
     */
    public boolean cutoutApplied = false;

    /**
     * Builds every paint once, with sizes taken from dimension resources, so that draw allocates
     * no paints per frame except the per-stroke blur filters. Needs parent.editorConfig for the
     * history; without it, history stays null until enterMode or redoCutout fetch it.
     */
    public SingleImageLayer(Context context, CropViewBase parent) {
        super(context, parent);
        new Matrix();
        new ArrayList<>();
        Matrix scaleMatrix = new Matrix();
        layerPaint = new Paint(1);
        layerPaint.setStrokeCap(Paint.Cap.ROUND);
        layerPaint.setStrokeJoin(Paint.Join.ROUND);
        new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        Resources stri = context.getResources();
        focusRadius = stri.getDimensionPixelOffset(R.dimen.editor_focus_radius_default);
        stri.getDimensionPixelOffset(R.dimen.editor_focus_rect_radius_default);
        animationRadius = stri.getDimensionPixelOffset(R.dimen.editor_focus_animation_circle_radius);
        themeColor = context.getResources().getColor(R.color.editor_theme_color);
        ViewConfiguration stri3 = ViewConfiguration.get(context);
        touchSlop = stri3.getScaledTouchSlop();
        paintSize = stri.getDimensionPixelSize(R.dimen.editor_default_paint_size);
        paintRadius = paintSize / 2.0F;
        dotPaint = new Paint(1);
        dotPaint.setStrokeCap(Paint.Cap.ROUND);
        dotPaint.setStrokeJoin(Paint.Join.ROUND);
        dotPaint.setStyle(Paint.Style.STROKE);
        dotPaint.setColor(Color.WHITE);
        dotPaint.setStrokeWidth(3);
        // A dash pattern of five 20 px entries, with phase 1.
        dotPaint.setPathEffect(new DashPathEffect(new float[]{20, 20, 20, 20, 20}, 1));
        filterPaint = new Paint(1);
        filterPaint.setStrokeCap(Paint.Cap.ROUND);
        filterPaint.setStrokeJoin(Paint.Join.ROUND);
        filterPaint.setStyle(Paint.Style.FILL);
        filterPaint.setColor(Color.WHITE);
        filterPaint.setStrokeWidth(3);
        biasPaint = new Paint(1);
        biasPaint.setStrokeCap(Paint.Cap.ROUND);
        biasPaint.setStrokeJoin(Paint.Join.ROUND);
        biasPaint.setStyle(Paint.Style.FILL);
        biasPaint.setColor(Color.WHITE);
        biasPaint.setStrokeWidth(3);
        gradient = stri.getDimensionPixelSize(R.dimen.editor_gradient_width);

        // Erases whatever it strokes, with soft edges from the blur mask at the gradient width.
        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setAntiAlias(true);
        clearPaint.setDither(true);
        clearPaint.setStrokeWidth(paintSize);
        clearPaint.setFilterBitmap(false);
        clearPaint.setStyle(Paint.Style.STROKE);
        clearPaint.setStrokeJoin(Paint.Join.ROUND);
        clearPaint.setStrokeCap(Paint.Cap.ROUND);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        BlurMaskFilter stri5_cpt = new BlurMaskFilter(gradient, BlurMaskFilter.Blur.NORMAL);
        clearPaint.setMaskFilter(stri5_cpt);
        gradientPaint = new Paint(1);
        gradientPaint.setStrokeCap(Paint.Cap.ROUND);
        gradientPaint.setStrokeJoin(Paint.Join.ROUND);
        gradientPaint.setStyle(Paint.Style.STROKE);
        gradientPaint.setStrokeWidth(paintSize);
        BlurMaskFilter stri6 = new BlurMaskFilter(gradient, BlurMaskFilter.Blur.NORMAL);
        gradientPaint.setMaskFilter(stri6);
        ing_gText = new Paint();
        ing_gText.setAntiAlias(true);
        ing_gText.setColor(stri.getColor(R.color.editor_point_color));
        ing_gText.setStrokeCap(Paint.Cap.ROUND);
        ing_gText.setStrokeJoin(Paint.Join.ROUND);
        ing_gText.setStyle(Paint.Style.STROKE);
        int size = stri.getDimensionPixelSize(R.dimen.editor_point_width);
        ing_gText.setStrokeWidth(size);
        // Flags 5 combine ANTI_ALIAS_FLAG (1) and DITHER_FLAG (4).
        ing_mBoundPaint = new Paint(5);
        ing_mBoundPaint.setAntiAlias(true);
        ing_mBoundPaint.setColor(themeColor);
        ing_mBoundPaint.setStrokeCap(Paint.Cap.ROUND);
        ing_mBoundPaint.setStrokeJoin(Paint.Join.ROUND);
        ing_mBoundPaint.setStyle(Paint.Style.STROKE);
        ing_mBoundPaint.setStrokeWidth(5);
        // SRC_IN keeps source pixels only where the destination already has alpha, so the preview
        // shows through the strokes painted into the saved layer and nowhere else.
        maskPaint = new Paint(1);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        mDrawPath = new BrushPath("single_data_path");
        imagePath = new BrushPath("single_data_path");
        // The 50 dp half size gives a 100 dp diameter for circlePath.
        halfSize = DensityUtils.dpToPx(context, 50.0F);
        diameter = halfSize * 2;
        Drawable drawable = new ShapeDrawable(new RectShape());
        drawable.setBounds(0, 0, diameter, diameter);
        scaleMatrix.setScale(1.0F, 1.0F);
        circlePath.addCircle(halfSize, halfSize, halfSize, Path.Direction.CW);
        // The parent's editor view supplies the history; onResult and reloadCrop read history
        // bitmaps from it.
        editView = parent.editorConfig;
        if (editView != null) {
            history = editView.getHistory();
        }
        // SRC_IN like maskPaint, but with bitmap filtering off, so a scaled-up mosaic preview
        // keeps hard pixel blocks.
        adjustPaint = new Paint(1);
        adjustPaint.setFilterBitmap(false);
        PorterDuffXfermode srcInMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        adjustPaint.setXfermode(srcInMode);
    }

    /**
     * Steps back one stroke: pos drops by one (never below 0) and pathList becomes the first pos
     * strokes of pathList_dup. For example, with 5 strokes and pos 3, pathList ends up holding
     * strokes 0 and 1. pathList_dup keeps all 5, so redo can bring them back. Returns the new
     * getHistoryState and asks for a redraw.
     */
    public int undo() {
        pos--;
        if (pos <= 0) {
            pos = 0;
        }
        pathList.clear();
        for (int i = 0; i < pos; i++) {
            pathList.add(pathList_dup.get(i));
        }
        reset();
        return getHistoryState();
    }

    /**
     * Steps forward one stroke, capped at pathList_dup.size(), and rebuilds pathList the same way
     * undo does. At the cap nothing new appears, and the state reported is 2.
     */
    public int redo() {
        pos++;
        if (pos >= pathList_dup.size()) {
            pos = pathList_dup.size();
        }
        pathList.clear();
        for (int i = 0; i < pos; i++) {
            pathList.add(pathList_dup.get(i));
        }
        reset();
        return getHistoryState();
    }

    /**
     * needGL false starts a mosaic session: this layer draws the strokes (mode 6) from an empty
     * history and a fresh pixelated preview. true hands the image back to the filter pipeline
     * (mode 0) and keeps the strokes for the edit the panel records.
     */
    @Override
    public void setNeedGL(boolean needGL) {
        if (needGL) {
            operationMode = 0;
            hasFocusCenter = false;
        } else {
            // Starting a session: the strokes, history and preview of any earlier session are
            // dropped first. clear and clearCropBitmap both set mode 0, which is why mode 6 is
            // assigned after them.
            clear(false);
            clearCropBitmap();
            isPreviewHidden = false;
            operationMode = 6;
        }
        reset();
    }

    /**
     * The next strokes are painted with this width. While the slider is dragged the brush circle
     * is shown at the middle of the image.
     */
    @Override
    public void applyBrushSize(float size, boolean finished) {
        setPaintSize(size);
        // hasFocusCenter keeps the brush circle drawn in mode 6 while no finger is down.
        hasFocusCenter = !finished;
        if (hasFocusCenter) {
            focusX = mBound.centerX();
            focusY = mBound.centerY();
        }
        reset();
    }

    /** The strokes show what the request makes of the image (see applyOperation). */
    @Override
    public void applyMosaicPath(LoadRequest request) {
        applyOperation(6, request);
    }

    /** The next strokes erase the mosaic painted before them. */
    @Override
    public void setEraseMode(boolean erase) {
        isEraser = erase;
    }

    /** show false draws the image without the mosaic, to compare; alpha is not used here. */
    @Override
    public void showComparison(boolean show, float alpha) {
        isPreviewHidden = !show;
        reset();
    }

    /** The strokes shown, as a copy: a new session empties pathList itself. */
    @Override
    public List<DrawStroke> getMosaicPointPaths() {
        return new ArrayList<>(pathList);
    }

    /** This layer paints no neon strokes. */
    @Override
    public List<DrawStroke> getNeonPoints() {
        return Collections.emptyList();
    }

    /** This layer paints no blur strokes. */
    @Override
    public List<DrawStroke> getBlurPoints() {
        return Collections.emptyList();
    }

    /**
     * A copy of the image with the preview painted through the strokes shown, at the image's
     * size: the strokes' image paths widened by their viewScale, erasers cleared. The image
     * itself when there is nothing to paint.
     */
    @Override
    public Bitmap getMosiacBitmap() {
        Bitmap source = sourceBitmap;
        Bitmap preview = previewBitmap;
        if (source == null || source.isRecycled() || pathList.isEmpty()
                || preview == null || preview.isRecycled()) {
            return source;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        // The mask starts transparent. Strokes add alpha where the preview should show, and eraser
        // strokes clear that alpha again, in list order.
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas maskCanvas = new Canvas(mask);
        Paint strokePaint = new Paint(gradientPaint);
        for (DrawStroke stroke : pathList) {
            // Strokes of any other draw mode are not painted on screen either (see
            // drawLayerPaths), so they are left out here too.
            if (stroke.getDrawMode() != 1) {
                continue;
            }
            // Stroke width and blur were taken in view pixels, and viewScale converts them to
            // image pixels. For example, an image 1920 px wide shown 960 px wide gives viewScale
            // 2, so a 22 px brush becomes 44 px.
            float scale = stroke.getViewScale();
            strokePaint.setXfermode(stroke.isEraser() ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
            strokePaint.setStrokeWidth(stroke.getSize() * scale);
            strokePaint.setMaskFilter(stroke.getGradientWidth() > 0
                    ? new BlurMaskFilter(stroke.getGradientWidth() * scale, BlurMaskFilter.Blur.NORMAL) : null);
            // The image-space path, built by addPathPoint, lines up with the image's own pixels,
            // unlike the view path drawn on screen.
            maskCanvas.drawPath(stroke.getLineImagePath(), strokePaint);
        }
        // The preview is pixelated small or taken at any size: it is stretched over the image
        // as applyOperation does, without filtering, so the blocks keep hard edges.
        Matrix previewMatrix = new Matrix();
        // Cover scale for the preview. For example, a 60x34 preview over a 1920x1080 image gives
        // max(32, 31.76) = 32.
        float scale = Math.max(width * 1.0F / preview.getWidth(), height * 1.0F / preview.getHeight());
        previewMatrix.setScale(scale, scale);
        maskCanvas.drawBitmap(preview, previewMatrix, maskPaint);
        // A mutable copy, so sourceBitmap itself is left as it was. The mask holds preview pixels
        // only inside the strokes, so drawing it over the copy changes just those areas.
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawBitmap(mask, 0, 0, null);
        mask.recycle();
        return result;
    }

    /**
     * Ends the mosaic session without keeping its strokes (cancel or leaving the panel; the panel
     * then shows the image again from its edits): no strokes, no preview, mode 0.
     */
    @Override
    public void commit() {
        clear(false);
        clearCropBitmap();
        hasFocusCenter = false;
        reset();
    }

    /**
     * Empties the strokes, their history and the in-progress path, and returns to mode 0 with the
     * eraser off and the layer idle. Both branches do the same work; the first also runs while a
     * touch is in progress. c2 decides whether to invalidate now. The result is getHistoryState,
     * which is 3 right after clearing.
     */
    public int clear(boolean c2) {
        if (!isIdle) {
            pos = 0;
            if (pathList != null) {
                pathList.clear();
            }
            mDrawPath.reset();
            pathList_dup.clear();
            isIdle = true;
            isEraser = false;
            operationMode = 0;
        } else if (pathList != null && pathList.size() >= 0) {
            pos = 0;
            isEraser = false;
            pathList.clear();
            mDrawPath.reset();
            pathList_dup.clear();
            isIdle = true;
            operationMode = 0;
        }
        if (c2) {
            reset();
        }
        return getHistoryState();
    }

    public Bitmap getCropBitmap() {
        // No crop (cropBound still equals mBase): the image itself is returned and no bitmap is
        // created.
        if (cropBound.equals(mBase)) {
            cropBitmapCreated = false;
            return sourceBitmap;
        }
        if (sourceBitmap.isRecycled()) {
            cropBitmapCreated = false;
            return sourceBitmap;
        }
        int viewWidth;
        try {
            viewWidth = (int) cropBound.width();
            // The width is capped at the image's width; the crop origin and height are used as
            // they stand.
            if (viewWidth > sourceBitmap.getWidth()) {
                viewWidth = sourceBitmap.getWidth();
            }
            int viewHeight = (int) cropBound.height();
            cropBitmapCreated = true;
            if (viewWidth > 0 && viewHeight > 0) {
                // createBitmap makes a separate bitmap for the crop region.
                return Bitmap.createBitmap(sourceBitmap, (int) cropBound.left, (int) cropBound.top, viewWidth, viewHeight);
            }
            return sourceBitmap;
        } catch (OutOfMemoryError e) {
            cropBitmapCreated = false;
            Log.e(TAG, "getCropBitmap =" + e.getMessage());
        }
        return sourceBitmap;
    }

    @Override
    public List<FilterTask> createItems(List<FilterParameters> operations, RenderOptions options) {
        FilterTask task = new FilterTask(DeserializeContext.Preview, 2);
        task.imageUri = imageUri;
        task.setPresets(operations);
        task.flipped = options.flipped;
        task.callback = this;
        task.locked = true;
        return Collections.singletonList(task);
    }

    @Override
    public boolean applyTransform(float width, float height, Matrix matrix, boolean animated) {
        // The new view size becomes mBound only when no crop is active, so the view rect set by
        // applyCrop is not overwritten. The matrix is rebuilt only once an image exists. It
        // returns canDraw, which getFirstRequest has cleared.
        super.applyTransform(width, height, matrix, animated);
        float sw = width - 0;
        float sh = height - 0;
        if (!isCrop) {
            mBound.set(0, 0, sw, sh);
            if (sourceBitmap != null) {
                updateMatrix(animated);
            }
        }
        return canDraw;
    }

    @Override
    public FilterTask getFirstRequest() {
        canDraw = false;
        FilterTask task = new FilterTask(DeserializeContext.Preview, 1);
        task.imageUri = imageUri;
        if (history != null) {
            if ((history.getTrailingItems()).size() > 0) {
                task.setInputs(history.getTrailingItems());
            } else {
                task.setInputs(new ArrayList<>());
            }
        }
        task.callback = this;
        loadTask = task;
        return task;
    }

    @Override
    public int getType() {
        return 2;
    }

    /**
     * 0: undo and redo available, 1: nothing to undo, 2: nothing to redo, 3: no strokes.
     */
    public int getHistoryState() {
        // The checks run in order, so an empty history gives 3 whatever pos is. For example, with
        // 4 strokes, pos 4 gives 2, pos 0 gives 1, and pos 2 gives 0.
        int pSize = pathList_dup.size();
        if (pSize == 0) {
            return 3;
        }
        if (pos == pSize) {
            return 2;
        }
        if (pos == 0) {
            return 1;
        }
        return 0;
    }

    @Override
    public List<EditItem> getItems() {
        // Holds null until the first result arrives; singletonList accepts null.
        return Collections.singletonList(editItem);
    }

    @Override
    public void onProgress() {
    }

    @Override
    public void onResult(Object result) {
        EditItem paramEditItem = (EditItem) result;
        if (isScaleLocked) {
            return;
        }
        editItem = paramEditItem;
        Bitmap localBitmap = paramEditItem.bitmap;
        if (localBitmap != null) {
            sourceBitmap = localBitmap;
            int width = localBitmap.getWidth();
            int height = localBitmap.getHeight();
            // For example, with mBase and cropBound both at their default, a first 1200x800 result
            // takes the else branch and both become (0, 0, 1200, 800).
            if ((mBase.width() != width) || (mBase.height() != height)) {
                // A crop is active. Unless marriedStatus is set, the crop widens to the whole new
                // image. mBase is left alone in this branch.
                if (!cropBound.equals(mBase)) {
                    if (!marriedStatus) {
                        cropBound.set(0, 0, width, height);
                    }
                } else {
                    mBase.set(0, 0, width, height);
                    cropBound.set(mBase);
                }
                // The bounds are reported through the handler, that is, after this call returns.
                if (layerHandler != null) {
                    layerHandler.sendEmptyMessage(MESSAGE_REFRESH_PREVIEW);
                }
            } else if (paramEditItem.stale && layerHandler != null) {
                layerHandler.sendEmptyMessage(MESSAGE_REFRESH_PREVIEW);
            }
            // marriedStatus applies to one result only.
            marriedStatus = false;
            Bitmap bitmap = sourceBitmap;
            EditorView2 editImpl = editView;
            if ((editImpl != null) && (bitmap != null)) {
                EditHistory editHistoryImpl = editImpl.getHistory();
                if (editHistoryImpl != null) {
                    try {
                        // Only the first result is copied into the history, with a crop rect
                        // covering it. reloadCrop falls back to that copy when the item's bitmap
                        // is gone.
                        if (editHistoryImpl.previewBitmap == null) {
                            editHistoryImpl.previewBitmap = bitmap.copy(bitmap.getConfig(), true);
                            editHistoryImpl.cropRect.set(0.0f, 0.0f, bitmap.getWidth(), bitmap.getHeight());
                        }
                    } catch (OutOfMemoryError e) {
                        Log.e("HistorySteps", "OutOfMemoryError =" + e.getMessage());
                    }
                }
            }
            // refreshRequest asks for the matrix to be rebuilt from the new bounds once a result
            // arrives.
            if (refreshRequest) {
                refreshRequest = false;
                updateMatrix(false);
            }
            if (needsReset) {
                int i = operationMode;
                // Stroke modes drop their strokes and preview, which were drawn against the
                // previous image. This also sets mode 0.
                if ((i == 3) || (i == 5) || (i == 6)) {
                    clear(false);
                    clearCropBitmap();
                }
                needsReset = false;
            }
            needsReset = false;
            reset();
        }
        OnFilterListener filterListener = onFilterListener;
        if (filterListener != null) {
            boolean firstLoad = isFirstLoad;
            // onFilterListener must be the editor activity, otherwise this cast throws
            // ClassCastException. The activity is told of the first load (until message 8, sent
            // after 10 ms, has opened the launch's panel: a later result must not take it back).
            PhotoEditorActivity activity = (PhotoEditorActivity) filterListener;
            if (firstLoad) {
                activity.hasPendingTab = true;
            }
            Handler handler = activity.uiHandler;
            if (handler != null) {
                handler.sendEmptyMessageDelayed(8, 10L);
            }
            isFirstLoad = false;
        }
    }

    @Override
    public void handleEvent(MotionEvent event) {
    }

    public void resetCrop() {
        // The crop is marked inactive at once, but cropBound goes back to the whole image only
        // when a bitmapCallback exists to receive it. The false flag is passed to applyRect.
        isCrop = false;
        EditorCallback editorCallback = listener;
        if (editorCallback != null) {
            FinalBitmapCallback bitmapCallback = editorCallback.bitmapCallback;
            if (bitmapCallback != null) {
                cropBound.set(mBase);
                bitmapCallback.applyRect(mBase, cropBound, false);
            }
        }
    }

    @Override
    public List filterItems(List output, boolean isResetCropStr) {
        int type;
        if (isResetCropStr) {
            type = 4;
        } else {
            type = 3;
        }
        FilterTask task = new FilterTask(DeserializeContext.Preview, type);
        task.imageUri = imageUri;
        task.setInputs(output);
        task.flipped = true;
        task.locked = true;
        if (!isResetCropStr) {
            task.setBitmap(sourceBitmap, needsReset);
        } else {
            task.setBitmap(null, needsReset);
        }
        task.callback = this;
        return Collections.singletonList(task);
    }

    @Override
    public void reset() {
        EditorCallback editorCallback = listener;
        if (editorCallback != null) {
            editorCallback.invalidate();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            switch (operationMode) {
                case 2:
                    // 景深
                    canvas.drawBitmap(sourceBitmap, imageMatrix, layerPaint);
                    if (!isIdle) {
                        layerPaint.setStyle(Paint.Style.STROKE);
                        layerPaint.setColor(Color.WHITE);
                        layerPaint.setStrokeWidth(3);
                        canvas.drawCircle(focusX, focusY, focusRadius, layerPaint);
                        // The loop rotates the canvas 36 times by 10 degrees around the focus, one
                        // full turn, which leaves the canvas facing as before. Each step draws a
                        // radial row of dots at 1.15, 1.3 and 1.45 focus radii. Style 0 or 1 draws
                        // all three dots, 2 draws the outer two, 3 draws only the outermost, and
                        // any other style draws none.
                        if (showSpinner) {
                            float i1 = 0.95F * this.animationRadius;
                            float i = this.animationRadius * 0.9F;
                            // 36 steps of 10 degrees around the focus point
                            for (int i2 = 1; i2 <= 36; i2++) {
                                if (focusStyle != 1 && focusStyle != 0) {
                                    if (focusStyle == 2) {
                                        canvas.drawCircle(focusRadius * 1.3F + focusX, focusY, i1, biasPaint);
                                        canvas.drawCircle(focusRadius * 1.45F + focusX, focusY, i, biasPaint);
                                    } else if (focusStyle == 3) {
                                        canvas.drawCircle(focusRadius * 1.45F + focusX, focusY, i, biasPaint);
                                    }
                                } else {
                                    canvas.drawCircle(focusRadius * 1.15F + focusX, focusY, animationRadius, biasPaint);
                                    canvas.drawCircle(focusRadius * 1.3F + focusX, focusY, i1, biasPaint);
                                    canvas.drawCircle(focusRadius * 1.45F + focusX, focusY, i, biasPaint);
                                }
                                canvas.rotate(10, focusX, focusY);
                            }
                        }
                    }
                    break;
                case 3:
                case 5:
                    canvas.drawBitmap(sourceBitmap, imageMatrix, layerPaint);
                    if (isScaleLocked) {
                        break;
                    }
                    if (isPreviewHidden) {
                        break;
                    }
                    // Opens an offscreen layer with the saved strokes. The live stroke is added,
                    // and then the preview is drawn with SRC_IN so it appears only inside the
                    // strokes. restoreToCount composites that layer over the image. Eraser strokes
                    // clear alpha inside the layer, so the image shows there again.
                    int count = drawLayerPaths(canvas);
                    drawStroke(canvas);
                    if (previewBitmap != null) {
                        canvas.drawBitmap(previewBitmap, imageMatrix, maskPaint);
                    }
                    canvas.restoreToCount(count);
                    if (!isIdle) {
                        // The brush outline follows the finger while a stroke is being drawn.
                        canvas.drawCircle(focusX, focusY, paintRadius, ing_gText);
                    }
                    break;
                case 4:
                    //白平衡
                    canvas.drawBitmap(sourceBitmap, imageMatrix, layerPaint);
                    layerPaint.setStyle(Paint.Style.STROKE);
                    layerPaint.setColor(Color.RED);
                    layerPaint.setStrokeWidth(3);
                    // A crosshair of crossSize on each side of the point, then a 15 px ring of
                    // radius 100 in markerColor.
                    canvas.drawLine(focusX - crossSize, focusY, focusX + crossSize, focusY, layerPaint);
                    canvas.drawLine(focusX, focusY - crossSize, focusX, focusY + crossSize, layerPaint);
                    layerPaint.setColor(markerColor);
                    layerPaint.setStrokeWidth(15);
                    canvas.drawCircle(focusX, focusY, 100, layerPaint);
                    break;
                case 6:
                    canvas.drawBitmap(sourceBitmap, imageMatrix, layerPaint);
                    // These checks all return before drawLayerPaths, so no layer is saved unless
                    // it is also restored.
                    if (isScaleLocked) return;
                    if (isPreviewDisabled) return;
                    if (previewBitmap == null) return;
                    if (previewBitmap.isRecycled()) return;
                    if (isPreviewHidden) {
                        return;
                    }
                    final int saved = drawLayerPaths(canvas);
                    drawStroke(canvas);
                    // With cropEnabled, applyOperation has already painted the preview over a
                    // full-size copy of the image, so it lines up through imageMatrix. Otherwise
                    // the small preview is stretched over the view with mosaicMatrix.
                    if (cropEnabled) {
                        canvas.drawBitmap(previewBitmap, imageMatrix, adjustPaint);
                    } else {
                        canvas.drawBitmap(previewBitmap, mosaicMatrix, adjustPaint);
                    }
                    canvas.restoreToCount(saved);
                    // hasFocusCenter shows the brush size circle while the size slider moves, with
                    // no finger down.
                    if (!isIdle || hasFocusCenter) {
                        canvas.drawCircle(focusX, focusY, paintRadius, ing_gText);
                    }
                    break;
                default:
                    canvas.drawBitmap(sourceBitmap, imageMatrix, layerPaint);
                    break;
            }
        }
    }

    public void clearCropBitmap() {
        // Leaves any mode for 0 and drops the preview reference, so draw shows only the image.
        operationMode = 0;
        if (previewBitmap != null && !previewBitmap.isRecycled()) {
            previewBitmap.isRecycled();
            previewBitmap = null;
        }
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Every new gesture starts the white balance marker white again.
        markerColor = Color.WHITE;
        return false;
    }

    /**
     * Distance between the first two pointers; for example, pointers at (0, 0) and (3, 4) give 5.
     * It is called only when two pointers are down.
     */
    public float distance(MotionEvent e) {
        float x = e.getX(0) - e.getX(1);
        float y = e.getY(0) - e.getY(1);
        return (float) Math.sqrt(y * y + x * x);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    /**
     * Stores the filter id plus the fields that matter for the mode (touch point for 4; touch
     * point, gradient, intensity and radius for 2) in a fresh copy. That copy replaces the fields
     * of the first entry in mId with the same filter id, or is appended when there is none. In
     * mode 4, an updated entry gets the intensity, gradient and radius of a new FilterParameters.
     * A preview task with just this preset is then handed to the editor view. Nothing happens
     * without an editor view or with a null operation.
     */
    public void recordAdjustment(List<FilterParameters> mId, FilterParameters operation) {
        EditorView2 editImpl = editView;
        if (editImpl != null) {
            if (operation == null) {
                return;
            }
            FilterParameters o1 = new FilterParameters();
            o1.setFilterId(operation.getFilterId());
            if (operationMode == 4) {
                o1.setTouchX(operation.getTouchX());
                o1.setTouchY(operation.getTouchY());
            } else if (operationMode == 2) {
                o1.setTouchX(operation.getTouchX());
                o1.setTouchY(operation.getTouchY());
                o1.setGradientRadius(operation.getGradientRadius());
                o1.setIntensity(operation.getIntensity());
                o1.setRadius(operation.getRadius());
            }
            FilterEffect.FilterType filterId = o1.getFilterId();
            if (DensityUtils.containsType(filterId, mId)) {
                for (FilterParameters o : mId) {
                    if (o.getFilterId() == filterId) {
                        o.setFilterId(filterId);
                        o.setTouchX(o1.getTouchX());
                        o.setTouchY(o1.getTouchY());
                        o.setIntensity(o1.getIntensity());
                        o.setGradientRadius(o1.getGradientRadius());
                        o.setRadius(o1.getRadius());
                        break;
                    }
                }
            } else {
                mId.add(o1);
            }
            List<FilterParameters> presets = Collections.singletonList(o1);
            FilterTask task = new FilterTask(DeserializeContext.Preview, 2);
            task.imageUri = imageUri;
            task.setPresets(presets);
            task.flipped = false;
            task.callback = this;
            task.locked = true;
            // Only the changed filter goes into the task, not the whole list.
            editImpl.setDataList(Collections.singletonList(task));
        }
    }

    /**
     * Records a crop made in the view. The history gets the transformer's bounds, and when a
     * bitmapCallback exists, the layer switches to crop mode. The view-space crop rect is scaled
     * into mBase coordinates. For example, mBase 2000x1000 and viewRect 1000x500 give a scale of
     * 2, so a view crop of (100, 50, 600, 300) becomes cropBound (200, 100, 1200, 600). mBase
     * takes the transformer's crop rect before the scale is computed.
     */
    public void applyCrop(RectF viewRect, RectF cropRect, ImageTransformer transformer, boolean changed) {
        marriedStatus = changed;
        EditHistory editHistory = history;
        if (editHistory != null) {
            editHistory.filterParams.setBounds(transformer.getSourceBounds(), transformer.getCropRect());
        }
        EditorCallback editorCallback = listener;
        if (editorCallback != null && editorCallback.bitmapCallback != null) {
            mBase.set(transformer.getCropRect());
            isCrop = true;
            Matrix matrix = new Matrix();
            matrix.postScale(mBase.width() / viewRect.width(), mBase.height() / viewRect.height());
            matrix.mapRect(cropBound, cropRect);
            // lastCropBound keeps the crop as it was last set.
            lastCropBound.set(cropBound);
            cropOperation = new ImageTransformer();
            cropOperation.reset(cropRect, viewRect);
        }
    }

    /**
     * Rebuilds the crop from the latest CROP session in the history. marriedStatus is true when
     * that crop changed the size. For example, a 1000x500 target on a 1000x500 source leaves it
     * false. Without a stored transformer, all crop state is cleared and the crop goes back to the
     * whole image.
     */
    public void restoreCrop(EditHistory editHistory) {
        ImageTransformer transformer = editHistory.findLatestOf(EditHistory.EditType.CROP).filterSettings;
        if (transformer != null) {
            RectF cropRect = transformer.getTargetBounds();
            RectF viewRect = transformer.getSourceBounds();
            if (cropRect.width() == viewRect.width() && cropRect.height() == viewRect.height()) {
                marriedStatus = false;
            } else {
                marriedStatus = true;
            }
            cropOperation = new ImageTransformer();
            cropOperation.reset(transformer.getTargetBounds(), transformer.getSourceBounds());
            cropEnabled = true;
            // applyCrop sets mBase, cropBound and a fresh cropOperation when a bitmapCallback
            // exists. The cropOperation assigned just above applies when it does not.
            applyCrop(transformer.getSourceBounds(), transformer.getTargetBounds(), transformer, marriedStatus);
        } else {
            marriedStatus = false;
            cropOperation = null;
            cropEnabled = false;
            resetCrop();
        }
    }

    /**
     * Brings the layer to the history's position after an undo or redo. The image is the one of
     * the last base edit (the original or a cutout result), and the crop is the latest one made on
     * that image.
     */
    public void applyHistory(EditHistory editHistory) {
        EditSession base = editHistory.findLastBaseEdit();
        if (base != null) {
            // Cutout results already contain earlier crops, so this flag decides below whether the
            // stored crop is used again.
            cutoutApplied = base.editType == EditHistory.EditType.CUTOUT;
            List<? extends Uri> uris = base.imageUris;
            Uri uri = uris != null && !uris.isEmpty() ? uris.get(0) : null;
            // Only a different image URI resets the crop, which lets the next result set its own
            // bounds.
            if (uri != null && !uri.equals(imageUri)) {
                imageUri = uri;
                resetCutout();
            }
        }
        List<EditSession> sessions = editHistory.historyList;
        EditSession crop = editHistory.findLatestOf(EditHistory.EditType.CROP);
        // A crop that comes before the cutout in the history is already part of the cutout image,
        // so it is dropped rather than applied twice.
        if (cutoutApplied && sessions.indexOf(crop) < sessions.indexOf(base)) {
            resetCutout();
        } else {
            restoreCrop(editHistory);
        }
    }

    /**
     * Redoes a cutout. The history's current session is the cutout, so its result becomes the
     * image, uncropped.
     */
    public void redoCutout() {
        // Fetches the history again, because the field may still hold the history read at
        // construction.
        if (editView != null) {
            history = editView.getHistory();
        }
        if (history != null) {
            applyHistory(history);
        }
    }

    /**
     * Drops the crop of the image shown so far, for a new image (a cutout result or the image that
     * an undo goes back to). The next result then sets the base and crop bounds from its size.
     */
    public void resetCutout() {
        // Puts mBase and cropBound back at the same default rect, which is what makes onResult
        // take the next result's size for both.
        resetCropRect();
        cropOperation = null;
        isCrop = false;
        marriedStatus = false;
    }

    public void applyCropTransform(ImageTransformer param) {
        // The transform maps the whole image into the view. cropEnabled makes draw use imageMatrix
        // for the preview in mode 6 and makes applyOperation composite the preview at full image
        // size.
        Matrix matrix = param.computeMatrix(this.mBase, mBound);
        cropOperation = param;
        imageMatrix.set(matrix);
        cropEnabled = true;
        reset();
    }

    public void setPaintSize(float paintSize) {
        // The radius is kept at half the size for the brush outline. The clear paint is updated
        // here, while gradientPaint gets its width when each stroke is drawn.
        this.paintSize = paintSize;
        paintRadius = paintSize / 2.0F;
        clearPaint.setStrokeWidth(paintSize);
    }

    /**
     * Enters an editing mode or, with mode 0 and fromCheckState, confirms the blur or white
     * balance edit of tab. Entering modes 2 and 4 (unless fromCheckState) loads the latest stored
     * settings as both lastOperation and balanceOperation. It also copies the current session's
     * layers. Confirming records a new EditSession only when the settings differ from
     * lastOperation. Needs editView; its history must be present.
     */
    public void enterMode(int mode, boolean fromCheckState, EditHistory.EditType tab) {
        operationMode = mode;
        EditorView2 editImpl = editView;
        if (editImpl != null) {
            history = editImpl.getHistory();
            lastOperation = new FilterParameters();
            EditSession editRatioImpl = history.getCurrent();
            if (operationMode != 0) {
                if (operationMode != 2) {
                    if (operationMode == 4 && !fromCheckState) {
                        FilterParameters o1 = history.findLatestOf(EditHistory.EditType.WB).currentLayer;
                        if (o1 != null) {
                            lastOperation.setTouchX(o1.getTouchX());
                            lastOperation.setTouchY(o1.getTouchY());
                            // A stored point with both coordinates negative leaves the focus where
                            // it is.
                            if (o1.getTouchX() >= 0 || o1.getTouchY() >= 0) {
                                focusX = o1.getTouchX();
                                focusY = o1.getTouchY();
                            }
                        } else {
                            // Without earlier white balance settings, the point starts at the
                            // middle of the view.
                            focusX = mBound.width() / 2;
                            focusY = mBound.height() / 2;
                        }
                        // copies: the adjustments change them, the history keeps what was kept
                        balancePaths = new ArrayList<>();
                        for (FilterParameters layer : editRatioImpl.layers) {
                            balancePaths.add(layer.copy());
                        }
                        balanceOperation = new FilterParameters();
                        balanceOperation.setFilterId(FilterEffect.FilterType.W_BALANCE);
                        balanceOperation.setTouchX(focusX);
                        balanceOperation.setTouchY(focusY);
                        reset();
                    }
                } else if (!fromCheckState) {
                    EditSession editRatioImpl2 = history.findLatestOf(EditHistory.EditType.BLUR);
                    focusX = mBound.width() / 2;
                    focusY = mBound.height() / 2;
                    FilterParameters o1 = editRatioImpl2.currentLayer;
                    balanceOperation = new FilterParameters();
                    balanceOperation.setFilterId(FilterEffect.FilterType.LEN_BLUR);
                    if (o1 != null) {
                        lastOperation.setIntensity(o1.getIntensity());
                        lastOperation.setRadius(o1.getRadius());
                        lastOperation.setGradientRadius(o1.getGradientRadius());
                        lastOperation.setTouchX(o1.getTouchX());
                        lastOperation.setTouchY(o1.getTouchY());
                        if (o1.getTouchX() >= 0 || o1.getTouchY() >= 0) {
                            focusX = o1.getTouchX();
                            focusY = o1.getTouchY();
                        }
                        balanceOperation.setTouchX(focusX);
                        balanceOperation.setTouchY(focusY);
                        balanceOperation.setIntensity(o1.getIntensity());
                        balanceOperation.setRadius(o1.getRadius());
                        balanceOperation.setGradientRadius(o1.getGradientRadius());
                    } else {
                        // First blur in this history: intensity, radius and gradient all start at
                        // 0.5, around the middle of the view.
                        balanceOperation.setTouchX(focusX);
                        balanceOperation.setTouchY(focusY);
                        balanceOperation.setIntensity(0.5F);
                        balanceOperation.setRadius(0.5F);
                        balanceOperation.setGradientRadius(0.5F);
                    }
                    balancePaths = new ArrayList<>();
                    for (FilterParameters layer : editRatioImpl.layers) {
                        balancePaths.add(layer.copy());
                    }
                    // flag true sets the focus radius to one fifth of the view's shorter side and
                    // sends the first preview.
                    updateFocus(true);
                    ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
                    // A newly created animator is not running, so isAnimating alone decides
                    // whether the 720 ms focus animation starts.
                    if (!isAnimating && !animator.isRunning()) {
                        animator.setDuration(720);
                        animator.setInterpolator(new AccelerateInterpolator());
                        animator.addUpdateListener(new FocusUpdateListener(this));
                        animator.addListener(new FocusAnimListener(this));
                        animator.start();
                    }
                }
            } else if (fromCheckState) {
                EditorView2 editorView = editView;
                if (editorView != null) {
                    FilterParameters lastOperation = this.lastOperation;
                    if (lastOperation != null) {
                        boolean changed = false;
                        // Changes are measured against balanceOperation before its touch point is
                        // overwritten with the current focus coordinates.
                        if (tab == EditHistory.EditType.WB) {
                            if ((lastOperation.getTouchX() != this.balanceOperation.getTouchX()) || (lastOperation.getTouchY() != this.balanceOperation.getTouchY())) {
                                changed = true;
                            }
                            this.balanceOperation.setTouchX(this.focusX);
                            this.balanceOperation.setTouchY(this.focusY);
                        } else if (tab == EditHistory.EditType.BLUR) {
                            if ((lastOperation.getTouchX() != this.balanceOperation.getTouchX() || (lastOperation.getTouchY() != this.balanceOperation.getTouchY())) || (lastOperation.getRadius() != this.balanceOperation.getRadius()) || (lastOperation.getIntensity() != this.balanceOperation.getIntensity()) || (lastOperation.getGradientRadius() != this.balanceOperation.getGradientRadius())) {
                                changed = true;
                            }
                            this.balanceOperation.setTouchX(this.focusX);
                            this.balanceOperation.setTouchY(this.focusY);
                        }
                        // Unchanged settings add no history step. The new session takes
                        // balancePaths as its layers, without copying them.
                        if (changed) {
                            EditSession newRatio = new EditSession();
                            newRatio.editType = tab;
                            newRatio.currentLayer = (balanceOperation);
                            newRatio.layers = balancePaths;
                            editorView.setRatio(newRatio);
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs the filters the manager already holds over a copy of the image, with these parameters,
     * and shows the copy as the preview. The manager is created on first use.
     */
    public void applyFilter(FilterParameters output) {
        if (filterManager == null) {
            filterManager = new EditorFilterManager(context, false);
        }
        if (sourceBitmap == null) return;
        if (sourceBitmap == null) return;
        Bitmap bitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
        previewBitmap = bitmap;
        filterManager.processWithParameter(output, bitmap);
        previewBitmap = bitmap;
        reset();
    }

    /**
     * Like applyFilter, but replaces the manager's filters with the single filter named by the
     * operation, and switches to mode first. A recycled image leaves the preview unchanged.
     */
    public void applyFilterAt(FilterParameters operation, int mode) {
        this.operationMode = mode;
        if (this.filterManager == null) {
            this.filterManager = new EditorFilterManager(this.context, false);
        }
        if (this.filterManager != null && this.sourceBitmap != null && operation != null) {
            if (this.sourceBitmap.isRecycled()) {
                return;
            }
            this.filterManager.removeFilters();
            FilterEffect mFilterEntry = new FilterEffect(operation.getFilterId(), this.context);
            this.filterManager.setFilter(mFilterEntry);
            Bitmap bitmap = this.sourceBitmap.copy(this.sourceBitmap.getConfig(), true);
            this.previewBitmap = bitmap;
            this.filterManager.processWithParameter(operation, bitmap);
            this.previewBitmap = bitmap;
            this.reset();
        }
    }

    /**
     * Builds the preview for a stroke mode. Kind 0 is a small pixelated copy, kind 1 or 2 is the
     * MOSAIC filter at full size, and any other kind is decoded from request.path. The preview is
     * then fitted: composited over a full-size copy of the image when cropEnabled, otherwise given
     * a cover scale in mosaicMatrix. The request is read only when an image exists.
     */
    public final void applyOperation(int state, LoadRequest request) {
        this.operationMode = state;
        if (this.sourceBitmap != null) {
            switch (request.kind) {
                case 0:
                    if (!this.sourceBitmap.isRecycled()) {
                        float scale = Math.max((float) (this.sourceBitmap.getWidth() / this.sourceBitmap.getWidth()), (float) (this.sourceBitmap.getHeight() / this.sourceBitmap.getHeight()));
                        // The image is shrunk by sampleDivisor, with at least 8 px per side. For
                        // example, 1920x1080 with divisor 32 gives round(60) by round(33.75), or
                        // 60x34 px. Filtering is off, so scaling it back up gives hard blocks.
                        int pw = Math.round(this.sourceBitmap.getWidth() / this.sampleDivisor / scale);
                        int ph = Math.round(this.sourceBitmap.getHeight() / this.sampleDivisor / scale);
                        Bitmap scaled = Bitmap.createScaledBitmap(this.sourceBitmap, Math.max(pw, 8), Math.max(ph, 8), false);
                        this.previewBitmap = scaled;
                    } else {
                        this.previewBitmap = this.sourceBitmap;
                    }
                    break;
                case 1:
                case 2:
                    if (this.filterManager == null) {
                        this.filterManager = new EditorFilterManager(this.context, false);
                    }
                    if (this.sourceBitmap != null && this.filterManager != null && !this.sourceBitmap.isRecycled()) {
                        this.filterManager.removeFilters();
                        FilterEffect mFilterEntry = new FilterEffect(FilterEffect.FilterType.MOSAIC, this.context);
                        this.filterManager.setFilter(mFilterEntry);
                        FilterParameters operation = request.filterParams;
                        Bitmap source = this.sourceBitmap;
                        Bitmap bitmap = source.copy(source.getConfig(), true);
                        this.previewBitmap = bitmap;
                        this.filterManager.processWithParameter(operation, bitmap);
                        this.previewBitmap = bitmap;
                    }
                    break;
                default:
                    // decodeFile gives null when the file cannot be decoded, and then the fitting
                    // step below is skipped.
                    this.previewBitmap = BitmapFactory.decodeFile(request.path);
                    break;
            }

            if (this.previewBitmap != null && !sourceBitmap.isRecycled() && mBound != null) {
                if (this.cropEnabled) {
                    // The preview is stretched to cover the image and painted onto a copy, so it
                    // can be drawn through imageMatrix like the image itself.
                    float scale = Math.max(this.sourceBitmap.getWidth() * 1.0F / previewBitmap.getWidth(), this.sourceBitmap.getHeight() * 1.0F / previewBitmap.getHeight());
                    mosaicMatrix.setScale(scale, scale);
                    Bitmap copy = sourceBitmap.copy(sourceBitmap.getConfig(), true);
                    new Canvas(copy).drawBitmap(previewBitmap, mosaicMatrix, null);
                    previewBitmap = copy;
                } else {
                    this.mosaicMatrix.set(this.imageMatrix);
                    // Cover scale for the view. For example, mBound 960x540 over a 60x34 preview
                    // gives max(16, 15.88) = 16. setScale replaces what set copied from
                    // imageMatrix.
                    float scale = Math.max(this.mBound.width() * 1.0F / this.previewBitmap.getWidth(), this.mBound.height() * 1.0F / this.previewBitmap.getHeight());
                    mosaicMatrix.setScale(scale, scale);
                }
            }

            // Image pixels per view pixel, stored in each finished stroke. For example, 1920 / 960
            // = 2. getMosiacBitmap uses it to widen stroke sizes into image pixels.
            this.viewScale = this.sourceBitmap.getWidth() / this.mBound.width();
            this.reset();
        }
    }

    /**
     * Draws the stroke in progress with the current eraser, width and blur settings. gradientPaint
     * is shared with drawLayerPaths, so each sets the transfer mode and mask filter itself before
     * every path.
     */
    public void drawStroke(Canvas canvas) {
        canvas.save();
        if (!isIdle) {
            if (isEraser) {
                gradientPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            } else {
                gradientPaint.setXfermode(null);
            }
            if (drawMode == 1) {
                gradientPaint.setStrokeWidth(paintSize);
                if (gradient > 0) {
                    gradientPaint.setMaskFilter(new BlurMaskFilter(gradient, BlurMaskFilter.Blur.NORMAL));
                } else {
                    gradientPaint.setMaskFilter(null);
                }
                canvas.drawPath(mDrawPath, gradientPaint);
            }
        }
        canvas.restore();
    }

    public int drawLayerPaths(Canvas canvas) {
        // The caller must pass the returned id to restoreToCount. Until then, everything drawn
        // goes into this offscreen layer bounded by mBound.
        int layerID = canvas.saveLayer(mBound, null, Canvas.ALL_SAVE_FLAG);

        if (pathList.iterator().hasNext()) {
            try {
                for (DrawStroke draw : pathList) {
                    int strokeMode = draw.getDrawMode();
                    if (draw.isEraser()) {
                        gradientPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    } else {
                        gradientPaint.setXfermode(null);
                    }
                    if (strokeMode == 1) {
                        gradientPaint.setStrokeWidth(draw.getSize());
                        if (draw.getGradientWidth() > 0) {
                            gradientPaint.setMaskFilter(new BlurMaskFilter(draw.getGradientWidth(), BlurMaskFilter.Blur.NORMAL));
                        } else {
                            gradientPaint.setMaskFilter(null);
                        }
                        canvas.drawPath(draw.getLinePath(), gradientPaint);
                    }
                }
            } catch (ConcurrentModificationException e) {
                Log.e(TAG, "drawPaths: " + e.getMessage());
            }
        }
        return layerID;
    }

    /**
     * Moves the white balance point inside the view and converts it to image pixels. For example,
     * with a 1000x500 view, cropBound equal to a 2000x1000 image, and focus (400, 200): mTmp is
     * 1000x500 and scaleX 0.5, so the point becomes (800, 400). The result goes into balancePaths
     * through recordAdjustment.
     */
    public void updateBalancePoint() {
        if (focusX < mBound.left) {
            focusX = mBound.left;
        }
        if (focusX > mBound.right) {
            focusX = mBound.right;
        }
        if (focusY < mBound.top) {
            focusY = mBound.top;
        }
        if (focusY > mBound.bottom) {
            focusY = mBound.bottom;
        }
        Matrix matrix = new Matrix();
        float[] mTouchEvent = {focusX, focusY};
        matrix.postScale(mBound.width() / cropBound.width(), mBound.height() / cropBound.height());
        RectF mTmp = new RectF();
        matrix.mapRect(mTmp, cropBound);
        matrix.postTranslate(-mTmp.left, -mTmp.top);
        matrix.mapPoints(mTouchEvent);

        float scaleX = mTmp.width() / sourceBitmap.getWidth();
        float scaleY = mTmp.height() / sourceBitmap.getHeight();
        float mTx = focusX / scaleX;
        float mTy = focusY / scaleY;
        // 调整平衡点
        if (balanceOperation == null) {
            balanceOperation = new FilterParameters();
        }
        balanceOperation.setFilterId(FilterEffect.FilterType.W_BALANCE);
        balanceOperation.setTouchX(mTx);
        balanceOperation.setTouchY(mTy);
        recordAdjustment(balancePaths, balanceOperation);
    }

    public void setGradientWidth(final float lineWidth) {
        // The width is given in dp and stored in pixels. 0 or less removes the soft edge. Each
        // finished stroke keeps the value it was drawn with.
        gradient = DensityUtils.dpToPx(context, lineWidth);
        if (gradient > 0) {
            gradientPaint.setMaskFilter(new BlurMaskFilter(gradient, BlurMaskFilter.Blur.NORMAL));
        } else {
            gradientPaint.setMaskFilter(null);
        }
    }

    // 更新位置
    public void updateFocus(boolean flag) {
        // Converts the blur focus to image pixels and updates the focus radius. Example: for a
        // 1000x500 view of a 2000x1000 image, scaleX is 0.5, so focus (250, 100) becomes (500,
        // 200). When a crop is active, the point is then scaled by cropBound/mBase and offset by
        // cropBound's top-left corner. The radius stored is the focus diameter as a fraction of
        // the image width. For example, 2 * 100 / 0.5 / 2000 = 0.2. Returns early without an image
        // or settings.
        if (sourceBitmap == null) {
            return;
        }
        if (balanceOperation == null) {
            return;
        }
        Matrix matrix = new Matrix();
        float width = mBound.width();
        float height = mBound.height();
        float[] mTouchEvent = {focusX, focusY};
        matrix.postScale(width / cropBound.width(), height / cropBound.height());
        RectF mTmp = new RectF();
        matrix.mapRect(mTmp, cropBound);
        matrix.postTranslate(-mTmp.left, -mTmp.top);
        matrix.mapPoints(mTouchEvent);
        if (flag) {
            // On entering blur, the radius is one fifth of the shorter view side. For example, a
            // 1000x500 view gives 100.
            focusRadius = Math.min(width, height) / 5.0F;
        }
        float scaleX = mTmp.width() / sourceBitmap.getWidth();
        float scaleY = mTmp.height() / sourceBitmap.getHeight();
        // tempx,y是新图坐标下的坐标，在转换到mbase原图坐标系下面
        float mTx = focusX / scaleX;
        float mTy = focusY / scaleY;
        if (isCrop) {
            if (mBase != null) {
                float dsx = cropBound.width() / mBase.width();
                float dsy = cropBound.height() / mBase.height();
                mTx = mTx * dsx + cropBound.left;
                mTy = mTy * dsy + cropBound.top;
            }
        }
        balanceOperation.setTouchX(mTx);
        balanceOperation.setTouchY(mTy);
        balanceOperation.setRadius(focusRadius * 2.0f / scaleX / sourceBitmap.getWidth());
        recordAdjustment(balancePaths, balanceOperation);
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return false;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    /**
     * Handles touches for the current mode while an image exists, and invalidates after each
     * event. Without an image it returns false and the view handles the event elsewhere.
     */
    @Override
    public boolean handleGesture(MotionEvent event) {
        if (sourceBitmap != null) {
            // Masking with 0xFF drops the pointer index bits, so secondary pointers arrive as
            // ACTION_POINTER_DOWN or ACTION_POINTER_UP.
            switch (event.getAction() & 0xFF) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    isIdle = false;
                    if (mVelocityTracker == null)
                        mVelocityTracker = VelocityTracker.obtain();
                    else
                        mVelocityTracker.clear();
                    mVelocityTracker.addMovement(event);
                    switch (operationMode) {
                        case 2:
                            // 景深
                            drawPath = new BrushPath(null);
                            lineDataPath = new BrushPath(null);
                            focusX = event.getX();
                            focusY = event.getY();
                            updateFocus(false);
                            break;
                        case 3:
                        case 5:
                        case 6:
                            focusX = event.getX();
                            focusY = event.getY();
                            drawPath = new BrushPath(null);
                            lineDataPath = new BrushPath(null);
                            // The image-space path starts at the touch point, converted by
                            // addPathPoint. The view paths start at the raw point.
                            addPathPoint(true);
                            drawPath.moveTo(focusX, focusY);
                            mDrawPath.moveTo(focusX, focusY);
                            // The first mosaic touch with no preview yet creates the default
                            // pixelated kind 0 preview.
                            if (operationMode == 6 && previewBitmap == null) {
                                LoadRequest request = new LoadRequest();
                                request.kind = 0;
                                FilterParameters params = new FilterParameters();
                                params.setCurveStrength(0);
                                request.filterParams = params;
                                applyOperation(operationMode, request);
                            }
                            break;
                        case 4:
                            // 白平衡
                            markerColor = Color.WHITE;
                            focusX = event.getX();
                            focusY = event.getY();
                            updateBalancePoint();
                            break;
                        default:
                            break;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Movement is measured from the down point, so once the finger is more than
                    // touchSlop away, every later move counts.
                    boolean moved = Math.abs(event.getX() - downX) > touchSlop ||
                            Math.abs(event.getY() - downY) > touchSlop;
                    if (moved) {
                        if (isIdle) {
                            isIdle = false;
                        }
                    }
                    if (mVelocityTracker != null) {
                        mVelocityTracker.addMovement(event);
                        mVelocityTracker.computeCurrentVelocity(1000);
                    }
                    switch (operationMode) {
                        case 2:
                            // 景深
                            if (!isPinching) {
                                focusX = event.getX();
                                focusY = event.getY();
                            }
                            if (moved) {
                                if (event.getPointerCount() == 2) {
                                    float currentSpan = distance(event);
                                    // The span change, doubled and divided by the view width, is
                                    // added to scaleFactor. For example, a span growing from 200
                                    // to 250 in a 1000 px view adds 0.1. The radius is then width
                                    // * factor / 5.
                                    float diff = (currentSpan - lastPinchSpan) * 2.0F;
                                    scaleFactor = diff / mBound.width() + scaleFactor;
                                    scaleFactor = Math.min(scaleFactor, 3f);
                                    scaleFactor = Math.max(scaleFactor, 0.5f);
                                    if (scaleFactor <= 3.0f && scaleFactor >= 0.5f) {
                                        focusRadius = mBound.width() * scaleFactor / 5.0f;
                                    }
                                    lastPinchSpan = currentSpan;
                                    updateFocus(false);
                                } else if (event.getPointerCount() == 1 && !isPinching) {
                                    updateFocus(false);
                                }
                            }
                            break;
                        case 3:
                        case 5:
                        case 6:
                            // Points within touchSlop of the down point add nothing to the stroke.
                            if (!moved)
                                break;
                            focusX = event.getX();
                            focusY = event.getY();
                            if (drawPath == null)
                                drawPath = new BrushPath(null);
                            drawPath.lineTo(focusX, focusY);
                            mDrawPath.lineTo(focusX, focusY);
                            addPathPoint(false);
                            break;
                        case 4:
                            // 白平衡
                            if (moved) {
                                focusX = event.getX();
                                focusY = event.getY();
                                updateBalancePoint();
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    int mode = operationMode;
                    if (mode == 4) {
                        updateBalancePoint();
                    } else if (mode == 3 || mode == 5 || mode == 6) {
                        // Saves the finished stroke with the brush settings it was drawn with.
                        // Both path objects go into the stroke as they are, and a new touch
                        // creates new ones. The live paths are cleared so drawStroke stops drawing
                        // them.
                        DrawStroke post = new DrawStroke();
                        if (drawPath != null) {
                            this.drawPath.key = "single_data_path";
                            this.lineDataPath.key = "single_data_path";
                            post.setLinePath(this.drawPath);
                            post.setSize(this.paintSize);
                            post.setDrawMode(this.drawMode);
                            post.setEraser(this.isEraser);
                            post.setViewScale(this.viewScale);
                            post.setLineImagePath(this.lineDataPath);
                            post.setGradientWidth(this.gradient);
                            this.pathList.add(post);
                            this.mDrawPath.reset();
                            this.imagePath.reset();
                            // The history is replaced by the visible list whenever they differ,
                            // which drops any redo tail left by earlier undos, and pos then
                            // points past the last stroke.
                            if (!this.pathList_dup.equals(this.pathList)) {
                                this.pathList_dup.clear();
                                this.pathList_dup.addAll(this.pathList);
                            }
                            this.pos = this.pathList_dup.size();
                            OnFilterListener fragment = this.onFilterListener;
                            if (fragment != null) {
                                // onFilterListener is cast to the editor activity so that its
                                // current panel can refresh, for example to update undo and redo.
                                Refreshable panel = ((PhotoEditorActivity) fragment).currentPanel;
                                if (panel != null) {
                                    panel.refresh();
                                }
                            }
                        }
                    }
                    // Idle again, so the brush outline disappears.
                    isIdle = true;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (operationMode == 2) {
                        if (event.getPointerCount() == 2) {
                            // A second finger in blur mode starts a pinch. The starting span is
                            // recorded so later moves change the radius by the difference.
                            isPinching = true;
                            lastPinchSpan = distance(event);
                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    isPinching = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    isIdle = true;
                    // Cancel also returns the velocity tracker to its pool. ACTION_DOWN obtains a
                    // new one.
                    if (mVelocityTracker != null) {
                        mVelocityTracker.clear();
                        mVelocityTracker.recycle();
                        mVelocityTracker = null;
                    }
                    break;
                default:
                    break;
            }
        } else {
            return false;
        }

        reset();
        return true;
    }

    /**
     * Converts the current focus point to image pixels in the same way as updateFocus, and extends
     * the image-space paths: beginTouch starts a new subpath, otherwise a line is added. Needs an
     * image to divide by its size.
     */
    public void addPathPoint(boolean beginTouch) {
        Matrix matrix = new Matrix();
        float width = mBound.width();
        float height = mBound.height();
        float[] mTouchEvent = {focusX, focusY};
        matrix.postScale(width / cropBound.width(), height / cropBound.height());
        RectF mTmp = new RectF();
        matrix.mapRect(mTmp, cropBound);
        matrix.postTranslate(-mTmp.left, -mTmp.top);
        matrix.mapPoints(mTouchEvent);
        float scaleX = mTmp.width() / sourceBitmap.getWidth();
        float scaleY = mTmp.height() / sourceBitmap.getHeight();
        imageX = focusX / scaleX;
        imageY = focusY / scaleY;
        if (isCrop) {
            float dsx = cropBound.width() / mBase.width();
            float dsy = cropBound.height() / mBase.height();
            imageX = imageX * dsx + cropBound.left;
            imageY = imageY * dsy + cropBound.top;
        }
        if (lineDataPath == null) {
            lineDataPath = new BrushPath(null);
        }
        if (beginTouch) {
            lineDataPath.moveTo(imageX, imageY);
            imagePath.moveTo(imageX, imageY);
        } else {
            lineDataPath.lineTo(imageX, imageY);
            imagePath.lineTo(imageX, imageY);
        }
    }

    public void reloadCrop() {
        // Unlocks results and restores the uncropped image. It uses the item's bitmap, or else a
        // copy of the history's first preview. mBase becomes that bitmap's size, and cropBound
        // comes from originalCropBound. The callback is told with true. Without an editItem
        // nothing changes.
        isScaleLocked = false;
        if (editItem != null) {
            sourceBitmap = editItem.bitmap;
            if (sourceBitmap == null || sourceBitmap.isRecycled()) {
                Bitmap historyBitmap = history.previewBitmap;
                if (historyBitmap != null) {
                    historyBitmap = historyBitmap.copy(historyBitmap.getConfig(), true);
                }
                sourceBitmap = historyBitmap;
            }
            if (sourceBitmap != null) {
                mBase.set(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
                cropBound.set(originalCropBound);
                if (listener != null) {
                    final FinalBitmapCallback cb = listener.bitmapCallback;
                    if (cb != null) {
                        cb.applyRect(mBase, cropBound, true);
                    }
                }
                reset();
            }
        }
    }

    public void resetCropRect() {
        // Sets crop, base and last crop back to the default rect, so they are equal again and no
        // crop is active.
        cropEnabled = false;
        cropBound.set(Defaults.DEFAULT_RECT);
        mBase.set(Defaults.DEFAULT_RECT);
        lastCropBound.set(Defaults.DEFAULT_RECT);
    }

    /**
     * Rebuilds imageMatrix from mBound and the bounds. When scale-locked, the whole image is
     * stretched to the view. With animate, cropBound fills the view and is moved to the origin.
     * For example, a 1000x500 view and cropBound (200, 100, 1200, 600) give scale 1 and translate
     * (-200, -100). Otherwise the whole mBase fills the view. An active cropOperation replaces the
     * scale, and the translation is still added after it.
     */
    public void updateMatrix(boolean animate) {
        float scaleX;
        float scaleY;
        if (this.isScaleLocked) {
            scaleX = this.mBound.width() / this.mBase.width();
            scaleY = this.mBound.height() / this.mBase.height();
            Matrix matrix = new Matrix();
            matrix.postScale(scaleX, scaleY);
            // mapRect here writes into a rectangle that is then discarded.
            matrix.mapRect(new RectF(), this.mBase);
            this.imageMatrix.set(matrix);
        } else {
            if (animate) {
                scaleX = this.mBound.width() / this.cropBound.width();
                scaleY = this.mBound.height() / this.cropBound.height();
            } else {
                scaleX = this.mBound.width() / this.mBase.width();
                scaleY = this.mBound.height() / this.mBase.height();
            }
            Matrix matrix = new Matrix();
            matrix.postScale(scaleX, scaleY);
            RectF mapped = new RectF();
            matrix.mapRect(mapped, this.mBase);
            if (this.cropOperation != null && this.cropOperation.hasChanges()) {
                matrix = this.cropOperation.computeMatrix(this.mBase, mapped);
            }
            this.imageMatrix.set(matrix);
            if (animate) {
                matrix.reset();
                matrix.postScale(scaleX, scaleY);
                matrix.mapRect(mapped, this.cropBound);
                this.imageMatrix.postTranslate(-mapped.left, -mapped.top);
            }
        }
    }

    @Override
    public boolean fitRect(RectF nRect, RectF aRect, RectF gRect, boolean animate) {
        super.fitRect(nRect, aRect, gRect, animate);
        mBound.set(nRect);
        if (sourceBitmap != null) {
            updateMatrix(animate);
        }
        return canDraw;
    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("LAYER").value("SingeImage");
        writer.name("IMAGE").value(this.imageUri.toString());
        writer.name("maxWidth").value((long) this.maxWidth);
        writer.name("maxHeight").value((long) this.maxHeight);
        writer.name("singleWidth").value((long) this.singleWidth);
        writer.name("singleHeight").value((long) this.singleHeight);
        writer.name("focusProgress").value((long) this.focusProgress);
        writer.name("isOperateMode").value(this.isOperateMode);
        writer.name("isCrop").value(this.cropEnabled);
        ImageSource it = this.editView.createItem(this.imageUri);
        if (it != null) {
            it.keep(this.editView.getHistory().getCurrent().layers);
            it.serialize(writer);
        }
        writer.endObject();
    }

    public void release() {
    }

    public boolean onAction(EditorAction action) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public void setVisibility(int visibility) {

    }

    @Override
    public int getHeight() {
        return R.string.fenvaro_mime_type_image;
    }

    @Override
    public int getWidth() {
        return 0;
    }

    /**
     * Runs layer updates on the main thread, where drawing and invalidation happen. Every message
     * first checks that the layer still exists.
     */
    public static final class LayerHandler extends Handler {
        public final WeakReference<SingleImageLayer> layerRef;

        public LayerHandler(SingleImageLayer layer) {
            super(Looper.getMainLooper());
            layerRef = new WeakReference<>(layer);
        }

        @Override
        public void handleMessage(Message msg) {
            final SingleImageLayer layer = layerRef.get();
            if (layer == null) {
                return;
            }
            switch (msg.what) {
                case MESSAGE_UPDATE_SAMPLE:
                    // Ends any touch state and redraws.
                    layer.isIdle = true;
                    layer.reset();
                    break;
                case MESSAGE_REFRESH_PREVIEW:
                    final EditorCallback callback = layer.listener;
                    if (callback == null) {
                        return;
                    }
                    if (callback.bitmapCallback != null) {
                        // Reports the current base and crop bounds, with true, to the bitmap
                        // callback.
                        callback.bitmapCallback.applyRect(layer.mBase, layer.cropBound, true);
                    }
                    break;
                case MESSAGE_TRACK_CROP_BOUNDS:
                    // Recomputes cropBound from cropOperation's crop rect, which is in view
                    // coordinates, scaled by mBase/mBound. It marks the crop active, copies it to
                    // lastCropBound, and reports it like MESSAGE_REFRESH_PREVIEW. Nothing happens
                    // without a cropOperation.
                    final ImageTransformer param = layer.cropOperation;
                    if (param == null) {
                        return;
                    }
                    final RectF src = layer.mBound;
                    final RectF dst = param.getCropRect();
                    final FinalBitmapCallback cropCallback = layer.listener.bitmapCallback;
                    if (cropCallback != null) {
                        layer.isCrop = true;
                        Matrix m = new Matrix();
                        m.postScale(layer.mBase.width() / src.width(), layer.mBase.height() / src.height());
                        m.mapRect(layer.cropBound, dst);
                        layer.lastCropBound.set(layer.cropBound);
                        cropCallback.applyRect(layer.mBase, layer.cropBound, true);
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
