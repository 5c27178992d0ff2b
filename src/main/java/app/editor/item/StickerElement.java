package app.editor.item;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.JsonWriter;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.lang.ref.WeakReference;

import app.edit.TaskCallback;
import app.editor.drawable.BitmapProvider;
import app.editor.layer.EditorContext;
import app.fragment.callback.ProgressCallback;
import app.sticker.StickerData;

/**
 * A sticker of a StickerLayer. Its drawable arrives through onResult (from a StickerDrawable
 * task); the first one places the sticker, at its own size, at the given position or at the
 * layer's centre.
 */
public final class StickerElement extends BaseElement implements TaskCallback<Drawable> {

    /**
     * The layer that holds sticker elements.
     */
    public interface ElementListener {
    }

    public final StickerData source;
    public Drawable drawable;
    public RectF drawBounds;
    public WeakReference<ProgressCallback> progressCallback;
    public int stickerIndex;
    /**
     * A sticker that is not auto-centred goes to (positionX, positionY) when hasPosition is set.
     */
    public boolean autoCenter = true;
    public boolean hasPosition;
    public float positionX;
    public float positionY;
    /**
     * Set once the sticker was placed, or restored from JSON, so a new drawable keeps the
     * transform.
     */
    public boolean placed;

    public StickerElement(EditorContext layer, StickerData source) {
        super(layer);
        this.source = source;
    }

    public static StickerElement fromJson(EditorContext layer, JSONObject json) {
        StickerElement element = new StickerElement(layer,
                StickerData.fromJson(json.getJSONObject("EditorSticker")));
        element.deserialize(json, null);
        element.placed = true;
        return element;
    }

    @Override
    public void onProgress() {
    }

    @Override
    public void onResult(Drawable result) {
        drawable = result;
        if (result == null) {
            return;
        }
        if (result instanceof BitmapDrawable) {
            drawBounds = new RectF(0.0F, 0.0F, result.getIntrinsicWidth(), result.getIntrinsicHeight());
        } else if (result instanceof BitmapProvider) {
            Bitmap bitmap = ((BitmapProvider) result).getBitmap();
            if (bitmap != null) {
                drawBounds = new RectF(0.0F, 0.0F, bitmap.getWidth(), bitmap.getHeight());
            }
        } else {
            drawBounds = new RectF(result.copyBounds());
        }
        if (drawBounds == null) {
            return;
        }
        result.setBounds((int) drawBounds.left, (int) drawBounds.top, (int) drawBounds.right,
                (int) drawBounds.bottom);
        updateBounds();
        if (!placed) {
            placed = true;
            if (!autoCenter && hasPosition) {
                translateTo(positionX, positionY);
            } else {
                translateTo(layerRect.centerX(), layerRect.centerY());
            }
        } else {
            refresh();
        }
    }

    @Override
    public RectF getDrawBounds() {
        return drawBounds;
    }

    @Override
    public void drawContent(Canvas canvas) {
        if (drawable != null) {
            drawable.draw(canvas);
        }
    }

    @Override
    public void release() {
        drawable = null;
    }

    @Override
    public void serializeExtra(JsonWriter writer) throws IOException {
        source.serialize(writer);
    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        super.serialize(writer);
        writer.endObject();
    }
}
