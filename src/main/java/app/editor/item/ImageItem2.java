/*
 * A photo placed in a poster layout cell, loaded by a BatchTask that deserialize builds with this
 * item as callback. onResult receives the EditItem, keeps its own copy of the bitmap (drawn into a
 * pooled bitmap when the item has a pool), and on the first load sizes displayRect and sets the
 * display matrix from the FreeShape scale times fitScale. applyMirror rebuilds that matrix with
 * flip factors, and drawContent draws the bitmap through it. serialize writes the image uri, the
 * last EditItem, the FreeShape geometry, index and mirror.
 */
package app.editor.item;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.JsonWriter;
import android.view.MotionEvent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import app.edit.BatchTask;
import app.edit.DeserializeContext;
import app.edit.FilterTask;
import app.edit.TaskCallback;
import app.editor.BitmapPool;
import app.editor.EditItem;
import app.editor.ImageSource;
import app.editor.layer.EditorContext;
import app.parser.ItemParser;
import crop.Mirror;
import shape.FreeShape;

public final class ImageItem2 extends BaseElement implements TaskCallback {

    public Uri imageUri;//原图uri
    /**
     * The last result from the load task; serialize writes it through an ImageSource, and it is
     * left out when no result has arrived yet.
     */
    public EditItem editItem;
    public Bitmap bitmap; // 图片显示结果
    private boolean ownsBitmap = false; // bitmap是否为本元素自己的副本
    public Paint paint;
    public FreeShape freeShape; // 在编辑界面布局中的位置等信息
    /**
     * The FreeShape the item was last laid out in.
     */
    public FreeShape shape;
    public RectF displayRect; // 布局展示rectF
    public boolean restored = false; // 是否从JSON恢复
    public Mirror mirror = Mirror.NONE; // 翻转模式
    public float flipX = 1.0F; // 水平翻转系数
    public float flipY = 1.0F; // 垂直翻转系数
    public Matrix matrix = new Matrix(); // 图片显示矩阵
    /**
     * Written as "index" by serialize; nothing else in this class reads it.
     */
    public int index = 0;
    public boolean resetMirror = false; // 加载时是否重置翻转
    public boolean firstLoad = true; // 是否第一次加载
    public float fitScale = 0.5F; //父容器适配系数

    public ImageItem2(EditorContext context, FreeShape freeShape) {
        super(context);
        this.freeShape = freeShape;
        // Flag 1 is Paint.ANTI_ALIAS_FLAG; the corner path effect rounds path corners by a radius
        // of 2.
        this.paint = new Paint(1);
        CornerPathEffect effect = new CornerPathEffect(2.0F);
        this.paint.setAntiAlias(true);
        this.paint.setPathEffect(effect);
        this.visible = true;
        this.dirty = false;
        this.elementType = 4;
    }

    @Override
    public final void drawContent(Canvas canvas) {
        if (this.bitmap != null) {
            canvas.drawBitmap(this.bitmap, this.matrix, this.paint);
        }

    }

    /**
     * Only a bitmap this item created is recycled; pooled bitmaps and the task's own bitmap are
     * left to their owners.
     */
    @Override
    public final void release() {
        this.recycleOwnBitmap();
        this.bitmap = null;
    }

    /**
     * Clears ownsBitmap even when nothing was recycled, so a second call, or a call after a pooled
     * result, never recycles a bitmap twice.
     */
    private void recycleOwnBitmap() {
        if (this.bitmap != null && this.ownsBitmap) {
            this.bitmap.recycle();
        }
        this.ownsBitmap = false;
    }

    /**
     * Runs when the BatchTask or one of its FilterTask children delivers an EditItem; a result
     * without a bitmap sets bitmap to null.
     */
    @Override
    public final void onResult(Object result) {
        EditItem item = (EditItem)result;
        this.editItem = item;
        Bitmap source = item.bitmap;
        Bitmap copy = null;
        if(source != null){

            // Locking on the pool keeps obtain and the draw into the pooled bitmap from
            // interleaving with other users of the same pool.
            BitmapPool pool = item.pool;
            if (pool != null) {
                // 复制到缓存池中的Bitmap，失败时使用原图
                copy = source;
                synchronized (pool){
                    Bitmap pooled = pool.obtain(source.getWidth(), source.getHeight());
                    try {
                        Canvas canvas = new Canvas(pooled);
                        canvas.drawBitmap(source, 0.0F, 0.0F, (Paint)null);
                        copy = pooled;
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Only reached without a pool, since the pool path never leaves copy null.
            if (copy == null) {
                copy = Bitmap.createBitmap(item.bitmap);
            }
        }

        // The previous owned copy is recycled only after the new one exists, and before the field
        // is overwritten and its reference lost.
        this.recycleOwnBitmap();
        this.bitmap = copy;
        // A pooled bitmap stays the pool's: it is handed out again for the next result of that size.
        this.ownsBitmap = copy != null && copy != source && item.pool == null;

        try {
            // Layout runs once, on the first result carrying a bitmap; later results such as
            // filter passes only swap the bitmap and refresh.
            if (this.bitmap != null && this.firstLoad) {
                this.firstLoad = false;
                Bitmap loaded = this.bitmap;
                RectF bitmapRect = new RectF(0.0F, 0.0F, (float)loaded.getWidth(), (float)loaded.getHeight());
                // With no FreeShape there is nothing to lay out, and a displayRect already set is
                // kept.
                if (this.freeShape == null || this.displayRect != null) {
                    this.refresh();
                    return;
                }

                this.prepareLayout(this.restored);
                Matrix scaleMatrix = new Matrix();
                this.displayRect = new RectF();
                // For a 1000 by 800 bitmap, FreeShape scale 0.8 and fitScale 0.5 give 0.4, so
                // displayRect becomes (300, 240, 700, 560) about the centre (500, 400).
                float scale = this.freeShape.scale * this.fitScale; // 等比例缩放
                scaleMatrix.postScale(scale, scale, bitmapRect.centerX(), bitmapRect.centerY()); // 以中心缩放
                scaleMatrix.mapRect(this.displayRect, bitmapRect); // 原始矩形经过变换矩阵操作后的结果
                this.shape = this.freeShape;
                this.matrix.reset();
                this.matrix.set(scaleMatrix);
                this.updateBounds();
                // resetMirror discards a restored mirror once, so applyMirror below restores NONE.
                if (this.resetMirror) {
                    this.mirror = Mirror.NONE;
                    this.resetMirror = false;
                }

                // A new item has no saved mirror and just redraws; a restored one reapplies the
                // mirror read by deserialize.
                if (!this.restored) {
                    this.refresh();
                } else {
                    this.applyMirror(this.mirror);
                }
            } else {
                this.refresh();
            }

        } catch (OutOfMemoryError e) {
        }
    }

    /**
     * A null mirror, or a missing matrix, displayRect or FreeShape, leaves the matrix and mirror
     * as they were, but refresh still runs.
     */
    public final void applyMirror(Mirror newMirror) {
        if (newMirror != null){
            Matrix currentMatrix;
            RectF rect;
            if ((currentMatrix = this.matrix) != null) {
                if ((rect = this.displayRect) != null) {
                    if (this.freeShape != null) {
                        this.mirror = newMirror;
                        // Each case stores the sign per axis: -1 flips that axis, 1 keeps it.
                        switch(newMirror) {
                            case NONE:
                                this.flipX = 1.0F;
                                this.flipY = 1.0F;
                                break;
                            case HORIZONTAL:
                                this.flipX = -1.0F;
                                this.flipY = 1.0F;
                                break;
                            case VERTICAL:
                                this.flipX = 1.0F;
                                this.flipY = -1.0F;
                                break;
                            case BOTH:
                                this.flipX = -1.0F;
                                this.flipY = -1.0F;
                                break;
                            default:
                                break;
                        }

                        float scale = this.freeShape.scale * this.fitScale;
                        // The layout's scale, so the photo keeps displayRect. HORIZONTAL with
                        // scale 0.8 and fitScale 0.5 gives setScale(-0.4, 0.4) about the rect centre.
                        currentMatrix.setScale(this.flipX * scale, scale * this.flipY, rect.centerX(), this.displayRect.centerY());
                    }
                }
            }
        }

        // Runs on every path, including when nothing changed.
        this.refresh();
    }

    /**
     * Places the photo by its FreeShape: fitted inside the layer, turned by Rotate and centred at
     * (X, Y), percentages of the layer's size. A restored item keeps the Matrix it was saved with.
     */
    public final void prepareLayout(boolean restored) {
        // A restored item, or one with no bitmap yet, keeps its current placement.
        if (restored || this.bitmap == null) {
            return;
        }
        RectF content = new RectF(0.0F, 0.0F, (float)this.bitmap.getWidth(), (float)this.bitmap.getHeight());
        // The smaller ratio fits the whole photo in the layer: a 2000 by 1000 photo in a 1080 by
        // 1080 layer gives min(0.54, 1.08) = 0.54.
        float fit = Math.min(this.layerRect.width() / content.width(), this.layerRect.height() / content.height());
        // super.matrix is BaseElement's field, hidden by this class's own matrix, which
        // drawContent and applyMirror use.
        Matrix placement = super.matrix;
        placement.setScale(fit, fit, content.centerX(), content.centerY());
        placement.postRotate(this.freeShape.rotate, content.centerX(), content.centerY());
        // Scale and rotation pivot on the content centre, which stays put, so subtracting that
        // centre moves it to the target point; X of 50 on a layer 1080 wide from 0 puts it at 540,
        // a shift of 540 - 1000 = -460 for the photo above.
        placement.postTranslate(this.layerRect.left + this.layerRect.width() * this.freeShape.x / 100.0F - content.centerX(),
                this.layerRect.top + this.layerRect.height() * this.freeShape.y / 100.0F - content.centerY());
    }

    @Override
    public final BatchTask deserialize(JSONObject object, DeserializeContext context) {
        super.deserialize(object, context);
        // restored makes prepareLayout skip and onResult reapply the saved mirror on the first
        // load.
        this.restored = true;
        Uri uri;
        this.imageUri = uri = Uri.parse(object.getString("IMAGE"));
        this.freeShape = ItemParser.parseFreeShape(object);
        BatchTask task = new BatchTask(context, uri);
        // FreeMirror is stored as a character code; any code other than N, V, H or B gives a null
        // mirror, which applyMirror ignores and serialize then omits.
        char mirrorCode = (char)object.getIntValue("FreeMirror");
        this.mirror = mirrorCode == 'N' ? Mirror.NONE : (mirrorCode == 'V' ? Mirror.VERTICAL : (mirrorCode == 'H' ? Mirror.HORIZONTAL : (mirrorCode == 'B' ? Mirror.BOTH : null)));
        JSONArray presets = object.getJSONArray("PRESETS");
        if (presets != null) {
            int size = presets.size();

            // Each preset becomes a FilterTask on the same uri, reporting to this item, so its
            // result also arrives through onResult.
            for(int i = 0; i < size; ++i) {
                JSONObject preset = presets.getJSONObject(i);
                int processType = preset.getIntValue("ProcessType");
                FilterTask filterTask = new FilterTask(context, processType);
                filterTask.imageUri = this.imageUri;
                filterTask.callback = this;
                filterTask.enabled = true;
                filterTask.applyPresetJson(preset);
                task.addChild(filterTask);
            }
        }

        // The caller runs the returned task; the base image result then reaches onResult.
        task.callback = this;
        return task;
    }

    @Override
    public final void serialize(JsonWriter writer) throws IOException {
        // The object is opened here so the fields written by the base serialize land in the same
        // object as the image fields below.
        writer.beginObject();
        super.serialize(writer);
        writer.name("IMAGE");
        // imageUri and freeShape must be set before this runs, as both are dereferenced without a
        // null check.
        writer.value(this.imageUri.toString());
        ImageSource source = new ImageSource();
        if (this.editItem != null) {
            source.items.add(this.editItem);
        }
        source.serialize(writer);

        writer.name("Id");
        writer.value(this.freeShape.id);
        writer.name("X");
        writer.value((double)this.freeShape.x);
        writer.name("Y");
        writer.value((double)this.freeShape.y);
        writer.name("Rotate");
        writer.value((double)this.freeShape.rotate);
        writer.name("Width");
        writer.value((double)this.freeShape.width);
        writer.name("Height");
        writer.value((double)this.freeShape.height);
        writer.name("Scale");
        writer.value((double)this.freeShape.scale);
        writer.name("index");
        writer.value(this.index);
        if (this.mirror != null) {
            writer.name("FreeMirror");
            writer.value(this.mirror.value());
        }

        writer.endObject();
    }

    @Override
    public final void prepareDraw(Canvas canvas) {
        // Marks the item prepared and clean before the base class prepares the draw.
        this.prepared = true;
        this.dirty = false;
        super.prepareDraw(canvas);
    }

    @Override
    public final RectF getDrawBounds() {
        // Null until a first load sizes it in onResult, unless other code has set the field.
        return this.displayRect;
    }

    @Override
    public final void serializeExtra(JsonWriter writer) {
    }

    @Override
    public final void drawGuide(Canvas canvas) {
    }

    @Override
    public final void onProgress() {
    }

    @Override
    public final boolean onDown(MotionEvent motionEvent) {
        return super.onDown(motionEvent);
    }
}
