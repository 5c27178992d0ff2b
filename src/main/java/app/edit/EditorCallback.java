package app.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.alibaba.fastjson.JSONObject;

import app.request.RequestHandler;
import app.task.Task;

/**
 * Base of the editor's document: its layers draw through it, the editor view reports size,
 * layout, scroll and touch changes to it, and bitmapCallback receives what it draws.
 */
public abstract class EditorCallback implements RequestHandler<Task> {
    public final Context context;
    public FinalBitmapCallback bitmapCallback;

    public EditorCallback(Context context) {
        this.context = context;
    }

    /**
     * Asks for the document to be drawn again; without a bitmap callback nothing happens.
     */
    public void invalidate() {
        FinalBitmapCallback callback = this.bitmapCallback;
        if (callback != null) {
            callback.onEditorInvalid();
        }
    }

    public abstract void setImageSize(float width, float height, boolean animated);

    public abstract void setCropRect(RectF cropRect, RectF baseRect, RectF targetRect, boolean animated);

    public abstract void drawLayers(Canvas canvas);

    public abstract void onViewSizeChanged(int width, int height);

    public abstract void onLayoutChanged();

    public abstract void onScrollChanged(int x, int y);

    public abstract void onIndexChanged(int index);

    public abstract void onTouch(int index);

    /**
     * Rebuilds the layers of a saved document and returns the group of tasks that load them for
     * the stage ctx.
     */
    public abstract Object parseLayers(JSONObject root, DeserializeContext ctx);
}
