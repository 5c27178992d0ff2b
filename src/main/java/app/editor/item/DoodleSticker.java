/*
 * Holds a bitmap that the user reveals or hides by painting and erasing soft strokes while the
 * element is locked. When unlocked, touches go to the base. onTouchEvent turns down, move and up
 * events into addPoint calls. addPoint maps each point into bitmap pixels, extends the live path
 * for the brush mode and, on release, saves a DrawStroke with its size, mode and blur. drawContent
 * replays the strokes into a layer and draws the bitmap through them with SRC_IN, so the bitmap
 * shows only where paint remains. beginLayer must open the outer layer first, and onLayoutChanged
 * sets the scale factors that size it and scale touches.
 */
package app.editor.item;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.JsonWriter;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.core.content.ContextCompat;

import com.fenvaro.lib.photos.editor.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import app.common.Defaults;
import app.edit.TaskCallback;
import app.editor.layer.EditorContext;
import app.shape2.DensityUtils;
import app.sticker.StickerData;
import crop.DrawStroke;
import util.shape.CurvePath;

public final class DoodleSticker extends BaseElement implements TaskCallback {
    public final StickerData stickerData;
    /**
     * onResult reads this field rather than its argument, so it has to hold the bitmap before the
     * result arrives.
     */
    public Bitmap bitmap;
    public RectF bitmapBounds;
    /**
     * Target size for the cover fit and the double-tap refit; twice this size bounds the stroke
     * layer in drawContent.
     */
    public int width;
    public int height;
    /**
     * Factors set by onLayoutChanged, applied to touch points and to the outer layer size;
     * beginLayer raises values below 1 to 1 when not scaling.
     */
    public float scaleX = 1;
    public float scaleY = 1.0F;
    public boolean locked = false;
    /**
     * Scaled touch slop from ViewConfiguration in pixels; moves that stay within it of the down
     * point are not recorded.
     */
    public int touchSlop;
    public float strokeWidth = 20.F;    //画笔宽度
    public int actionState = 0;   //0开始绘制 1绘制 2结束绘制
    public long lastTapTime = 0L;
    public int blendModeIndex = 3;
    public boolean touchReleased = true;
    /**
     * Live path for eraser mode, drawn with eraserPaint while a finger is down.
     */
    public CurvePath smoothPath;
    /**
     * Live path for draw mode, drawn with strokePaint while a finger is down.
     */
    public BrushPath drawPath;
    /**
     * Gets every point of the stroke in progress whatever the mode, and becomes the saved
     * DrawStroke's path on release.
     */
    public BrushPath currentStroke;
    /**
     * Starts as identity, so the bitmap is drawn at its own pixel coordinates, the space addPoint
     * maps strokes into.
     */
    public Matrix matrix;
    public Paint bitmapPaint;
    public Paint strokePaint;
    public Paint eraserPaint;
    public Paint guidePaint;
    /**
     * Latest move position in scaled coordinates; also the centre of the guide circle.
     */
    public float currentX;
    public float currentY;
    /**
     * Down position in scaled coordinates; moves are measured against it for the slop check.
     */
    public float lastTouchX;
    public float lastTouchY;
    /**
     * Picks which live path addPoint extends: drawPath when true, smoothPath when false.
     */
    public boolean mainPathActive = true;
    /**
     * Finished strokes in drawing order, replayed on every drawContent.
     */
    public ArrayList strokes;
    /**
     * Copy of strokes taken after a finished stroke, holding the same DrawStroke objects.
     */
    public ArrayList undoStrokes;
    /**
     * Save count from the saveLayer in beginLayer, restored at the end of drawContent.
     */
    public int layerId = 0;
    /**
     * Replaced in the constructor by 3 dp in pixels; used as the mask blur of live and newly saved
     * strokes and to widen the guide circle.
     */
    public float blurRadius = 9.0f;
    public int drawMode = 1;//0eraser 1draw
    /**
     * Starts equal to the DEFAULT_RECT sentinel; the first layout replaces it and later layouts
     * are measured against it.
     */
    public RectF lastBounds;
    /**
     * False hides the outline the base draws around a selected element.
     */
    public boolean showBorder = true;

    public DoodleSticker(EditorContext context, StickerData data) {
        super(context);
        this.matrix = new Matrix();
        this.strokes = new ArrayList();
        this.undoStrokes = new ArrayList();
        this.lastBounds = new RectF(Defaults.DEFAULT_RECT);
        Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SCREEN);
        Xfermode xfermode2 = new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN);
        Xfermode xfermode3 = new PorterDuffXfermode(PorterDuff.Mode.DARKEN);
        Xfermode xfermode4 = new PorterDuffXfermode(PorterDuff.Mode.OVERLAY);
        Xfermode xfermode5 = new PorterDuffXfermode(PorterDuff.Mode.ADD);
        Xfermode xfermode6 = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
        blurRadius = DensityUtils.dpToPx(context.context, 3.0f);

        this.stickerData = data;
        this.bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // SRC_IN keeps the bitmap only where the layer beneath already has paint, so the strokes
        // act as its mask.
        this.bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        this.bitmapPaint.setAntiAlias(true);
        this.strokePaint = new Paint();
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        this.strokePaint.setDither(true);
        this.strokePaint.setStrokeJoin(Paint.Join.ROUND);
        this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
        // The blur gives strokes a soft edge; width and blur are set again for each stroke when
        // drawing.
        this.strokePaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
        this.eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLEAR removes pixels along the path, which is how eraser strokes cut paint away.
        this.eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        this.eraserPaint.setAntiAlias(true);
        this.eraserPaint.setDither(true);
        this.eraserPaint.setStyle(Paint.Style.STROKE);
        this.eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        this.eraserPaint.setStrokeWidth(strokeWidth);
        this.eraserPaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
        // Outline of the brush circle shown under the finger.
        this.guidePaint = new Paint();
        this.guidePaint.setAntiAlias(true);
        this.guidePaint.setDither(true);
        this.guidePaint.setStyle(Paint.Style.STROKE);
        this.guidePaint.setStrokeJoin(Paint.Join.ROUND);
        guidePaint.setColor(ContextCompat.getColor(context.context, R.color.editor_theme_color));
        guidePaint.setStrokeWidth(DensityUtils.dpToPx(context.context, 2.0f));
        Random mRandom = new Random();
        ViewConfiguration vc = ViewConfiguration.get(context.context);
        int mTouchSlop = vc.getScaledTouchSlop();
        this.touchSlop = mTouchSlop;
        CurvePath mCurvePath = new CurvePath();
        this.smoothPath = mCurvePath;
        BrushPath mPath = new BrushPath("path");
        this.drawPath = mPath;
        this.elementType = 3;
    }


    @Override
    public final void onResult(Object original) {
        // The argument is not used; nothing happens while bitmap is null.
        Drawable drawable = (Drawable) original;
        if (bitmap != null) {
            this.bitmapBounds = new RectF(0.0f, 0.0f, (float) this.bitmap.getWidth(), (float) this.bitmap.getHeight());
            if (isVisible()) {
                refresh();
            }
            // The fit runs on every result, as there is no initialized check: width and height
            // 1000 with a 500×250 frame give ratios 2 and 4, so the element scales by 4 and moves
            // to (500, 500).
            float vWidth = this.frameRect.width();
            float vHeight = this.frameRect.height();
            float voucherWidth = (float) this.width;
            float voucherHeight = (float) this.height;
            float horizontalRatio = voucherWidth / vWidth;
            float verticalRatio = voucherHeight / vHeight;
            float finalRatio = Math.max(horizontalRatio, verticalRatio);
            this.applyScale(finalRatio, finalRatio, true);
            int vecX = this.width / 2;
            int vecY = this.height / 2;
            this.translateTo(vecX, vecY);
        }
    }


    @Override
    public final void drawContent(Canvas canvas) {
        if (this.bitmap != null) {
            // Eraser strokes first clear their paths on the layer from beginLayer; each stroke
            // puts its own blur and width on the shared paint before it is drawn.
            Iterator iterator = this.strokes.iterator();
            while (iterator.hasNext()) {
                DrawStroke stroke = (DrawStroke) iterator.next();
                this.eraserPaint.setMaskFilter(new BlurMaskFilter(stroke.getGradientWidth(), BlurMaskFilter.Blur.NORMAL));
                this.eraserPaint.setStrokeWidth(stroke.getSize());
                if (stroke.getDrawMode() == 0) {
                    canvas.drawPath(stroke.getLinePath(), this.eraserPaint);
                }
            }
            // While a finger is down in eraser mode, the live eraser path clears that layer as
            // well.
            if (!this.touchReleased && this.drawMode != 1) {
                this.eraserPaint.setMaskFilter(new BlurMaskFilter(this.blurRadius, BlurMaskFilter.Blur.NORMAL));
                if (this.drawMode == 0) {
                    this.eraserPaint.setStrokeWidth(this.strokeWidth);
                    canvas.drawPath(this.smoothPath, this.eraserPaint);
                }
            }
            // Inner mask layer: strokes go into it, the bitmap is composited over them with
            // SRC_IN, and restoreToCount(saveCount) merges the result down.
            int saveCount = canvas.saveLayer(0.0F, 0.0F, (float) (this.width * 2), (float) (this.height * 2), null, Canvas.ALL_SAVE_FLAG);
            // Replay order matters: a later eraser stroke removes paint from earlier draw strokes,
            // and a later draw stroke paints an erased area again.
            for (int index = 0; index < this.strokes.size(); index++) {
                DrawStroke stroke = (DrawStroke) this.strokes.get(index);
                int strokeMode = stroke.getDrawMode();
                if (strokeMode == 1) {
                    this.strokePaint.setStyle(Paint.Style.STROKE);
                    this.strokePaint.setMaskFilter(new BlurMaskFilter(stroke.getGradientWidth(), BlurMaskFilter.Blur.NORMAL));
                    this.strokePaint.setStrokeWidth(stroke.getSize());
                    canvas.drawPath(stroke.getLinePath(), this.strokePaint);
                } else if (strokeMode == 0) {
                    this.eraserPaint.setMaskFilter(new BlurMaskFilter(stroke.getGradientWidth(), BlurMaskFilter.Blur.NORMAL));
                    this.eraserPaint.setStrokeWidth(stroke.getSize());
                    canvas.drawPath(stroke.getLinePath(), this.eraserPaint);
                }
            }
            canvas.save();
            // The stroke in progress is not in strokes yet, so it is drawn from the live path of
            // the current mode with the current width and blur.
            if (!this.touchReleased) {
                int mode = this.drawMode;
                if (mode == 1) {
                    this.strokePaint.setMaskFilter(new BlurMaskFilter(this.blurRadius, BlurMaskFilter.Blur.NORMAL));
                    this.strokePaint.setStyle(Paint.Style.STROKE);
                    this.strokePaint.setStrokeWidth(this.strokeWidth);
                    canvas.drawPath(this.drawPath, this.strokePaint);
                } else if (mode == 0) {
                    this.eraserPaint.setMaskFilter(new BlurMaskFilter(this.blurRadius, BlurMaskFilter.Blur.NORMAL));
                    this.eraserPaint.setStrokeWidth(this.strokeWidth);
                    canvas.drawPath(this.smoothPath, this.eraserPaint);
                }
            }
            canvas.restore();
            Bitmap content = this.bitmap;
            if (content != null) {
                // Drawn after every stroke so SRC_IN sees the finished mask; drawn earlier, it
                // would find nothing to keep.
                canvas.drawBitmap(content, this.matrix, this.bitmapPaint);
            }
            canvas.restoreToCount(saveCount);
        }
        // Closes the layer from beginLayer, so beginLayer has to run before every drawContent.
        canvas.restoreToCount(this.layerId);
        if (!this.touchReleased) {
            // Radius is half of width plus blur: width 20 and blur 9 give 14.5.
            canvas.drawCircle(this.currentX, this.currentY, (this.strokeWidth + this.blurRadius) / 2.0F, this.guidePaint);
        }
    }


    @Override
    public final void drawGuide(Canvas canvas) {
        if (showBorder) {
            super.drawGuide(canvas);
        }
    }

    @Override
    public final void beginLayer(Canvas canvas) {
        // If layerRect is null, no layer is opened and layerId keeps its previous value.
        int saveCount = this.layerId;
        if (this.layerRect != null) {
            if (!this.scaling) {
                // The clamp writes the fields, so later touches are scaled by at least 1 as well.
                if (this.scaleX < 1.0F) {
                    this.scaleX = 1.0F;
                }
                if (this.scaleY < 1.0F) {
                    this.scaleY = 1.0F;
                }
            }
            // Layer size is the layout size scaled back up: a 500-wide layout with scaleX 2 gives
            // a 1000-wide layer.
            saveCount = canvas.saveLayer(0.0F, 0.0F, this.layerRect.width() * this.scaleX, this.layerRect.height() * this.scaleY, null, Canvas.ALL_SAVE_FLAG);
        }

        this.layerId = saveCount;
    }


    @Override
    public final void onLayoutChanged(RectF newRect, RectF startRect, RectF endRect, boolean animate) {
        super.onLayoutChanged(newRect, startRect, endRect, animate);
        // The first layout is stored as the reference size.
        if (Defaults.DEFAULT_RECT.equals(this.lastBounds)) {
            this.lastBounds.set(this.layerRect);
        } else {
            // Later layouts always compare with that first size: reference 1000 wide, new layout
            // 500 gives ratioX 0.5 and scaleX 2, so touch x 100 becomes 200.
            this.ratioX = this.layerRect.width() / this.lastBounds.width();
            this.ratioY = this.layerRect.height() / this.lastBounds.height();
            this.scaleX = 1.0F / this.ratioX;
            this.scaleY = 1.0F / this.ratioY;
        }
    }



    /**
     * Any mode other than 1 selects the eraser, with drawMode 0 and points sent to smoothPath; it
     * takes effect from the next addPoint.
     */
    public final void setBrushMode(int mode) {
        if (mode == 1) {
            this.mainPathActive = true;
            this.drawMode = 1;
        } else {
            this.drawMode = 0;
            this.mainPathActive = false;
        }

    }

    @Override
    public final void onTouch(MotionEvent motionEvent) {
        long now = System.currentTimeMillis();
        // a second tap within 220 ms fits the element to the target size again
        if (now - lastTapTime < 220L && !locked) {
            // Values are read before resetTransform, so the shift brings the current frame centre
            // to (width/2, height/2).
            RectF s = frameRect;
            float vWidth = s.width();
            float vHeight = s.height();
            float voucherWidth = width;
            float voucherHeight = height;
            float horizontalRatio = voucherWidth / vWidth;
            float verticalRatio = voucherHeight / vHeight;
            float vecX = s.centerX() - width / 2;
            float vecY = s.centerY() - height / 2;
            float finalRatio = Math.max(horizontalRatio, verticalRatio);
            this.resetTransform();
            this.scaleAndTranslate(finalRatio, finalRatio, -vecX, -vecY);
        }
        // Stamped on every event, so the 220 ms window runs from the last event of any kind.
        lastTapTime = System.currentTimeMillis();
        super.onTouch(motionEvent);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        MotionEvent copy;
        int action;
        boolean isLocked = this.locked;
        boolean moved = true;
        // Only a locked element draws; an unlocked one hands the event to the base.
        if (isLocked) {
            // Work is done on a copy, which is recycled at the end; the event itself is left
            // untouched.
            copy = MotionEvent.obtain(event);
            action = copy.getAction();
            // Codes are the MotionEvent actions 0 down, 1 up, 2 move and 3 cancel; any other
            // action, such as a second finger going down, records nothing but is still consumed.
            if (action != 0) {
                if (action != 1) {
                    if (action != 2) {
                        if (action == 3) {
                            this.touchReleased = true;
                            this.actionState = 2;
                            // Cancel ends the stroke like up; state 2 does not use the point, so
                            // passing it unscaled changes nothing.
                            this.addPoint(copy.getX(), copy.getY());
                        }
                    } else {
                        this.touchReleased = false;
                        this.currentX = copy.getX() * this.scaleX;
                        this.currentY = copy.getY() * this.scaleY;
                        int dx = (int) (this.currentX - this.lastTouchX);
                        int dy = (int) (this.currentY - this.lastTouchY);
                        // Measured from the down point, which moves do not update: with slop 8 and
                        // a down at (100,100), a move to (105,103) is dropped and one to (110,100)
                        // is recorded, and later moves back inside that square are dropped again.
                        if (Math.abs(dx) <= this.touchSlop && Math.abs(dy) <= this.touchSlop) {
                            moved = false;
                        }

                        if (moved) {
                            this.actionState = 1;
                            this.addPoint(this.currentX, this.currentY);
                        }
                    }
                } else {
                    this.touchReleased = true;
                    this.actionState = 2;
                    this.addPoint(copy.getX(), copy.getY());
                }
            } else {
                this.touchReleased = false;
                this.actionState = 0;
                // Down coordinates are scaled like move ones so the slop check compares points in
                // the same space.
                this.lastTouchX = copy.getX() * this.scaleX;
                this.lastTouchY = copy.getY() * this.scaleY;
                this.addPoint(this.lastTouchX, this.lastTouchY);
            }

            copy.recycle();
            // Every handled event redraws so the live path and guide circle follow the finger.
            this.refresh();
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }


    @Override
    public final void release() {
    }

    @Override
    public final void onProgress() {
    }

    @Override
    public final RectF getDrawBounds() {
        return this.bitmapBounds;
    }

    @Override
    public final void serializeExtra(JsonWriter writer) {
    }

    @Override
    public final void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("ferModeIndex");
        writer.value(this.blendModeIndex);
        super.serialize(writer);
        stickerData.serialize(writer);
        writer.endObject();
    }

    /**
     * Maps view coordinates into bitmap coordinates. Bitmap 1000 wide, frame 500 wide at left 100:
     * scale 2, scaled left 200, so x 150 maps to 100. bitmapBounds has to be set by onResult
     * first.
     */
    public final void addPoint(float x, float y) {
        Matrix mMatrix = new Matrix();
        float[] pts = {x, y};
        mMatrix.postScale(bitmapBounds.width() * 1 / frameRect.width(), bitmapBounds.height() * 1 / frameRect.height());
        RectF rectF = new RectF();
        mMatrix.mapRect(rectF, frameRect);
        mMatrix.postTranslate(-rectF.left, -rectF.top);
        mMatrix.mapPoints(pts);

        x = pts[0];
        y = pts[1];

        // State 1 needs a stroke opened by state 0; currentStroke is not cleared when a stroke
        // ends, so it is otherwise null or an older stroke.
        switch (actionState) {
            case 0:
                eraserPaint.setStrokeWidth(strokeWidth / 2);
                if (mainPathActive)
                    drawPath.moveTo(x, y);
                else
                    smoothPath.moveTo(x, y);
                // currentStroke is extended whatever the mode, so the saved stroke holds the whole
                // path even though only one live path grows.
                currentStroke = new BrushPath(null);
                currentStroke.moveTo(x, y);
                break;
            case 1:
                if (mainPathActive)
                    drawPath.lineTo(x, y);
                else
                    smoothPath.lineTo(x, y);
                currentStroke.lineTo(x, y);
                break;
            case 2:
                // Size, mode and blur are taken at release, not at the first point.
                DrawStroke drawStroke = new DrawStroke();
                BrushPath stroke = currentStroke;
                // Until a first down has opened a stroke, a release records nothing.
                if (stroke != null) {
                    stroke.key = "single_data_path";
                    drawStroke.setLinePath(stroke);
                    drawStroke.setSize(strokeWidth);
                    drawStroke.setDrawMode(drawMode);
                    drawStroke.setEraser(!mainPathActive);
                    drawStroke.setGradientWidth(blurRadius);
                    strokes.add(drawStroke);
                    drawPath.reset();
                    if (undoStrokes.size() != strokes.size()) {
                        undoStrokes.clear();
                        undoStrokes.addAll(strokes);
                    }
                    undoStrokes.size();

                    // Both live paths are cleared so drawContent stops drawing the stroke as in
                    // progress.
                    smoothPath.reset();
                }
                break;
            default:
        }
    }
}
