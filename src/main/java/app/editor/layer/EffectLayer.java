package app.editor.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.JsonWriter;

import app.edit.EditorCallback;
import app.edit.TaskCallback;
import app.task.Task;
import render.RenderTask;

/**
 * A layer that shows an effect's rendered picture over the image, stretched over the layer.
 */
public final class EffectLayer extends BaseLayer<Task, Void> implements TaskCallback<Bitmap> {
    /**
     * The layer's type as the layer list reads it; the host sets it when it adds the layer.
     */
    public int layerType;
    public Bitmap bitmap;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public EffectLayer(Context context, EditorCallback listener) {
        super(context, listener);
    }

    /**
     * A task whose result this layer shows.
     */
    public RenderTask createTask() {
        RenderTask task = new RenderTask();
        task.callback = this;
        return task;
    }

    @Override
    public int getType() {
        return layerType;
    }

    @Override
    public Task getFirstRequest() {
        return null;
    }

    @Override
    public void onProgress() {
    }

    @Override
    public void onResult(Bitmap result) {
        bitmap = result;
        reset();
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, null, new RectF(0, 0, getScale(), getAlpha()), paint);
        }
    }

    /**
     * Writes nothing: the effect is rendered again from the image.
     */
    @Override
    public void serialize(JsonWriter writer) {
    }
}
