/*
 * One cell of a poster layout: a photo cut to the outline of a PosterPath, scaled by pinch
 * gestures, with an optional stroked border, written out by serialize. A shape change calls
 * onChanged, which takes the path's bounds as viewBounds; a load result calls onResult, which
 * keeps the bitmap and its size as fitBounds. updateMatrix then builds transform from those two
 * rectangles plus the user scale and flip. Touches go through onTouchEvent to the
 * ScaleGestureDetector, whose onScale feeds applyScale, which rebuilds transform through
 * updateMatrix. draw paints the photo inside the path, and every visible change reaches the host
 * through invalidate.
 */
package app.editor.item;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.util.JsonWriter;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.fenvaro.lib.photos.editor.R;

import java.io.IOException;

import app.common.Defaults;
import app.edit.BatchTask;
import app.edit.TaskCallback;
import app.editor.EditItem;
import app.editor.ImageSource;
import app.editor.contract.SliderCallback;
import app.editor.layer.BaseLayer;
import app.editor.layer.EditorHost;
import app.layer.document.CropViewBase;
import crop.Mirror;
import poster.PosterPath;
import shape.Shape;

public final class ShapeEditor implements StickerLayer<BatchTask>, TaskCallback<EditItem>, Shape.ChangeListener<Shape>, SliderCallback {

    public EditorHost host;
    public Resources resources;
    public PosterPath shapeItem;
    public Paint strokePaint, fillPaint; // strokePaint：shape描边画笔   fillPaint：滤镜效果的图片图层画笔
    public DashPathEffect dashEffect; // 描边画笔 虚线效果
    /**
     * The scale factors of the previous gesture event, as stored by applyScale.
     */
    public float lastX = 1.0F, lastY = 1.0F;
    /**
     * mode is a bit set: 32 hides the border, 8 draws it solid and enables pinch scaling, 16 draws
     * it dashed.
     */
    public int mode, strokeColor; // strokeColor-描边颜色
    public ScaleGestureDetector scaleDetector; // 缩放手势操作
    public PorterDuffXfermode xfermode; // 图片与形状叠加模式

    public Bitmap bitmap; // 图片源
    public EditItem bitmapHolder; // 通过此类获取bitmap
    public Uri imageUri; // 图片uri
    public RectF fitBounds; // 图片原始范围
    public RectF displayBounds = new RectF(); // 图片滤镜展示的布局
    public RectF viewBounds = new RectF(); // 背景描边展示布局
    public Path shapePath = new Path();// 背景描边路径
    public Matrix shapeMatrix = new Matrix();// 背景描边变化矩阵
    public Matrix transform = new Matrix(); // 图层变换矩阵 （图片展示矩阵）
    public boolean scaling = false , moved, isRegular = true, firstLoad = true;
    public Matrix lastMatrix = new Matrix(); // 最后图片矩阵 - 用于计算缩放

    /**
     * A copy of Defaults.DEFAULT_RECT that serialize writes as OriginMapViewBounds.
     */
    public final RectF originBounds = new RectF(Defaults.DEFAULT_RECT);
    /**
     * Canvas offset applied before drawing the photo; serialize writes it, and updateMatrix
     * rescales it when needsRecenter is set.
     */
    public float translateX = 0.0F;
    public float translateY = 0.0F;
    public float degree = 0.0F;
    public float scaleX = 1.0F;
    public float scaleY = 1.0F;
    public Mirror mirror = Mirror.NONE;
    public float flipX = 1.0F; // 左右翻转系数
    public float flipY = 1.0F; // 上下翻转系数
    /**
     * Set from slider progress in onProgress and written as Fillet; the drawing code here does not
     * read it.
     */
    public float fillet = 0.01F; // 圆角
    /**
     * When set, the next updateMatrix rescales the translation and applies scale and flip in one
     * step, then clears the flag.
     */
    public boolean needsRecenter = false;
    /**
     * Set once the cell's photo load is queued (or, for a restored poster, queued by the document).
     */
    public boolean loaded;
    public boolean visible = true;
    /**
     * Set on the cells the poster panel builds for the picked photos.
     */
    public boolean deserialized;

    public ShapeEditor(EditorHost host, PosterPath shapeItem) {
        this.scaling = false; // 正在执行缩放操作
        this.host = host;
        this.resources = host.context.getResources();
        this.shapeItem = shapeItem;
        // Registering as the path's listener makes every shape change reach onChanged; the raw
        // cast lets this class register as a listener of PosterPath.
        this.shapeItem.listener = (Shape.ChangeListener<PosterPath>) (Shape.ChangeListener) this;
        this.resources.getDimensionPixelSize(R.dimen.editor_sizeDrawIcon);
        this.strokePaint = new Paint(1);
        this.strokePaint.setStrokeCap(Paint.Cap.ROUND); // 设置线段端点形状
        this.strokePaint.setStrokeJoin(Paint.Join.ROUND); // 相邻两条线段连接处的效果
        new PaintFlagsDrawFilter(0, 3);
        this.dashEffect = new DashPathEffect(new float[]{5.0F, 15.0F}, 0.0F); // 虚线效果
        this.fillPaint = new Paint();
        this.fillPaint.setStrokeWidth(1.0F);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setStrokeCap(Paint.Cap.ROUND); // 线段端点为圆形
        this.fillPaint.setAntiAlias(true); // 去掉边缘锯齿
        // Starts with bit 32 set, so no border is drawn until the state changes.
        this.mode = 32;
        this.scaleDetector = new ScaleGestureDetector(host.context, this);
        this.strokeColor = this.resources.getColor(R.color.editor_color_bolder);
        // SRC_IN keeps the photo's pixels only where the path was already painted in the layer.
        this.xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    }

    /**
     * Returns scale, rotation, flip, translation and mirror to identity; fillet and the matrices
     * are left as they are.
     */
    public final void resetParams() {
        scaleX = 1.0F;
        scaleY = 1.0F;
        degree = 0.0F;
        flipX = 1.0F;
        flipY = 1.0F;
        translateX = 0.0F;
        translateY = 0.0F;
        mirror = Mirror.NONE;
    }

    public final boolean containsPoint(float x, float y) {
        // Coordinates are truncated to ints before the test, so 10.9 is tested as 10.
        return this.shapeItem.bounds.contains((int) x, (int) y);
    }

    /**
     * The remainder keeps the angle within (-360, 360): 370 becomes 10 and -370 becomes -10.
     */
    public final void setDegree(float degree) {this.moved = true;this.degree = degree % 360.0F;}

    @Override
    public final int getState() { return this.mode; }

    @Override
    public final void setState(int mode) { this.mode = mode; }

    public final int getLayerType() { return 0; }

    public final void drawBorder(Canvas canvas) {
        // A border is drawn only when the host's type is 8 and bit 32 is clear; bit 8 wins over
        // bit 16, giving a solid line.
        int state = this.mode;
        if (this.host != null) {
            if (this.host.type == 8) {
                if ((state & 32) != 32) {
                    this.strokePaint.setStyle(Paint.Style.STROKE);
                    this.strokePaint.setStrokeWidth(10.0F);
                    this.strokePaint.setColor(this.strokeColor);
                    if ((state & 8) == 8) {
                        this.strokePaint.setPathEffect(null);
                    } else {
                        if ((state & 16) == 16) { // 虚线描边
                            this.strokePaint.setPathEffect(this.dashEffect);
                        } else {
                            this.strokePaint.setPathEffect(null);
                        }
                    }
                    this.shapePath.set(this.shapeItem.getPath());
                    this.shapeMatrix.reset();
                    // Shrinks the path by 5 pixels in each dimension about its centre; a 200 pixel
                    // wide view scales by 195 / 200 = 0.975.
                    this.shapeMatrix.setScale((this.viewBounds.width() - 5.0F) / this.viewBounds.width(), (this.viewBounds.height() - 5.0F) / this.viewBounds.height(), this.viewBounds.centerX(), this.viewBounds.centerY());
                    this.shapePath.transform(this.shapeMatrix);
                    canvas.drawPath(this.shapePath, this.strokePaint);
                }
            }
        }
    }

    /**
     * ScaleGestureDetector factors are per event. scaleX/scaleY are multiplied by each factor:
     * 1.1 then 1.05 gives 1.155 times the starting scale. fitBounds must already be set by a
     * bitmap.
     */
    public final void applyScale(float factorX, float factorY) {
        if (this.transform == null) {
            this.transform = new Matrix();
        }
        if (this.lastMatrix == null) {
            this.lastMatrix = new Matrix();
        }
        // The transform built here is replaced when updateMatrix runs at the end, which rebuilds
        // it from fitBounds, viewBounds and the accumulated scale.
        float deltaX = factorX - this.lastX;
        float deltaY = factorY - this.lastY;
        this.scaleX *= factorX;
        this.scaleY *= factorY;
        this.transform.set(this.lastMatrix);
        this.transform.mapRect(this.displayBounds, this.fitBounds);

        this.transform.postScale(factorX, factorY, this.displayBounds.centerX(), this.displayBounds.centerY());
        this.transform.mapRect(this.displayBounds, this.fitBounds);
        this.lastX = factorX;
        this.lastY = factorY;
        this.moved = true;
        // Keeps the accumulated scale between 0.5 and 3, judged by scaleX alone and applied to
        // both axes.
        if (this.scaleX < 0.5F) {
            this.scaleY = 0.5F;
            this.scaleX = 0.5F;
        }

        if (this.scaleX > 3.0F) {
            this.scaleY = 3.0F;
            this.scaleX = 3.0F;
        }

        this.updateMatrix(true);
    }

    public final void setStrokeColor(int color) {
        this.strokeColor = color;
        this.invalidate();
    }

    /**
     * Switches the border between two resource colours and redraws.
     */
    public final void updateColor(boolean swap) {
        if (swap) {
            this.strokeColor = this.resources.getColor(R.color.editor_color_bolder_swap);
        } else {
            this.strokeColor = this.resources.getColor(R.color.editor_color_bolder);
        }

        this.invalidate();
    }

    @Override
    public final void onChanged() {
        // The view rectangle follows the path's current bounds, and the photo is refitted once one
        // has loaded.
        this.viewBounds = this.shapeItem.getBounds();
        if (this.bitmap != null) {
            this.updateMatrix(true);
        }

    }

    @Override
    public final void draw(Canvas canvas) {
        int saveCount;
        // With no offset, scale or rotation the photo is masked in an offscreen layer so the
        // path's antialiased edge carries over; otherwise it is drawn inside a clip.
        boolean translated =  this.translateX == 0.0F && this.translateY == 0.0F ? false : true;
        boolean scaled =  this.scaleX != 1.0F || this.scaleY != 1.0F ? true : false;
        if (translated == false && scaled == false && this.degree == 0.0F) {
            if (this.bitmap != null) {
                // Flag 31 saves everything; the layer is limited to viewBounds, so the SRC_IN
                // blend only sees the path painted into this layer.
                saveCount = canvas.saveLayer(this.viewBounds, (Paint)null, 31);
                canvas.translate(this.translateX, this.translateY);
                canvas.rotate(this.degree, this.viewBounds.centerX(), this.viewBounds.centerY());
                canvas.drawPath(this.shapeItem.getPath(), this.fillPaint); // 绘制形状作为遮罩
                this.fillPaint.setXfermode(this.xfermode);
                canvas.drawBitmap(this.bitmap, this.transform, this.fillPaint); // 按形状裁切并缩放后的图片
                // The blend mode is cleared so the shared fillPaint paints the mask normally on
                // the next draw.
                this.fillPaint.setXfermode(null);
                canvas.restoreToCount(saveCount);
            }
        } else {
            saveCount = canvas.save();
            // The clip is set before the translate and rotate, so the outline stays fixed while
            // the photo moves and turns inside it.
            canvas.clipPath(this.shapeItem.getPath()); // 根据形状路径剪切
            if (this.bitmap != null) {
                canvas.translate(this.translateX, this.translateY);
                canvas.rotate(this.degree, this.viewBounds.centerX(), this.viewBounds.centerY());
                canvas.drawBitmap(this.bitmap, this.transform, this.fillPaint);
            }
            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    public final void onProgress(int progress) {
        this.fillet = (float)progress;
        this.invalidate();
    }

    @Override
    public final void prepareDraw(Canvas canvas) {
    }

    /**
     * The photo cut to the path; draw already does all of it.
     */
    @Override
    public final void drawContent(Canvas canvas) {
        draw(canvas);
    }

    /**
     * The corner rounding, as onProgress sets it.
     */
    @Override
    public final int getProgress() {
        // Truncates the stored value, so 12.7 reads back as 12.
        return (int) this.fillet;
    }

    @Override
    public final void onResult(EditItem item) {
        this.bitmapHolder = item;
        // The holder's bitmap is shown as is, without a copy.
        this.bitmap = this.bitmapHolder.bitmap;
        // fitBounds is taken from the first bitmap only; later results, such as a filtered image,
        // reuse that size.
        if (this.bitmap != null && this.firstLoad) {
            this.firstLoad = false;
            this.fitBounds = new RectF(0.0F, 0.0F, (float)this.bitmap.getWidth(), (float)this.bitmap.getHeight());
            this.updateMatrix(true);
        }
        invalidate();
    }

    /**
     * Centre-crops the photo into viewBounds, then applies user scale and flip about the fitted
     * centre. The mapViewChanged argument is not read.
     */
    public final void updateMatrix(boolean mapViewChanged) {
        if (this.fitBounds != null && this.viewBounds != null) {
            float w = this.fitBounds.width();
            float h = this.fitBounds.height();
            float vW = this.viewBounds.width();
            float vH = this.viewBounds.height();
            float dx = 0.0F;
            float dy = 0.0F;
            float scale;
            // Comparing cross products compares aspect ratios: a photo wider than the view scales
            // to the view's height and is centred horizontally by a negative dx.
            if (w * vH > vW * h) {
                scale = vH / h;
                // A 200 by 100 photo in a 100 by 100 view gives scale 1 and dx = (100 - 200) * 0.5
                // = -50, so it overhangs 50 pixels on each side.
                dx = (vW - w * scale) * 0.5F;
            } else {
                scale = vW / w;
                dy = (vH - h * scale) * 0.5F;
            }
            float MapViewHalfW = vW / 2.0F;
            float MapViewHalfH = vH / 2.0F;
            float left = this.viewBounds.centerX() - MapViewHalfW + dx;
            float top = this.viewBounds.centerY() - MapViewHalfH + dy;
            this.transform.reset();
            this.transform.setScale(scale, scale);
            // Rounding the offset to whole pixels keeps the photo's edges on pixel boundaries.
            this.transform.postTranslate((float)Math.round(left), (float)Math.round(top));
            RectF fitted = new RectF();
            this.transform.mapRect(fitted, this.fitBounds);
            if (this.needsRecenter) {
                if (Math.abs(this.translateX) > 0.0F || Math.abs(this.translateY) > 0.0F) {
                    // The offset is scaled by how much the fitted size differs from the previous
                    // displayBounds, so a move keeps the same relative position after the cell's
                    // size changes.
                    float ratioX = fitted.width() / this.displayBounds.width();
                    float ratioY = fitted.height() / this.displayBounds.height();
                    this.translateX = this.translateX * ratioX * scaleX;
                    this.translateY = this.translateY * ratioY * scaleY;
                }
            } else {
                this.transform.postScale(this.scaleX, this.scaleY, fitted.centerX(), fitted.centerY());
            }

            float centerX = fitted.centerX();
            float centerY = fitted.centerY();
            if (this.needsRecenter) {
                this.needsRecenter = false;
                // In this branch the scale was not applied above, so scale and flip are applied
                // together here.
                this.transform.postScale(this.scaleX * this.flipX, this.scaleY * this.flipY, centerX, centerY);
            } else {
                this.transform.postScale(1.0F * this.flipX, 1.0F * this.flipY, centerX, centerY);
            }

            // displayBounds records where the photo now lands, for the next applyScale and
            // updateMatrix calls and for serialize.
            this.transform.mapRect(this.displayBounds, this.fitBounds);
        }

    }

    public final void invalidate() {
        BaseLayer layer = this.host;
        if (layer != null) {
            // Without a host the change is not passed on.
            layer.reset();
        }
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        float factor = detector.getScaleFactor();
        this.applyScale(factor, factor);
        return true;
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector detector) {
        // Pinch scaling is accepted only in state 8; for any other value the detector drops the
        // gesture.
        if (this.mode == 8) {
            this.scaling = true;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void onScaleEnd(ScaleGestureDetector detector) { this.scaling = false; }

    public final boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first; while a pinch is active the event is consumed
        // without further handling.
        this.scaleDetector.onTouchEvent(event);
       if (this.scaling) {
            return true;
        } else {
            // Stores the current transform as the starting point for the next pinch.
            this.lastMatrix.set(this.transform);
            int action = event.getAction();
            int x = (int)event.getX();
            int y = (int)event.getY();
            boolean hit;
            switch(action) {
                // Action 0 is ACTION_DOWN: outside state 8 the cell claims the touch only if it
                // lands inside the shape's bounds; in state 8 it claims every touch.
                case 0:
                    hit = this.containsPoint((float)x, (float)y);
                    if (this.mode != 8) {
                        return hit;
                    }

                    return true;
                case 1:
                case 3:
                case 4:
                case 5:
                default:
                    return false;
                // Action 2 is ACTION_MOVE: a single-finger move is consumed and changes nothing.
                case 2:
                    if (event.getPointerCount() == 1) {
                        return true;
                    }
                    break;
                case 6:
                    event.getX(1);
                    event.getY(1);
                    break;
            }

            return false;
        }
    }

    @Override
    public final void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("IMAGE");
        // imageUri must be set, and the host's listener must be a CropViewBase, or this throws.
        writer.value(imageUri.toString());
        ImageSource source;
        // The image source is written only when the host's config creates one for the uri; it
        // keeps the host's layer parameters first.
        if((source = ((CropViewBase) this.host.listener).editorConfig.createItem(this.imageUri)) != null) {
            source.keep(host.layerParameters);
            source.serialize(writer);
        }

        writer.name("Params");
        writer.beginObject();
        writer.name("TranslateX");
        writer.value((double)this.translateX);
        writer.name("TranslateY");
        writer.value((double)this.translateY);
        writer.name("ScaleX");
        writer.value((double)this.scaleX);
        writer.name("ScaleY");
        writer.value((double)this.scaleY);
        writer.name("FlipX");
        writer.value((double)this.flipX);
        writer.name("FlipY");
        writer.value((double)this.flipY);
        writer.name("Fillet");
        writer.value((double)this.fillet);
        writer.name("Degree");
        writer.value((double)this.degree);
        writer.name("isRegular");
        // isRegular keeps its initial true; this class never changes it.
        writer.value(this.isRegular);
        writer.name("OriginMapViewBounds");
        writer.beginArray();
        writer.value((double)this.originBounds.left);
        writer.value((double)this.originBounds.top);
        writer.value((double)this.originBounds.right);
        writer.value((double)this.originBounds.bottom);
        writer.endArray();
        // Holds displayBounds, not fitBounds. OriginMapViewBounds is the copy of Defaults.DEFAULT_RECT,
        // which this class never changes.
        writer.name("FitBounds");
        writer.beginArray();
        writer.value((double)this.displayBounds.left);
        writer.value((double)this.displayBounds.top);
        writer.value((double)this.displayBounds.right);
        writer.value((double)this.displayBounds.bottom);
        writer.endArray();

        writer.endObject();

        writer.endObject();
    }

    @Override
    public final RectF getDrawBounds() { return this.viewBounds; }

    @Override
    public final void onStart(int progress) {
    }

    @Override
    public final void onProgress() {
    }

    @Override
    public final void onEnd(int progress) {
    }
}
