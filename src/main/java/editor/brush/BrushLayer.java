/*
 * Turns touch gestures into stored brush strokes for the photo editor and replays them onto a
 * canvas. onTouchEvent multiplies each touch by invScaleX/invScaleY to get stored coordinates,
 * then feeds the working path or point list that the current shapeType selects. On ACTION_UP the
 * finished stroke's geometry and style are copied into currentStroke, which is appended to both
 * strokes and redoStrokes. drawContent replays the stored strokes in order, then the live stroke,
 * and ends with restoreToCount, so beginLayer must open the layer on the same canvas first. The
 * min/max fields grow as points arrive; getDrawBounds pads them into brushBounds, which serialize
 * writes out as "brushOrigin".
 */
package editor.brush;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.JsonWriter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.R;

import app.brush.BrushLine;
import app.brush.BrushPoint;
import app.edit.BatchTask;
import app.edit.DeserializeContext;
import app.editor.item.BaseElement;
import app.editor.item.BrushPath;
import app.editor.layer.EditorContext;
import app.shape2.DensityUtils;
import app.common.Defaults;
import editor.text.TextUtil;
import editor.ui.EditorPanel;
import util.shape.StrokeSmoother;
import util.shape.CurvePath;
import util.shape.SizedPoint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * An editor element of type 8 that fills the whole canvas. Its fields fall into four groups:
 * gesture state (down, current and up positions, moved, drawn), the stroke being built (the
 * working paths, currentStroke and the spline), stored history (strokes, redoStrokes, strokeCount)
 * and shared Paint objects. The drawing helpers reconfigure those Paint objects on every call.
 */
public final class BrushLayer extends BaseElement {
    /**
     * Width given to the latest pen sample for types 7 and 8. On touch-down it is seeded from the
     * stylus sample or from 0.8 × baseWidth.
     */
    public double lastWidth;
    /**
     * Speed of the previous pen segment; computeStrokeWidth blends it with the new speed. It is
     * reset to 0 on touch-down and updated only once a stroke has two points.
     */
    public double lastSpeed;
    /**
     * Previous point while drawStampPoints walks a list, read by drawStrokeSegment as the segment
     * start. ACTION_UP also points it at the pen stroke's final sample.
     */
    public BrushPoint lastPoint;
    /**
     * Touch-down position in stored coordinates. A committed stroke sets it to -1, and the line,
     * rectangle and circle drawers take -1 to mean there is no live shape.
     */
    public float down_x;
    public float down_y;
    /**
     * Latest move position in stored coordinates; the live shape previews use it as their end
     * point.
     */
    public float currentX;
    public float currentY;
    /**
     * End position, set only when a stroke is committed on ACTION_UP.
     */
    public float upX;
    public float upY;
    /**
     * Layout width divided by originRect width; its reciprocal becomes invScaleX.
     */
    public float layoutScaleX;
    /**
     * Image that pickColorFromBitmap samples in magnifier mode. While null, no colour is picked.
     */
    public Bitmap colorBitmap;
    public boolean active;
    /**
     * Set through setStampDrawables; the first drawable's intrinsic width × magicScale gives
     * stampWidth.
     */
    public Drawable[] stampDrawables;
    public BrushListener listener;
    /**
     * Starts equal to Defaults.DEFAULT_RECT; onLayoutChanged replaces it with the first layout's
     * layerRect. The later scale factors are measured against it.
     */
    public RectF originRect = new RectF(Defaults.DEFAULT_RECT);
    /**
     * Last point that addPointIfFar accepted; the next stamp or text point must be far enough from
     * it on either axis.
     */
    public float lastX = 0.0F;
    public float lastY = 0.0F;
    /**
     * resources.getColor in the constructor overwrites this value. The paints built before that
     * call took this initial value.
     */
    public int brushColor = -65536;
    public int brushSize = 10;
    /**
     * Replaced in the constructor by the system's scaled touch slop. A move counts only if it goes
     * past this on the x or the y axis.
     */
    public int touchSlop = 0;
    /**
     * Committed strokes, in the order drawContent paints them. Every commit appends to both lists
     * and then resyncs redoStrokes to match strokes.
     */
    public ArrayList<BrushLine> strokes = new ArrayList<>();
    public ArrayList<BrushLine> redoStrokes = new ArrayList<>();
    /**
     * Collects points for the gesture in progress. On commit it is added to both lists and
     * replaced by a new BrushLine.
     */
    public BrushLine currentStroke = new BrushLine();
    /**
     * Centre (indices 0 and 1) and edge point (2 and 3) of the last circle drawCircleStroke
     * computed. They are reused when it is called with down_x -1.
     */
    public float[] circlePoints = new float[4];
    /**
     * Normalised rectangle from the most recent drawRectStroke call; ACTION_UP reads it to add a
     * rectangle's extent to the bounds.
     */
    public RectF arrowRect = new RectF();
    public int textSize = 35;
    /**
     * Length of both the drawn dash and the gap. setBrushSize sets it to 1.5 × the size.
     */
    public float dashSpace = 20.0F;
    /**
     * Width of the last character drawTextStroke measured. The text tool uses it as the minimum
     * spacing between points, so wider letters spread further apart.
     */
    public float textWidth = 20.0F;
    /**
     * Index into stampSets for the stamp tool (type 11). magicScale, set to size / 30 by
     * setBrushSize, scales each stamp's intrinsic size.
     */
    public int magicPosition = 0;
    public float magicScale = 1.0F;
    /**
     * Written by getDrawBounds and loaded by deserialize. drawContent mirrors about its centre and
     * serialize saves its four edges.
     */
    public RectF brushBounds = new RectF();
    /**
     * Recomputed on every move against the down point. Coming back within the slop of the start
     * therefore stops appending points until the finger leaves that area again.
     */
    public boolean moved = false;
    /**
     * Becomes true the first time a move in this gesture passes the slop. Without it ACTION_UP
     * commits nothing, so a plain tap stores no stroke.
     */
    public boolean drawn = false;
    /**
     * Built in step with the working path from touch-down onward. For types 0, 6, 9, 10 and 12 it
     * becomes the stored path, under a key naming its kind.
     */
    public BrushPath currentPath = null;
    /** 当前绘制类型：0-画笔、1-箭头、2-直线、3-矩形、4-圆形、5-文字、6-虚线...*/
    public int shapeType = 0;
    /**
     * Number of entries in redoStrokes after the last commit; canApply needs it to be non-zero.
     */
    public int strokeCount = 0;
    /**
     * Last pen sample kept for types 7 and 8. The distance to the next sample sets both speed and
     * the number of curve steps.
     */
    public BrushPoint prevPoint = new BrushPoint(0.0F, 0.0F);
    /**
     * Spline whose control points move forward with each pen sample. evaluateAt(t) returns points
     * between them, which fill currentStroke.hwPoints.
     */
    public StrokeSmoother smoother = new StrokeSmoother();
    /**
     * Source region inside brushTexture, set to its top-left quarter; dstRect is reused for each
     * textured dab.
     */
    public Rect srcRect = new Rect();
    public RectF dstRect = new RectF();
    /**
     * Characters the text tool repeats along its points; the default comes from a string resource.
     */
    public String text = "";
    public int modeLine = 1;
    /**
     * Passed to onBrushStateChanged: modeStroke after a commit and modeClear from resetState.
     */
    public int modeStroke = 2;
    public int modeClear = 3;
    /**
     * Touch coordinates are multiplied by these factors before storage. They stay 1 until a layout
     * that follows the first one.
     */
    public float invScaleX = 1.0F;
    public float invScaleY = 1.0F;
    /**
     * When false, every event goes straight to the base class and no drawing happens.
     */
    public boolean touchEnabled = true;
    /**
     * Time of the last non-magnifier ACTION_UP. A commit needs a positive gap since then.
     */
    public long lastTapTime = 0L;
    /**
     * Union of everything drawn, in stored coordinates. The minimums start at originRect's
     * right/bottom and the maximums at 0, so the first point moves both. getDrawBounds treats a
     * maxX or maxY of 0 as nothing drawn yet.
     */
    public float minX = 0.0F;
    public float maxX = 0.0F;
    public float maxY = 0.0F;
    public float minY = 0.0F;
    /**
     * Makes onLayoutChanged seed the minimums only once; resetState seeds them again the same way.
     */
    public boolean boundsInitialized = false;
    /** 预览视图 是否显示魔法笔刷*/
    public boolean useMagicBounds = false;
    /** 在不停绘制标记*/
    public boolean isDrawing = false;
    /** 标记是否保存*/
    public boolean isSaved = true;
    /** 生成圆的半径*/
    public float circleRadius = 0.0F;
    /**
     * Colour-pick mode. Touches sample colorBitmap and drawContent shows a crosshair and ring
     * instead of the stroke preview. ACTION_UP clears it only when a listener is set.
     */
    public boolean isMagnifying = false;
    /**
     * Ring radius (30 dp) and half-length of the crosshair arms (2 dp), both set in the
     * constructor.
     */
    public int magnifierRadius = 100;
    public int crossSize = 5;
    /**
     * Eraser stroke width; the constructor and setBrushSize both make it twice the brush size.
     */
    public float eraserSize = 5.0F;
    /**
     * Count returned by saveLayer in beginLayer; drawContent restores to it.
     */
    public int saveCount = 0;
    /**
     * Outline paint for arrows, lines, rectangles and circles; each of those helpers sets its
     * colour and width before drawing.
     */
    public Paint strokePaint;
    public Paint dashPaint;
    public Paint glowPaint;
    public BlurMaskFilter blurFilter;
    public Paint whitePaint;
    public Paint shadowPaint;
    public Paint outlinePaint;
    public Paint linePaint;
    public Paint fillPaint;
    public Paint stampPaint;
    public Paint textPaint;
    public Paint eraserPaint;
    public Paint ringPaint;
    public Paint crossPaint;
    /**
     * Minimum spacing between stamp points. The constructor starts it from one stamp drawable's
     * width, and setStampDrawables or setBrushSize recompute it.
     */
    public float stampWidth;
    /**
     * Indexed by magicPosition. Entries 0 to 4 are empty, and drawStamps returns without drawing
     * for an empty set.
     */
    public Drawable[][] stampSets;
    /**
     * Shared working path for types without a dedicated one (arrow, line, rectangle, circle,
     * text). The drawers rebuild it from the end points, and ACTION_UP stores it with setPath.
     */
    public CurvePath genericPath;
    public CurvePath eraserPath;
    public CurvePath dashPath;
    public CurvePath linePath;
    public CurvePath glowPath;
    public CurvePath strokePath;
    /**
     * Reference width for the pen tools: 60 at first, then 1.2 × the size after setBrushSize.
     */
    public double baseWidth;
    /**
     * Solid texture for type 8 dabs; the constructor builds it.
     */
    public Bitmap brushTexture;
    /** The element covers the whole canvas and is not moved by gestures. */
    public boolean fullCanvas;
    public boolean fixedPosition;
    /**
     * Written out by serializeExtra as "brushLayerIndex".
     */
    public int elementId;
    public int controlMode;
    public Drawable mirrorIcon;
    public Drawable copyIcon;
    public boolean showBorder;
    /** 1 draws the strokes mirrored about the centre of brushBounds. */
    public int mirrorState;
    /** When false, the inverse layout scale is kept at 1 or more. */
    public boolean allowScaleDown;
    /** When true, a single tap clears every stroke. */
    public boolean clearOnTap;
    /** The draw panel's mode: 1 is its eraser, so setBrushType picks the eraser (12) then. */
    public int brushMode;
    /** When false, brushMode 1 keeps the chosen tool instead of the eraser. */
    public boolean eraserEnabled = true;
    /** The matrix's nine values as of the last draw; all 0 until the element is first drawn. */
    public final float[] matrixValues = new float[9];

    /**
     * Builds every paint, the stamp sets and the texture up front, so the drawing methods only
     * change colours, widths and effects. Sizes come from dp or resources: magnifier, crosshair
     * and brush size, with the eraser at twice the brush size.
     */
    public BrushLayer(EditorContext editorContext, int elementId) {
        super(editorContext);
        elementType = 8;
        fullCanvas = true;
        fixedPosition = true;
        this.elementId = elementId;
        magnifierRadius = DensityUtils.dpToPx(editorContext.context, 30.0F);
        crossSize = DensityUtils.dpToPx(editorContext.context, 2.0F);
        brushSize = DensityUtils.dpToPx(editorContext.context, 5.0F);
        eraserSize = brushSize * 2;
        Context context = editorContext.context;
        // A corner radius of 200 rounds path joins. The glow, white, shadow, outline and line
        // paints all share this effect.
        CornerPathEffect cornerPathEffect = new CornerPathEffect(200.0F);
        int primaryColor = brushColor;
        strokePaint = new Paint(1);
        strokePaint.setColor(primaryColor);
        strokePaint.setStrokeWidth(brushSize);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);

        dashPaint = new Paint();
        dashPaint.setColor(primaryColor);
        dashPaint.setStrokeWidth(brushSize);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setAntiAlias(true);
        dashPaint.setStrokeJoin(Paint.Join.ROUND);
        dashPaint.setStrokeCap(Paint.Cap.ROUND);
        dashPaint.setPathEffect(cornerPathEffect);
        // A Paint holds one path effect, so this dash (on and off both dashSpace, phase 10)
        // replaces the corner effect set on the previous line.
        DashPathEffect pathEffect = new DashPathEffect(new float[]{dashSpace, dashSpace}, 10.0F);
        dashPaint.setPathEffect(pathEffect);

        glowPaint = new Paint();
        // Glow halo for type 9: 1.5 × the brush width, blurred by the normal 10 px mask that the
        // eraser also uses. drawGlowStroke recolours it per stroke.
        glowPaint.setColor(context.getResources().getColor(R.color.editor_pink));
        glowPaint.setStrokeWidth(brushSize * 1.5F);
        glowPaint.setStyle(Paint.Style.STROKE);
        glowPaint.setAntiAlias(true);
        glowPaint.setStrokeJoin(Paint.Join.ROUND);
        glowPaint.setStrokeCap(Paint.Cap.ROUND);
        glowPaint.setPathEffect(cornerPathEffect);
        blurFilter = new BlurMaskFilter(10.0F, BlurMaskFilter.Blur.NORMAL);
        glowPaint.setMaskFilter(blurFilter);

        // White core that drawGlowStroke draws over the blurred halo.
        whitePaint = new Paint();
        whitePaint.setColor(Color.WHITE);
        whitePaint.setStrokeWidth(brushSize);
        whitePaint.setStyle(Paint.Style.STROKE);
        whitePaint.setAntiAlias(true);
        whitePaint.setStrokeJoin(Paint.Join.ROUND);
        whitePaint.setStrokeCap(Paint.Cap.ROUND);
        whitePaint.setPathEffect(cornerPathEffect);

        // Black and 5 px wider than the stroke, drawn under outlinePaint, which leaves a 2.5 px
        // dark rim on each side for type 10.
        shadowPaint = new Paint();
        shadowPaint.setColor(Color.BLACK);
        shadowPaint.setStrokeWidth(brushSize + 5);
        shadowPaint.setStyle(Paint.Style.STROKE);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setStrokeJoin(Paint.Join.ROUND);
        shadowPaint.setStrokeCap(Paint.Cap.ROUND);
        shadowPaint.setPathEffect(cornerPathEffect);

        outlinePaint = new Paint();
        outlinePaint.setColor(primaryColor);
        outlinePaint.setStrokeWidth(brushSize);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStrokeJoin(Paint.Join.ROUND);
        outlinePaint.setStrokeCap(Paint.Cap.ROUND);
        outlinePaint.setPathEffect(cornerPathEffect);

        // Used for plain freehand (type 0) strokes, both stored and live, with its colour and
        // width set per stroke.
        linePaint = new Paint();
        linePaint.setColor(primaryColor);
        linePaint.setStrokeWidth(brushSize);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
        linePaint.setDither(true);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setPathEffect(cornerPathEffect);

        // Fill paint for the type 7 ovals; drawStampPoints sets its colour before each segment.
        fillPaint = new Paint();
        fillPaint.setColor(primaryColor);
        fillPaint.setStrokeWidth(brushSize);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setStrokeJoin(Paint.Join.ROUND);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);

        // Paints the textured type 8 dabs. drawStrokeSegment overwrites its alpha on every dab.
        stampPaint = new Paint();
        stampPaint.setColor(context.getResources().getColor(R.color.editor_pink));
        stampPaint.setStrokeWidth(brushSize);
        stampPaint.setStyle(Paint.Style.FILL);
        stampPaint.setAntiAlias(true);
        stampPaint.setStrokeJoin(Paint.Join.ROUND);
        stampPaint.setStrokeCap(Paint.Cap.ROUND);

        // drawTextStroke sets this paint's size and colour from the stroke before drawing each
        // character.
        textPaint = new Paint();
        textPaint.setColor(primaryColor);
        textPaint.setStrokeWidth(brushSize);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setStrokeJoin(Paint.Join.ROUND);
        textPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextSize(textSize);

        // DST_IN keeps existing pixels scaled by this paint's alpha, which is 0. Wherever the
        // blurred stroke covers, the pixels already in the layer are cleared, with soft edges.
        eraserPaint = new Paint();
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        eraserPaint.setAntiAlias(true);
        eraserPaint.setDither(true);
        eraserPaint.setAlpha(0);
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStrokeWidth(eraserSize);
        eraserPaint.setMaskFilter(blurFilter);

        // Ring around the magnifier, 10 dp wide. pickColorFromBitmap recolours it to the current
        // brushColor.
        ringPaint = new Paint();
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeJoin(Paint.Join.ROUND);
        ringPaint.setAntiAlias(true);
        ringPaint.setStrokeWidth(DensityUtils.dpToPx(context, 10.0F));

        // Thin 1 dp white crosshair drawn at the touch point in magnifier mode.
        crossPaint = new Paint();
        crossPaint.setColor(Color.WHITE);
        crossPaint.setStrokeWidth(DensityUtils.dpToPx(context, 1.0F));
        crossPaint.setStyle(Paint.Style.STROKE);
        crossPaint.setStrokeJoin(Paint.Join.ROUND);
        crossPaint.setAntiAlias(true);

        touchSlop = ViewConfiguration.get(editorContext.context).getScaledTouchSlop();
        editorContext.context.getResources().getDimensionPixelSize(R.dimen.editor_brush_bound_size);
        Resources resources = editorContext.context.getResources();
        brushColor = resources.getColor(R.color.editor_colorPrimaryText);
        text = resources.getString(R.string.editor_brush_default_text);
        // Starts the stamp spacing from the love1 drawable's width until stamps and a scale are
        // set.
        stampWidth = ContextCompat.getDrawable(editorContext.context, R.mipmap.love1).getIntrinsicWidth();
        // Order matters: a stroke stores magicPosition as an index into this array, and
        // drawContent and getDrawBounds look its stamps up by that index.
        stampSets = new Drawable[][]{
                new Drawable[0],
                new Drawable[0],
                new Drawable[0],
                new Drawable[0],
                new Drawable[0],
                new Drawable[]{
                        resources.getDrawable(R.mipmap.love5),
                        resources.getDrawable(R.mipmap.start),
                        resources.getDrawable(R.mipmap.love4),
                        resources.getDrawable(R.mipmap.start),
                        resources.getDrawable(R.mipmap.love2),
                        resources.getDrawable(R.mipmap.start)
                },
                new Drawable[]{
                        resources.getDrawable(R.mipmap.love5),
                        resources.getDrawable(R.mipmap.love2),
                        resources.getDrawable(R.mipmap.love6),
                        resources.getDrawable(R.mipmap.love7),
                        resources.getDrawable(R.mipmap.love8),
                        resources.getDrawable(R.mipmap.love9),
                        resources.getDrawable(R.mipmap.love10),
                        resources.getDrawable(R.mipmap.love11),
                        resources.getDrawable(R.mipmap.love12)
                },
                new Drawable[]{
                        resources.getDrawable(R.mipmap.watercolor_love1),
                        resources.getDrawable(R.mipmap.watercolor_love2),
                        resources.getDrawable(R.mipmap.watercolor_love3),
                        resources.getDrawable(R.mipmap.watercolor_love4),
                        resources.getDrawable(R.mipmap.watercolor_love5)
                },
                new Drawable[]{
                        resources.getDrawable(R.mipmap.red_lips1),
                        resources.getDrawable(R.mipmap.red_lips2),
                        resources.getDrawable(R.mipmap.red_lips3)
                },
                new Drawable[]{
                        resources.getDrawable(R.mipmap.start1),
                        resources.getDrawable(R.mipmap.start2),
                        resources.getDrawable(R.mipmap.start3),
                        resources.getDrawable(R.mipmap.start4)
                },
                new Drawable[]{
                        resources.getDrawable(R.mipmap.love_flare1),
                        resources.getDrawable(R.mipmap.love_flare2),
                        resources.getDrawable(R.mipmap.love_flare3),
                        resources.getDrawable(R.mipmap.love_flare4),
                        resources.getDrawable(R.mipmap.love_flare5),
                        resources.getDrawable(R.mipmap.love_flare6),
                        resources.getDrawable(R.mipmap.love_flare7),
                        resources.getDrawable(R.mipmap.love_flare8),
                        resources.getDrawable(R.mipmap.love_flare9)
                },
        };

        new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        genericPath = new CurvePath();
        eraserPath = new CurvePath();
        dashPath = new CurvePath();
        linePath = new CurvePath();
        glowPath = new CurvePath();
        strokePath = new CurvePath();
        baseWidth = 60.0;
        // Only the decoded image's size is used. The new ARGB bitmap is filled wholly with
        // stampPaint's colour at full alpha, because Color.rgb sets alpha 255.
        Bitmap bitmap = BitmapFactory.decodeResource(editorContext.context.getResources(), R.mipmap.brush);
        brushTexture = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        brushTexture.eraseColor(Color.rgb(Color.red(stampPaint.getColor()), Color.green(stampPaint.getColor()), Color.blue(stampPaint.getColor())));
        // The source region is the top-left quarter. For a 200 × 200 texture it is (0, 0, 50, 50).
        srcRect.set(0, 0, brushTexture.getWidth() / 4, brushTexture.getHeight() / 4);
        redoStrokes.size();
        controlMode = 1;
        mirrorIcon = resources.getDrawable(R.drawable.editor_ic_mirror);
        copyIcon = resources.getDrawable(R.drawable.editor_ic_copy);
        showBorder = false;
    }

    /**
     * A null or empty array leaves stampWidth unchanged. For example, a first drawable 60 px wide
     * with magicScale 0.5 gives a spacing of 30.
     */
    public final void setStampDrawables(Drawable[] drawables) {
        this.stampDrawables = drawables;
        if (drawables != null && drawables.length > 0) {
            this.stampWidth = drawables[0].getIntrinsicWidth() * magicScale;
        }
    }

    /**
     * Eraser strokes (12) never grow the bounds. Rectangles and circles add a square of side twice
     * the distance from the down point; other types add the point itself. Example: down (100, 100)
     * and point (130, 140) give radius 50, so the bounds reach 50..150 on both axes. onTouchEvent
     * skips this for types 3 and 4 and adds their extent at ACTION_UP.
     */
    public final void updateBounds(float x, float y) {
        int type = shapeType;
        if (type != 12) {
            if (type != 4 && type != 3) {
                minX = Math.min(x, minX);
                minY = Math.min(y, minY);
                maxY = Math.max(y, maxY);
                maxX = Math.max(x, maxX);
            } else {
                double dx = x - down_x;
                double dy = y - down_y;
                float radius = (float) Math.sqrt(dy * dy + dx * dx);
                minX = Math.min(down_x - radius, minX);
                minY = Math.min(down_y - radius, minY);
                maxY = Math.max(down_y + radius, maxY);
                maxX = Math.max(down_x + radius, maxX);
            }
        }
    }

    @Override
    public final RectF getDrawBounds() {
        float maxStampSize = 0.0F;
        if (maxY != 0.0F && maxX != 0.0F) {
            float padding = brushSize * 2;
            if (useMagicBounds) {
                boolean hasMagic = false;
                for (BrushLine brushLine : strokes) {
                    float size;
                    if (brushLine.getMagicPosition() != 0 && stampSets != null) {
                        hasMagic = true;
                        float intrinsicWidth = stampSets[brushLine.getMagicPosition()][0].getIntrinsicWidth();
                        size = brushLine.getMagicScale() * intrinsicWidth;
                    } else {
                        size = brushLine.getSize();
                    }
                    maxStampSize = Math.max(size, maxStampSize);
                }
                padding = (hasMagic ? 1.2F : 2.0F) * maxStampSize;
            }
            brushBounds.set(minX - padding, minY - padding, maxX + padding, maxY + padding);
        }
        return brushBounds;
    }

    @Override
    public final void drawContent(Canvas canvas) {
        // Mirroring flips x about brushBounds' centre. The else branch's scale of 1 leaves the
        // canvas as it is.
        if (mirrorState == 1) {
            canvas.scale(-1.0F, 1.0F, brushBounds.centerX(), brushBounds.centerY());
        } else {
            canvas.scale(1.0F, 1.0F, brushBounds.centerX(), brushBounds.centerY());
        }
        // List order is drawing order. An eraser stroke therefore clears only what earlier strokes
        // put into the layer, and later strokes draw over the cleared area.
        for (int i = 0; i < strokes.size(); i++) {
            BrushLine brushLine = strokes.get(i);
            switch (brushLine.getShapeType()) {
                case 0: {
                    Path path = brushLine.getLinePath();
                    int color = brushLine.getColor();
                    int size = brushLine.getSize();
                    if (path != null) {
                        linePaint.setColor(color);
                        linePaint.setStrokeWidth(size);
                        canvas.drawPath(path, linePaint);
                    }
                    break;
                }
                case 1:
                    drawArrowStroke(canvas, brushLine.getPath(), brushLine.getColor(), brushLine.getSize(), brushLine.getDownX(), brushLine.getDownY(), brushLine.getUpX(), brushLine.getUpY());
                    break;
                case 2:
                    drawLineStroke(canvas, brushLine.getPath(), brushLine.getColor(), brushLine.getSize(), brushLine.getDownX(), brushLine.getDownY(), brushLine.getUpX(), brushLine.getUpY());
                    break;
                case 3:
                    drawRectStroke(canvas, brushLine.getPath(), brushLine.getColor(), brushLine.getSize(), brushLine.getDownX(), brushLine.getDownY(), brushLine.getUpX(), brushLine.getUpY());
                    break;
                case 4:
                    drawCircleStroke(canvas, brushLine.getPath(), brushLine.getColor(), brushLine.getSize(), brushLine.getDownX(), brushLine.getDownY(), brushLine.getUpX(), brushLine.getUpY());
                    break;
                case 5:
                    drawTextStroke(canvas, brushLine.getText(), brushLine.points, brushLine.getColor(), brushLine.getTextSize());
                    break;
                case 6: // 虚线
                    drawDashedStroke(canvas, brushLine.getDashPath(), dashPaint, brushLine.getColor(), brushLine.getSize(), brushLine.getDashSpace());
                    break;
                case 7:
                    drawStampPoints(canvas, brushLine.hwPoints, brushLine.getShapeType(), brushLine.getColor());
                    break;
                case 8:
                    drawStampPoints(canvas, brushLine.hwPoints, brushLine.getShapeType(), brushLine.getColor());
                    break;
                case 9:
                    drawGlowStroke(canvas, whitePaint, brushLine.getGlowPath(), brushLine.getSize(), brushLine.getColor());
                    break;
                case 10:
                    drawOutlinedStroke(canvas, brushLine.getStrokePath(), brushLine.getColor(), brushLine.getSize());
                    break;
                case 11: // 画笔样式
                    // Each stored stamp stroke draws with its own set and scale, not the current
                    // tool's.
                    drawStamps(canvas, brushLine, stampSets[brushLine.getMagicPosition()], brushLine.getMagicScale());
                    break;
                case 12: {
                    Path eraserPath = brushLine.getEraserPath();
                    float eraserSize = brushLine.getEraserSize();
                    eraserPaint.setStrokeWidth(eraserSize);
                    canvas.drawPath(eraserPath, eraserPaint);
                    break;
                }
                default:
                    break;
            }
        }

        // The live preview shows only while isDrawing is set. That happens after the first move
        // past the slop, or on touch-down in magnifier mode.
        if (isDrawing) {
            if (isMagnifying) {
                canvas.drawLine(currentX - (float) crossSize, currentY, currentX + (float) crossSize, currentY, crossPaint);
                canvas.drawLine(currentX, currentY - (float) crossSize, currentX, currentY + (float) crossSize, crossPaint);
                canvas.drawCircle(currentX, currentY, (float) magnifierRadius, ringPaint);
            } else {
                int type = shapeType;
                switch (type) {
                    case 0: {
                        Path path = linePath;
                        int color = brushColor;
                        int size = brushSize;
                        if (path != null) {
                            linePaint.setColor(color);
                            linePaint.setStrokeWidth(size);
                            canvas.drawPath(path, linePaint);
                        }
                        break;
                    }
                    case 1: // 箭头
                        drawArrowStroke(canvas, genericPath, brushColor, brushSize, down_x, down_y, currentX, currentY);
                        break;
                    case 2:
                        drawLineStroke(canvas, genericPath, brushColor, brushSize, down_x, down_y, currentX, currentY);
                        break;
                    case 3: // 矩形
                        drawRectStroke(canvas, genericPath, brushColor, brushSize, down_x, down_y, currentX, currentY);
                        break;
                    case 4: // 圆形
                        drawCircleStroke(canvas, genericPath, brushColor, brushSize, down_x, down_y, currentX, currentY);
                        break;
                    case 5:
                        // The live text preview reads the points collected so far in
                        // currentStroke.
                        drawTextStroke(canvas, text, currentStroke.points, brushColor, textSize);
                        break;
                    case 6: // 虚线
                        drawDashedStroke(canvas, dashPath, dashPaint, brushColor, brushSize, dashSpace);
                        break;
                    case 7:
                        drawStampPoints(canvas, currentStroke.hwPoints, type, brushColor);
                        break;
                    case 8:
                        drawStampPoints(canvas, currentStroke.hwPoints, type, brushColor);
                        break;
                    case 9:
                        drawGlowStroke(canvas, whitePaint, glowPath, brushSize, brushColor);
                        break;
                    case 10:
                        drawOutlinedStroke(canvas, strokePath, brushColor, brushSize);
                        break;
                    case 11:
                        drawStamps(canvas, currentStroke, stampSets[magicPosition], magicScale);
                        break;
                    case 12: {
                        Path eraserPath = this.eraserPath;
                        float eraserSize = this.eraserSize;
                        eraserPaint.setStrokeWidth(eraserSize);
                        canvas.drawPath(eraserPath, eraserPaint);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        // Closes the layer opened in beginLayer. Eraser strokes only show their effect once this
        // composite happens.
        canvas.restoreToCount(saveCount);
    }

    /**
     * The first layout, while originRect still equals Defaults.DEFAULT_RECT, records the reference
     * rect. Later layouts derive the inverse scale that maps touches back into it. For example,
     * origin width 1000 and layout width 500 give layoutScaleX 0.5 and invScaleX 2, so a touch at
     * x 100 is stored as 200.
     */
    @Override
    public final void onLayoutChanged(RectF rectF, RectF rectF2, RectF rectF3, boolean changed) {
        super.onLayoutChanged(rectF, rectF2, rectF3, changed);
        if (Defaults.DEFAULT_RECT.equals(originRect)) {
            originRect.set(layerRect);
        } else {
            RectF layout = layerRect;
            layoutScaleX = layout.width() / originRect.width();
            float scaleY = layout.height() / originRect.height();
            invScaleX = 1.0F / layoutScaleX;
            invScaleY = 1.0F / scaleY;
        }
        // Seeds the minimums at the far corner so the first real point becomes the new minimum;
        // resetState repeats this seeding.
        if (!boundsInitialized) {
            boundsInitialized = true;
            RectF origin = originRect;
            minY = origin.bottom;
            minX = origin.right;
        }
    }

    /**
     * Opens an offscreen layer sized to the layout multiplied by the inverse scale, so that points
     * stored in originRect space stay inside it. The flag 31 (0x1F) is Canvas.ALL_SAVE_FLAG. The
     * eraser's DST_IN paint only clears pixels inside this layer, not whatever lies beneath it.
     * drawContent closes the layer with restoreToCount(saveCount), so the two calls must pair up
     * on the same canvas. When layerRect is null, the count from the previous call is kept.
     */
    @Override
    public final void beginLayer(Canvas canvas) {
        int saveCount = this.saveCount;
        RectF bounds = layerRect;
        if (bounds != null) {
            // The clamp writes the fields themselves. From here on touches are scaled by the
            // clamped value too, so the layer is never smaller than the layout.
            if (!allowScaleDown) {
                if (invScaleX < 1.0F) {
                    invScaleX = 1.0F;
                }
                if (invScaleY < 1.0F) {
                    invScaleY = 1.0F;
                }
            }
            saveCount = canvas.saveLayer(0.0F, 0.0F, bounds.width() * invScaleX, bounds.height() * invScaleY, null, 31);
        }
        this.saveCount = saveCount;
    }

    /**
     * Lines are parsed into a separate list before strokes is replaced. "brushOrigin" is applied
     * only when it holds exactly four values (left, top, right, bottom). The min/max fields are
     * not restored, so getDrawBounds keeps the loaded brushBounds until a new point is drawn.
     * strokeCount and isSaved are left as they were.
     */
    @Override
    public final BatchTask deserialize(JSONObject jsonObject, DeserializeContext deserializeContext) {
        super.deserialize(jsonObject, deserializeContext);
        ArrayList<BrushLine> lines = new ArrayList<>();
        JSONArray lineArray = jsonObject.getJSONArray("brush_line");
        // strokes is cleared here already, before lines is filled, so a failure while parsing
        // lines leaves no strokes.
        strokes.clear();
        if (lineArray != null && lineArray.size() > 0) {
            for (int i = 0; i < lineArray.size(); i++) {
                JSONObject lineObject = lineArray.getJSONObject(i);
                BrushLine brushLine = new BrushLine();
                brushLine.deSerialize(lineObject, deserializeContext);
                lines.add(brushLine);
            }
        }

        JSONArray originArray = jsonObject.getJSONArray("brushOrigin");
        if (originArray != null && originArray.size() == 4) {
            float[] values = new float[4];
            for (int i = 0; i < 4; i++) {
                values[i] = originArray.getFloatValue(i);
            }
            brushBounds.set(values[0], values[1], values[2], values[3]);
        }

        if (strokes == null) {
            strokes = new ArrayList<>();
        } else {
            strokes.clear();
        }

        if (redoStrokes != null) {
            redoStrokes.clear();
        } else {
            redoStrokes = new ArrayList<>();
        }

        // Both lists get the same BrushLine objects, so after loading the redo list equals the
        // undo list.
        strokes.addAll(lines);
        redoStrokes.addAll(lines);
        refresh();
        // null means no BatchTask to run after loading.
        return null;
    }

    /**
     * Width is baseWidth × 3^-(0.4·lastSpeed + 0.6·speed), so faster movement draws thinner. Speed
     * is 0.02 × the segment length. Example: baseWidth 60 with both speeds 0 gives 60; both speeds
     * 1 (50 px moves) give 20.
     */
    public final double computeStrokeWidth(double speed, double lastSpeed) {
        double exponent = Math.log(3.0) * -(lastSpeed * 0.4 + speed * 0.6);
        return Math.exp(exponent) * baseWidth;
    }

    public final void pickColorFromBitmap(float x, float y) {
        // Takes the raw event position. It is checked against the layout scaled by the inverse
        // factors, then mapped to bitmap pixels by the ratio of layout to bitmap size. Example:
        // layout 500 wide and bitmap 1000 wide give scaleX 0.5, so x 100 reads bitmap column 200.
        if (colorBitmap != null && x > 0.0F && x < layerRect.width() * invScaleX && y > 0.0F && y < layerRect.height() * invScaleY) {
            float scaleX = layerRect.width() / colorBitmap.getWidth();
            float scaleY = layerRect.height() / colorBitmap.getHeight();
            float bx = x / scaleX;
            float by = y / scaleY;
            if (bx < colorBitmap.getWidth() && by < colorBitmap.getHeight()) {
                int pixel = colorBitmap.getPixel((int) bx, (int) by);
                int red = Color.red(pixel);
                int blue = Color.blue(pixel);
                int green = Color.green(pixel);
                // A pixel is accepted only if alpha and every colour channel are non-zero. Pure
                // black or any fully saturated primary is rejected, and brushColor keeps its
                // value.
                boolean valid = Color.alpha(pixel) != 0 && red != 0 && blue != 0 && green != 0;
                if (listener != null && valid) {
                    int rgb = Color.rgb(red, green, blue);
                    brushColor = rgb;
                    // The listener must be a PhotoEditorActivity.BrushCallback; the cast has no
                    // check. The panel's selected colour and button follow the picked colour.
                    EditorPanel host = ((PhotoEditorActivity.BrushCallback) listener).owner.brushPanel;
                    if (host != null) {
                        EditorPanel panel = host;
                        panel.selectedColor = rgb;
                        panel.colorButton.setCircleBackgroundColor(rgb);
                    }
                }
                // The ring takes brushColor and the view refreshes even when the pixel was
                // rejected.
                ringPaint.setColor(brushColor);
                refresh();
            }
        }
    }

    /**
     * Scales both axes by one factor and carries pointer 0's pressure and tool type. Callers treat
     * a kind of 2 (MotionEvent.TOOL_TYPE_STYLUS) as giving its own width.
     */
    public final SizedPoint toTouchSample(MotionEvent event, float scale) {
        return new SizedPoint(event.getX() * scale, event.getY() * scale, event.getPressure(), event.getToolType(0));
    }

    public final void drawArrowStroke(Canvas canvas, Path path, int color, int size, float down_x, float down_y, float upX, float upY) {
        // Both coordinates below 1 means there is no live arrow: 0 after resetState or -1 after a
        // commit.
        if (down_x < 1.0F && down_y < 1.0F) {
            return;
        }
        float dx = upX - down_x;
        float dy = upY - down_y;
        // Shafts shorter than 50 px are drawn as nothing.
        if (Math.sqrt(dy * dy + dx * dx) < 50.0) {
            return;
        }
        // The barbs are the shaft direction turned by ±45° (atan(1)) and scaled to √800 ≈ 28.3,
        // measured back from the tip. Example: down (100, 100) and up (200, 100) give barbs at
        // (180, 80) and (180, 120).
        double angle = Math.atan(1.0);
        double headLength = Math.sqrt(800.0);
        double[] leftOffset = computeArrowPoints(dx, dy, angle, headLength);
        double[] rightOffset = computeArrowPoints(dx, dy, -angle, headLength);
        double leftX = upX - leftOffset[0];
        double leftY = upY - leftOffset[1];
        double rightX = upX - rightOffset[0];
        double rightY = upY - rightOffset[1];
        int leftXInt = (int) leftX;
        int rightXInt = (int) rightX;
        // The passed path is rebuilt as shaft plus barbs. For a stored stroke this replaces its
        // saved path with the same shape.
        path.reset();
        path.moveTo(down_x, down_y);
        Path head = new Path();
        head.moveTo(upX, upY);
        float headLeftX = leftXInt;
        float headLeftY = (int) leftY;
        head.lineTo(headLeftX, headLeftY);
        float headRightX = rightXInt;
        float headRightY = (int) rightY;
        head.lineTo(headRightX, headRightY);
        head.close();
        path.lineTo(headLeftX, headLeftY);
        path.lineTo(upX, upY);
        path.lineTo(headRightX, headRightY);
        // If both barb x values truncate to 0, the path is cleared and nothing is drawn.
        if (leftXInt == 0 && rightXInt == 0) {
            path.reset();
            return;
        }
        strokePaint.setColor(color);
        strokePaint.setStrokeWidth(size);
        // What shows is a straight shaft plus the closed triangle, stroked in outline, not the
        // combined path.
        canvas.drawLine(down_x, down_y, upX, upY, strokePaint);
        canvas.drawPath(head, strokePaint);
    }

    public final void toggleMirror() {
        // Flips between 0 and 1 only when DensityUtils.canClick(500) allows it; each flip redraws
        // the element.
        if (DensityUtils.canClick(500)) {
            if (mirrorState == 0) {
                mirrorState = 1;
            } else {
                mirrorState = 0;
            }
            refresh();
        }
    }

    /**
     * Sets the shared paint's colour, width and a fresh dash effect (equal on and off, phase 10)
     * on every call. These settings stay on dashPaint afterwards.
     */
    public final void drawDashedStroke(Canvas canvas, Path path, Paint dashedPaint, int color, int size, float dashIntervalLength) {
        dashedPaint.setColor(color);
        dashedPaint.setStrokeWidth(size);
        dashedPaint.setPathEffect(new DashPathEffect(new float[]{dashIntervalLength, dashIntervalLength}, 10.0F));
        canvas.drawPath(path, dashedPaint);
    }

    /**
     * Radius is the distance from the down point to the up point. Example: (100, 100) to (130,
     * 140) gives 50. With down_x -1 the previous centre and radius are used again. circlePoints
     * and circleRadius are shared, so redrawing stored circles overwrites them.
     */
    public final void drawCircleStroke(Canvas canvas, Path path, int color, int size, float down_x, float down_y, float upX, float upY) {
        path.reset();
        if (down_x != -1.0F) {
            float[] points = circlePoints;
            points[0] = down_x;
            points[1] = down_y;
            points[2] = upX;
            points[3] = upY;
            double dx = points[2] - points[0];
            double dy = points[3] - points[1];
            circleRadius = (float) Math.sqrt(dy * dy + dx * dx);
        }
        strokePaint.setColor(color);
        strokePaint.setStrokeWidth(size);
        float[] points = circlePoints;
        path.addCircle(points[0], points[1], circleRadius, Path.Direction.CCW);
        strokePaint.setXfermode(null);
        canvas.drawPath(path, strokePaint);
    }

    /**
     * Stamps go at points 1 onward; point 0 is skipped. Drawable indexes cycle through the set.
     * Example: 3 drawables and 5 points put drawables 0, 1, 2, 0 at points 1 to 4. Each stamp's
     * top-left corner sits on its point, sized at intrinsic size × scale, and setBounds changes
     * the shared Drawable.
     */
    public final void drawStamps(Canvas canvas, BrushLine brushLine, Drawable[] stampDrawables, float scale) {
        // 画笔样式
        if (stampDrawables == null || stampDrawables.length <= 0) {
            return;
        }
        int na = 0;
        while (na < brushLine.points.size() - 1) {
            float x = brushLine.points.get(na + 1).x;
            float y = brushLine.points.get(na + 1).y;
            int mod = na % stampDrawables.length;
            for (int i = 0; i < stampDrawables.length; i++) {
                if (mod == i) {
                    stampDrawables[i].setBounds((int) x, (int) y, (int) (stampDrawables[i].getIntrinsicWidth() * scale + x), (int) (stampDrawables[i].getIntrinsicHeight() * scale + y));
                    stampDrawables[i].draw(canvas);
                    break;
                }
            }
            na++;
        }
    }

    /**
     * Draws nothing while down_x is -1, the value left after a commit. Otherwise it rebuilds the
     * path as one segment.
     */
    public final void drawLineStroke(Canvas canvas, Path path, int color, int size, float down_x, float down_y, float upX, float upY) {
        if (down_x != -1.0F) {
            path.reset();
            path.moveTo(down_x, down_y);
            path.lineTo(upX, upY);
            strokePaint.setColor(color);
            strokePaint.setStrokeWidth((float) size);
            strokePaint.setXfermode(null);
            canvas.drawPath(path, strokePaint);
        }
    }

    /**
     * Draws a blurred halo 1.3 × wider in the stroke colour first, then the core paint at the
     * stroke width over it.
     */
    public final void drawGlowStroke(Canvas canvas, Paint corePaint, Path path, int size, int color) {
        glowPaint.setStrokeWidth((float) size * 1.3F);
        glowPaint.setColor(color);
        corePaint.setStrokeWidth((float) size);
        canvas.drawPath(path, glowPaint);
        canvas.drawPath(path, corePaint);
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent motionEvent) {
        if (clearOnTap) {
            if (strokes != null && redoStrokes != null) {
                strokes.clear();
                redoStrokes.clear();
            }
        }
        return super.onSingleTapUp(motionEvent);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        if (!touchEnabled) {
            return super.onTouchEvent(motionEvent);
        }

        MotionEvent event = MotionEvent.obtain(motionEvent);
        switch (event.getAction()) {
            // 按下
            case MotionEvent.ACTION_DOWN: {
                if (isMagnifying) {
                    // In magnifier mode the press samples a colour at the raw position and draws
                    // no stroke.
                    down_x = event.getX() * invScaleX;
                    down_y = event.getY() * invScaleY;
                    isDrawing = true;
                    pickColorFromBitmap(event.getX(), event.getY());
                } else {
                    // Clearing both flags keeps the preview and the commit off until a move passes
                    // the slop.
                    drawn = false;
                    isDrawing = false;
                    down_x = event.getX() * invScaleX;
                    down_y = event.getY() * invScaleY;
                    if (shapeType != 4 && shapeType != 3) {
                        updateBounds(down_x, down_y);
                    }
                    // A new BrushPath per gesture, fed the same points as the working path. It
                    // becomes the stored path for the path-based tools.
                    currentPath = new BrushPath(null);
                    switch (shapeType) {
                        case 11:
                            // The first stamp point is added only if it is far enough from
                            // lastX/lastY. Those values carry over from the previous stroke.
                            addPointIfFar(stampWidth, down_x, down_y);
                            break;
                        case 6:
                            dashPath.moveTo(down_x, down_y);
                            break;
                        case 0:
                            linePath.moveTo(down_x, down_y);
                            break;
                        case 7:
                        case 8: {
                            // Starts a pen stroke. A stylus sample sets the first width from its
                            // own value; otherwise the width is 0.8 × baseWidth. Both point lists
                            // are emptied.
                            SizedPoint sample = toTouchSample(event, invScaleX);
                            currentStroke.points.clear();
                            currentStroke.hwPoints.clear();
                            BrushPoint point = new BrushPoint(sample.x, sample.y);
                            if (sample.kind == 2) {
                                lastWidth = sample.width * baseWidth;
                            } else {
                                lastWidth = baseWidth * 0.8;
                            }
                            point.width = (float) lastWidth;
                            lastSpeed = 0.0;
                            currentStroke.points.add(point);
                            prevPoint = point;
                            refresh();
                            break;
                        }
                        case 9:
                            glowPath.moveTo(down_x, down_y);
                            break;
                        case 10:
                            strokePath.moveTo(down_x, down_y);
                            break;
                        case 12:
                            eraserPath.moveTo(down_x, down_y);
                            break;
                        default:
                            genericPath.moveTo(down_x, down_y);
                            break;
                    }

                    BrushPath path = currentPath;
                    if (path != null) {
                        path.moveTo(down_x, down_y);
                    }

                    // Reports the raw screen position and that drawing has started, then tells the
                    // brush panel a touch went down.
                    if (listener != null) {
                        float rawX = motionEvent.getRawX();
                        float rawY = motionEvent.getRawY();
                        ((PhotoEditorActivity.BrushCallback) listener).onTouchMoved(rawX, rawY);
                        ((PhotoEditorActivity.BrushCallback) listener).onDrawingChanged(true);
                    }

                    if (listener != null) {
                        EditorPanel host = ((PhotoEditorActivity.BrushCallback) listener).owner.brushPanel;
                        if (host != null) {
                            host.onBrushTouchDown();
                        }
                    }
                }
                break;
            }
            // 移动
            case MotionEvent.ACTION_MOVE: {
                // In magnifier mode, each move past the slop re-samples the colour at the raw
                // position.
                if (isMagnifying) {
                    currentX = event.getX() * invScaleX;
                    currentY = event.getY() * invScaleY;
                    int moveX = (int) (currentX - down_x);
                    int moveY = (int) (currentY - down_y);
                    boolean hasMoved = Math.abs(moveX) > touchSlop || Math.abs(moveY) > touchSlop;
                    moved = hasMoved;
                    if (hasMoved) {
                        isDrawing = true;
                        pickColorFromBitmap(event.getX(), event.getY());
                    }
                } else {
                    currentX = event.getX() * invScaleX;
                    currentY = event.getY() * invScaleY;
                    int moveX = (int) (currentX - down_x);
                    int moveY = (int) (currentY - down_y);
                    // The offsets are truncated to ints before the comparison. With a slop of 8,
                    // an 8.9 px move counts as 8 and is not yet movement.
                    moved = Math.abs(moveX) > touchSlop || Math.abs(moveY) > touchSlop;
                    int type = shapeType;
                    if (type != 4 && type != 3) {
                        // Bounds grow on every move, even before the slop is passed.
                        updateBounds(currentX, currentY);
                    }
                    if (moved) {
                        drawn = true;
                        isDrawing = true;
                        switch (shapeType) {
                            case 11: // 画笔样式
                                addPointIfFar(stampWidth, currentX, currentY);
                                break;
                            case 5: // 文字
                                // Text points are spaced by the last character's width, so letters
                                // do not overlap.
                                addPointIfFar(textWidth, currentX, currentY);
                                break;
                            case 6: // 虚线
                                dashPath.lineTo(currentX, currentY);
                                break;
                            case 0:
                                linePath.lineTo(currentX, currentY);
                                break;
                            case 7:
                            case 8: {
                                SizedPoint sample = toTouchSample(event, invScaleX);
                                BrushPoint point = new BrushPoint(sample.x, sample.y);
                                double distance = Math.hypot(point.x - prevPoint.x, point.y - prevPoint.y);
                                // Speed is 0.02 per pixel: a 30 px step gives 0.6.
                                double speed = 0.02F * distance;
                                double strokeWidth;
                                // Until the stroke has two points, the spline is seeded. Start is
                                // the previous point, end is the midpoint, the middle control is
                                // the quarter point, and the new point waits in tempPoint.
                                // lastSpeed is not updated in this branch.
                                if (currentStroke.points.size() < 2) {
                                    if (sample.kind == 2) {
                                        strokeWidth = sample.width * baseWidth;
                                    } else {
                                        strokeWidth = computeStrokeWidth(speed, lastSpeed);
                                    }
                                    point.width = (float) strokeWidth;
                                    // Seed the spline's control points from the previous and current point.
                                    StrokeSmoother spline = smoother;
                                    BrushPoint start = prevPoint;
                                    float startX = start.x;
                                    float startY = start.y;
                                    float startWidth = start.width;
                                    float endX = point.x;
                                    float endY = point.y;
                                    float endWidth = point.width;
                                    spline.startPoint.set(startX, startY, startWidth);
                                    float midX = spline.average(startX, endX);
                                    float midY = spline.average(startY, endY);
                                    float midWidth = spline.average(startWidth, endWidth);
                                    spline.endPoint.set(midX, midY, midWidth);
                                    spline.midPoint.set(spline.average(startX, midX), spline.average(startY, midY), spline.average(startWidth, midWidth));
                                    spline.tempPoint.set(endX, endY, endWidth);
                                } else {
                                    if (sample.kind == 2) {
                                        strokeWidth = sample.width * baseWidth;
                                    } else {
                                        strokeWidth = computeStrokeWidth(speed, lastSpeed);
                                    }
                                    lastSpeed = speed;
                                    point.width = (float) strokeWidth;
                                    // Later samples move the spline forward so it ends near the
                                    // new point.
                                    smoother.shiftControlPoints(point);
                                }
                                lastWidth = strokeWidth;
                                currentStroke.points.add(point);
                                // Step count grows by one per full 10 px. Example: a 35 px segment
                                // gives 1/4, sampling t = 0, 0.25, 0.5 and 0.75.
                                double stepSize = 1.0 / ((int) distance / 10 + 1);
                                for (double t = 0.0; t < 1.0; t += stepSize) {
                                    BrushPoint curvePoint = smoother.evaluateAt(t);
                                    if (shapeType == 8) {
                                        double baseW = baseWidth;
                                        BrushPoint newSample = new BrushPoint();
                                        newSample.x = curvePoint.x;
                                        newSample.y = curvePoint.y;
                                        newSample.width = curvePoint.width;
                                        // For type 8 each curve point becomes a copy whose alpha
                                        // is width × 255 / baseWidth / 2, clamped to 10..255.
                                        // Example: width 60 with baseWidth 60 gives 127.
                                        int alpha = (int) (curvePoint.width * 255.0F / baseW / 2.0);
                                        if (alpha < 10) {
                                            alpha = 10;
                                        } else if (alpha > 255) {
                                            alpha = 255;
                                        }
                                        newSample.alpha = alpha;
                                        curvePoint = newSample;
                                    }
                                    currentStroke.hwPoints.add(curvePoint);
                                }
                                prevPoint = point;
                                break;
                            }
                            case 9:
                                glowPath.lineTo(currentX, currentY);
                                break;
                            case 10:
                                strokePath.lineTo(currentX, currentY);
                                break;
                            case 12:
                                eraserPath.lineTo(currentX, currentY);
                                break;
                            default:
                                genericPath.lineTo(currentX, currentY);
                                break;
                        }
                        BrushPath path = currentPath;
                        if (path != null) {
                            path.lineTo(currentX, currentY);
                        }

                        // The host is told the raw position and the element redraws, but only for
                        // moves past the slop.
                        if (listener != null) {
                            float rawX = motionEvent.getRawX();
                            float rawY = motionEvent.getRawY();
                            ((PhotoEditorActivity.BrushCallback) listener).onTouchMoved(rawX, rawY);
                        }
                        refresh();
                    }
                }
                break;
            }
            // 抬起
            case MotionEvent.ACTION_UP: {
                if (isMagnifying) {
                    isDrawing = false;
                    if (listener != null) {
                        // Colour picking ends only when a listener is present to take the picked
                        // colour.
                        isMagnifying = false;
                        EditorPanel host = ((PhotoEditorActivity.BrushCallback) listener).owner.brushPanel;
                        if (host != null) {
                            host.onColorPicked();
                        }
                    }
                } else {
                    long elapsedTime = System.currentTimeMillis() - this.lastTapTime;
                    isDrawing = false;
                    // A commit needs time to have passed since the last up, a started path and a
                    // move past the slop. Otherwise only lastTapTime changes.
                    if (elapsedTime > 0L && currentPath != null && drawn) {
                        upX = event.getX() * invScaleX;
                        upY = event.getY() * invScaleY;
                        // Snaps the shared path's last point to the release position.
                        genericPath.setLastPoint(upX, upY);
                        currentStroke.setEraser(false);
                        int type = shapeType;
                        if (type == 6) { // 虚线
                            BrushPath brushPath = currentPath;
                            brushPath.key = "brush_line_dash_path";
                            currentStroke.setDashPath(brushPath);
                            currentStroke.setDashSpace(dashSpace);
                            dashPath.reset();
                        } else if (type == 0) {
                            BrushPath brushPath = currentPath;
                            brushPath.key = "brush_line_line_path";
                            currentStroke.setLinePath(brushPath);
                            linePath.reset();
                        } else if (type == 7 || type == 8) {
                            SizedPoint sample = toTouchSample(event, invScaleX);
                            BrushPoint point = new BrushPoint(sample.x, sample.y);
                            lastPoint = point;
                            double distance = Math.hypot(point.x - prevPoint.x, point.y - prevPoint.y);
                            if (sample.kind == 2) {
                                lastPoint.width = (float) (sample.width * baseWidth);
                            } else {
                                // A finger stroke ends at width 0, which tapers its tip; a stylus
                                // keeps the width its sample gives.
                                lastPoint.width = 0.0F;
                            }
                            currentStroke.points.add(lastPoint);
                            smoother.shiftControlPoints(lastPoint);
                            double stepSize = 1.0 / ((int) distance / 10 + 1);
                            for (double t = 0.0; t < 1.0; t += stepSize) {
                                BrushPoint curvePoint = smoother.evaluateAt(t);
                                currentStroke.hwPoints.add(curvePoint);
                            }
                            // Advance the spline once more so the stroke reaches its last point.
                            StrokeSmoother spline = smoother;
                            spline.startPoint.set(spline.endPoint);
                            float midX = spline.average(spline.tempPoint.x, spline.startPoint.x);
                            float midY = spline.average(spline.tempPoint.y, spline.startPoint.y);
                            float midWidth = spline.average(spline.tempPoint.width, spline.startPoint.width);
                            spline.midPoint.set(midX, midY, midWidth);
                            spline.endPoint.set(spline.tempPoint);
                            for (double t = 0.0; t < 1.0; t += stepSize) {
                                BrushPoint curvePoint = smoother.evaluateAt(t);
                                currentStroke.hwPoints.add(curvePoint);
                            }
                        } else if (type == 9) {
                            BrushPath brushPath = currentPath;
                            brushPath.key = "brush_line_glow_path";
                            currentStroke.setGlowPath(brushPath);
                            glowPath.reset();
                        } else if (type == 10) {
                            BrushPath brushPath = currentPath;
                            brushPath.key = "brush_line_stroke_path";
                            currentStroke.setStrokePath(brushPath);
                            strokePath.reset();
                        } else if (type == 11) {
                            // Stamp points are already in currentStroke; only the set index and
                            // scale are recorded here.
                            currentStroke.setMagicPosition(magicPosition);
                            currentStroke.setMagicScale(magicScale);
                        } else if (type == 12) {
                            BrushPath brushPath = currentPath;
                            brushPath.key = "brush_line_eraser_path";
                            currentStroke.setEraserPath(brushPath);
                            currentStroke.setEraserSize(eraserSize);
                            eraserPath.reset();
                            // Marked as an eraser so the stroke is stored with its own path and
                            // width.
                            currentStroke.setEraser(true);
                        } else {
                            // Rectangle and circle extents come from arrowRect and circlePoints as
                            // the last draw left them. Normally that is the live preview after the
                            // final move.
                            if (type == 3) {
                                minX = Math.min(arrowRect.left, minX);
                                minY = Math.min(arrowRect.top, minY);
                                maxX = Math.max(arrowRect.right, maxX);
                                maxY = Math.max(arrowRect.bottom, maxY);
                            } else if (type == 4) {
                                minX = Math.min(circlePoints[0] - circleRadius, minX);
                                minY = Math.min(circlePoints[1] - circleRadius, minY);
                                maxX = Math.max(circlePoints[0] + circleRadius, maxX);
                                maxY = Math.max(circlePoints[1] + circleRadius, maxY);
                            }
                            currentStroke.setPath(genericPath);
                        }
                        // Eraser strokes alone do not mark the element unsaved, so canApply can
                        // still reject it.
                        if (shapeType != 12) {
                            isSaved = false;
                        }
                        currentStroke.setDownX(down_x);
                        currentStroke.setDownY(down_y);
                        currentStroke.setUpX(upX);
                        currentStroke.setUpY(upY);
                        currentStroke.setShapeType(shapeType);
                        currentStroke.setColor(brushColor);
                        currentStroke.setSize(brushSize);
                        currentStroke.setTextSize(textSize);
                        currentStroke.setText(text);
                        // Each stroke records the whole layer's bounds as they stood when it was
                        // committed.
                        currentStroke.setLeftMin(minX);
                        currentStroke.setTopMin(minY);
                        currentStroke.setRightMax(maxX);
                        currentStroke.setBottomMax(maxY);
                        strokes.add(currentStroke);
                        redoStrokes.add(currentStroke);
                        currentStroke = new BrushLine();
                        // Forces the redo list back to a copy of strokes when the two have
                        // different lengths.
                        if (redoStrokes.size() != strokes.size()) {
                            redoStrokes.clear();
                            redoStrokes.addAll(strokes);
                        }
                        strokeCount = redoStrokes.size();
                        int mode = modeStroke;
                        BrushListener listenerSelf = listener;
                        if (listenerSelf != null) {
                            ((PhotoEditorActivity.BrushCallback) listenerSelf).onBrushStateChanged(mode);
                        }
                        // -1 stops the line, rectangle, circle and arrow drawers from treating the
                        // old down point as a live shape.
                        down_x = -1.0F;
                        down_y = -1.0F;
                        if (listener != null) {
                            ((PhotoEditorActivity.BrushCallback) listener).owner.previewImage.setVisibility(View.GONE);
                            ((PhotoEditorActivity.BrushCallback) listener).onDrawingChanged(false);
                        }
                    }
                    lastTapTime = System.currentTimeMillis();
                }
                break;
            }
            default:
                break;
        }

        event.recycle();
        return true;
    }

    /**
     * A black shadow 5 px wider is drawn first, then the coloured stroke on top, which leaves a
     * 2.5 px border on each side.
     */
    public final void drawOutlinedStroke(Canvas canvas, Path path, int color, int size) {
        shadowPaint.setStrokeWidth(size + 5);
        canvas.drawPath(path, shadowPaint);
        outlinePaint.setColor(color);
        outlinePaint.setStrokeWidth((float) size);
        canvas.drawPath(path, outlinePaint);
    }

    public final void drawStampPoints(Canvas canvas, List list, int type, int color) {
        // Walks consecutive pairs, with lastPoint as each segment's start. Type 7 fills ovals in
        // the stroke colour. Type 8 stamps textured dabs with stampPaint, which keeps its own
        // colour.
        if (list != null && list.size() >= 1) {
            lastPoint = (BrushPoint) list.get(0);
            int index = 1;
            while (index < list.size()) {
                BrushPoint point = (BrushPoint) list.get(index);
                if (type == 7) {
                    fillPaint.setColor(color);
                    drawStrokeSegment(canvas, brushTexture, point, fillPaint, type);
                } else if (brushTexture != null) {
                    drawStrokeSegment(canvas, brushTexture, point, stampPaint, type);
                }
                lastPoint = point;
                index++;
            }
        }
    }

    /**
     * Orders the corners whatever the drag direction. Example: down (200, 50) and up (100, 150)
     * give left 100, top 50, right 200, bottom 150. The path is reset even when nothing is drawn.
     */
    public final void drawRectStroke(Canvas canvas, Path path, int color, int size, float down_x, float down_y, float upX, float upY) {
        path.reset();
        if (down_x != -1.0F) {
            if (down_x >= upX) {
                arrowRect.left = upX;
                arrowRect.right = down_x;
            } else {
                arrowRect.left = down_x;
                arrowRect.right = upX;
            }

            if (down_y >= upY) {
                arrowRect.top = upY;
                arrowRect.bottom = down_y;
            } else {
                arrowRect.top = down_y;
                arrowRect.bottom = upY;
            }

            strokePaint.setColor(color);
            strokePaint.setStrokeWidth((float) size);
            path.addRect(arrowRect, Path.Direction.CCW);
            strokePaint.setXfermode(null);
            canvas.drawPath(path, strokePaint);
        }
    }

    /**
     * Point i + 1 gets character i modulo the text length. Example: "ab" over 4 points draws a, b,
     * a at points 1 to 3. Point 0 gets no character.
     */
    public final void drawTextStroke(Canvas canvas, String content, List<BrushPoint> points, int color, int size) {
        textPaint.setTextSize(size);
        textPaint.setColor(color);
        int charIndex = 0;
        for (int i = 0; i < points.size() - 1; ++i) {
            float x = points.get(i + 1).x;
            float y = points.get(i + 1).y;
            if (i % content.length() == 0) {
                charIndex = 0;
            }
            String character = content.substring(charIndex, charIndex + 1);
            // Every character updates textWidth, so redrawing stored text also changes the live
            // spacing.
            textWidth = TextUtil.getTextWidth(character, textPaint);
            canvas.drawText(character, x, y, textPaint);
            ++charIndex;
        }
    }

    /**
     * "brush_line" and "brushOrigin" are written only when at least one stroke exists. The key
     * names match deserialize.
     */
    @Override
    public final void serialize(JsonWriter jsonWriter) throws IOException {
        jsonWriter.beginObject();
        if (strokes != null && strokes.size() > 0) {
            jsonWriter.name("brush_line");
            jsonWriter.beginArray();
            for (BrushLine next : strokes) {
                next.serialize(jsonWriter);
            }
            jsonWriter.endArray();
            jsonWriter.name("brushOrigin");
            jsonWriter.beginArray();
            jsonWriter.value(brushBounds.left);
            jsonWriter.value(brushBounds.top);
            jsonWriter.value(brushBounds.right);
            jsonWriter.value(brushBounds.bottom);
            jsonWriter.endArray();
        }
        // Base-class fields follow the brush keys inside the same JSON object.
        super.serialize(jsonWriter);
        jsonWriter.endObject();
    }

    public final void drawStrokeSegment(Canvas canvas, Bitmap bitmap, BrushPoint point, Paint paint, int type) {
        // Nothing is drawn when both points share a position.
        if (lastPoint.x != point.x || lastPoint.y != point.y) {
            if (type == 7) {
                double pointX = lastPoint.x;
                double pointY = lastPoint.y;
                double pointWidth = lastPoint.width;
                double point2X = point.x;
                double point2Y = point.y;
                double pointWidth2 = point.width;
                double distance = Math.hypot(pointX - point2X, pointY - point2Y);
                double step;
                // The oval count depends on the paint's width: one oval per 2, 3 or 4 px for
                // widths under 6, from 6 to 60, or over 60. Example: a 12 px segment at width 10
                // gives 5 ovals, 2.4 px apart.
                if (paint.getStrokeWidth() < 6.0F) {
                    step = distance / 2.0D;
                } else if (paint.getStrokeWidth() > 60.0F) {
                    step = distance / 4.0D;
                } else {
                    step = distance / 3.0D;
                }

                int steps = (int) step + 1;
                double deltaX = (point2X - pointX) / (double) steps;
                double deltaY = (point2Y - pointY) / (double) steps;
                double deltaWidth = (pointWidth2 - pointWidth) / (double) steps;
                int i = 0;

                while (i < steps) {
                    RectF rectF = new RectF();
                    double widthHalf = pointWidth / 2.0D;
                    double heightHalf = pointWidth / 4.0D;
                    // Each oval spans ±width/4 horizontally and ±width/2 vertically, so the dabs
                    // are twice as tall as wide.
                    rectF.set((float) (pointX - heightHalf), (float) (pointY - widthHalf), (float) (pointX + heightHalf), (float) (pointY + widthHalf));
                    canvas.drawOval(rectF, paint);
                    pointX += deltaX;
                    pointY += deltaY;
                    pointWidth += deltaWidth;
                    ++i;
                }
            } else {
                double pointX1 = lastPoint.x;
                double pointY1 = lastPoint.y;
                double pointWidth1 = lastPoint.width;
                int pointAlpha1 = lastPoint.alpha;
                double point2X1 = point.x;
                double point2Y1 = point.y;
                double pointWidth2 = point.width;
                int pointAlpha2 = point.alpha;
                double distance1 = Math.hypot(pointX1 - point2X1, pointY1 - point2Y1);
                int steps;
                // Textured dabs are 1, 2 or 3 px apart for the same three width ranges. Example:
                // 10 px at spacing 2 gives 6 dabs.
                if (paint.getStrokeWidth() < 6.0F) {
                    steps = 1;
                } else if (paint.getStrokeWidth() > 60.0F) {
                    steps = 3;
                } else {
                    steps = 2;
                }

                int stepCount = (int) (distance1 / steps) + 1;
                double deltaX1 = (point2X1 - pointX1) / (double) stepCount;
                double deltaY1 = (point2Y1 - pointY1) / (double) stepCount;
                double deltaWidth1 = (pointWidth2 - pointWidth1) / (double) stepCount;
                double deltaAlpha = (double) (pointAlpha2 - pointAlpha1) / (double) stepCount;
                double currentAlpha = pointAlpha1;

                for (int j = 0; j < stepCount; ++j) {
                    // Widths below 1.5 are raised to 1.5 so tapered ends stay visible.
                    if (pointWidth1 < 1.5D) {
                        pointWidth1 = 1.5D;
                    }

                    double halfWidth = pointWidth1 / 2.0D;
                    dstRect.set((float) (pointX1 - halfWidth), (float) (pointY1 - halfWidth), (float) (pointX1 + halfWidth), (float) (pointY1 + halfWidth));
                    // Alpha is interpolated along the segment and divided by 3, so 255 becomes 85.
                    // The paint keeps the last alpha set.
                    paint.setAlpha((int) (currentAlpha / 3.0D));
                    canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
                    pointX1 += deltaX1;
                    pointY1 += deltaY1;
                    pointWidth1 += deltaWidth1;
                    currentAlpha += deltaAlpha;
                }
            }
        }
    }

    /**
     * Accepts a point only if it is more than basewidth away from the last accepted point on the x
     * or the y axis. Example: base 20, last (0, 0), new (15, 25) is accepted.
     */
    public final void addPointIfFar(float basewidth, float x, float y) {
        float deltaX = x - lastX;
        float deltaY = y - lastY;
        if (Math.abs(Math.abs(deltaX)) > basewidth || Math.abs(deltaY) > basewidth) {
            BrushPoint point = new BrushPoint();
            point.x = x;
            point.y = y;
            currentStroke.points.add(point);
            lastX = x;
            lastY = y;
        }
    }

    /**
     * Rotates (x, y) by the given angle and scales the result to the given length.
     */
    public final double[] computeArrowPoints(float x, float y, double angle, double length) {
        double[] result = new double[2];
        double rotatedX = Math.cos(angle) * x - Math.sin(angle) * y;
        double rotatedY = Math.cos(angle) * y + Math.sin(angle) * x;
        // A zero vector would divide by zero. drawArrowStroke returns early for shafts under 50 px
        // before calling this.
        double norm = Math.sqrt(rotatedY * rotatedY + rotatedX * rotatedX);
        result[0] = rotatedX / norm * length;
        result[1] = rotatedY / norm * length;
        return result;
    }

    /**
     * Returns true only for an unsaved element with strokes and a non-zero strokeCount. Otherwise
     * it removes this element from the given context as a side effect.
     */
    public final boolean canApply(EditorContext manager) {
        boolean result;
        if (strokes != null && strokes.size() > 0 && strokeCount != 0 && !isSaved) {
            result = true;
        } else {
            manager.removeElement(this);
            result = false;
        }
        return result;
    }

    /**
     * Example with size 20: textSize 20, baseWidth 24, eraser 40, dashSpace 30, shadow 25, glow
     * 30, magicScale about 0.67. The stamp spacing is recomputed from the new scale.
     */
    public final void setBrushSize(int size) {
        brushSize = size;
        textSize = size;
        float width = size;
        baseWidth = 1.2F * width;
        if (strokePaint != null) {
            strokePaint.setStrokeWidth(width);
        }
        if (eraserPaint != null) {
            eraserSize = size * 2;
            eraserPaint.setStrokeWidth(eraserSize);
        }
        if (dashPaint != null) {
            dashPaint.setStrokeWidth(width);
            dashSpace = width * 1.5F;
            dashPaint.setPathEffect(new DashPathEffect(new float[]{dashSpace, dashSpace}, 10.0F));
        }
        shadowPaint.setStrokeWidth(size + 5);
        outlinePaint.setStrokeWidth(width);
        linePaint.setStrokeWidth(width);
        whitePaint.setStrokeWidth(width);
        glowPaint.setStrokeWidth(1.5F * width);
        magicScale = width / 30.0F;
        if (stampDrawables != null && stampDrawables.length > 0) {
            stampWidth = stampDrawables[0].getIntrinsicWidth() * magicScale;
        }
    }

    /**
     * Does nothing when passed false. Otherwise it reports the clear mode, empties every path and
     * both lists, and marks the element saved. The maximums go to 0, so getDrawBounds returns the
     * emptied brushBounds until something is drawn.
     */
    public final void resetState(boolean reset) {
        if (reset) {
            int mode = modeClear;
            if (listener != null) {
                ((PhotoEditorActivity.BrushCallback) listener).onBrushStateChanged(mode);
            }
            isSaved = true;
            genericPath.reset();
            linePath.reset();
            dashPath.reset();
            glowPath.reset();
            strokePath.reset();
            // Zeros here, unlike the -1 after a commit. The arrow drawer's below-1 check covers
            // both.
            down_x = 0.0F;
            down_y = 0.0F;
            currentX = 0.0F;
            currentY = 0.0F;
            upX = 0.0F;
            upY = 0.0F;
            eraserPath.reset();
            brushBounds.setEmpty();
            strokes.clear();
            currentStroke.points.clear();
            redoStrokes.clear();
            strokeCount = 0;
            maxX = 0.0F;
            maxY = 0.0F;
            RectF origin = originRect;
            if (origin != null) {
                minY = origin.bottom;
                minX = origin.right;
            }
            refresh();
        }
    }

    /**
     * Stored strokes keep the colour they were committed with; only new strokes and the live
     * preview use this one.
     */
    public final void setBrushColor(int color) {
        brushColor = color;
        strokePaint.setColor(color);
        fillPaint.setColor(color);
        dashPaint.setColor(color);
        stampPaint.setColor(color);
        dashPaint.setColor(color);
        textPaint.setColor(color);
        outlinePaint.setColor(color);
        linePaint.setColor(color);
        glowPaint.setColor(color);
    }

    /**
     * The tool of the next strokes (shapeType); in brushMode 1 with the eraser enabled it is the
     * eraser, 12, whatever the type.
     */
    public final void setBrushType(int type) {
        shapeType = brushMode == 1 && eraserEnabled ? 12 : type;
    }

    @Override
    public final void prepareDraw(Canvas canvas) {
        super.prepareDraw(canvas);
        matrix.getValues(matrixValues);
    }

    /**
     * Back to the identity matrix: the strokes are drawn where they were stored.
     */
    public final void resetMatrix() {
        matrix.reset();
        matrix.getValues(matrixValues);
        updateBounds();
    }

    /**
     * Makes the given layer this element's own: it redraws for it and lays it out in its bounds.
     */
    public final void attach(EditorContext editorContext) {
        layer = editorContext;
        // All three layout rects are the context's bounds. While originRect is still the default,
        // this records it.
        onLayoutChanged(editorContext.bounds, editorContext.bounds, editorContext.bounds, false);
    }

    @Override
    public final void release() {
    }

    /**
     * The "Params" that LayerDocumentView makes the element again from: its tool and its index.
     */
    @Override
    public final void serializeExtra(JsonWriter jsonWriter) throws IOException {
        jsonWriter.name("Params").beginObject();
        jsonWriter.name("shapeType").value(shapeType);
        jsonWriter.name("brushLayerIndex").value(elementId);
        jsonWriter.endObject();
    }

    /**
     * Empty marker type. Callers cast a listener to PhotoEditorActivity.BrushCallback before
     * calling it.
     */
    public interface BrushListener {
    }

    /**
     * The host's side of drawing: the finger's place, drawing started or ended, and which of undo
     * and redo can run.
     */
    public interface OnDrawListener {
        void onDrawingChanged(boolean drawing);

        void onHistoryStateChanged(int state);

        void onBrushMoved(float x, float y);
    }
}
