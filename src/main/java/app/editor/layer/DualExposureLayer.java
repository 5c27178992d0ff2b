package app.editor.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.JsonWriter;
import android.view.MotionEvent;

import com.fenvaro.lib.photos.editor.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.edit.BatchTask;
import app.edit.DeserializeContext;
import app.edit.EditorCallback;
import app.editor.item.BlendSticker;
import app.sticker.StickerData;
import app.sticker.StickerDrawable;
import app.task.Task;

/**
 * The dual exposure's layer: blend stickers (photos drawn over the image through a blend mode),
 * each loaded by its own drawable task.
 */
public final class DualExposureLayer extends EditorContext<BlendSticker, List<StickerDrawable>> {

    /**
     * The stickers' data, in the order they were added.
     */
    public final ArrayList<StickerData> dataList = new ArrayList<>();
    /**
     * True until getFirstRequest runs.
     */
    public boolean pending = true;
    /**
     * One-shot flag shared by applyTransform and fitRect.
     */
    private boolean hasTouched;
    /**
     * The host's sticker listener, as StickerLayer keeps it.
     */
    public StickerLayer.StickerListener callback;

    public DualExposureLayer(Context context, EditorCallback listener) {
        super(context, listener);
        touchable = true;
    }

    public void setCallback(StickerLayer.StickerListener callback) {
        this.callback = callback;
    }

    @Override
    public int getTitleResId() {
        return R.string.editor_dual_exposure;
    }

    /**
     * While editing, the stickers are locked: a double tap no longer fits them again.
     */
    public void setEditing(boolean editing) {
        for (BlendSticker sticker : elements) {
            sticker.locked = editing;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
    }

    /**
     * A tap reaches every sticker (a double tap fits it again).
     */
    @Override
    public void handleEvent(MotionEvent event) {
        for (BlendSticker sticker : elements) {
            sticker.onTouch(event);
        }
    }

    /**
     * applyTransform and fitRect share hasTouched: whichever runs first returns true when stickers
     * wait for their load.
     */
    @Override
    public boolean applyTransform(float width, float height, Matrix matrix, boolean refresh) {
        super.applyTransform(width, height, matrix, refresh);
        return firstLayout();
    }

    @Override
    public boolean fitRect(RectF full, RectF pan, RectF clip, boolean refresh) {
        super.fitRect(full, pan, clip, refresh);
        return firstLayout();
    }

    private boolean firstLayout() {
        if (hasTouched) {
            return false;
        }
        hasTouched = true;
        return pending && elements.size() > 0;
    }

    /**
     * One drawable task per sticker, reporting to the sticker.
     */
    @Override
    public Task getFirstRequest() {
        pending = false;
        BatchTask<StickerDrawable> root = new BatchTask<>(DeserializeContext.Extend, null);
        for (BlendSticker sticker : elements) {
            StickerDrawable task = new StickerDrawable(context, sticker.stickerData);
            task.callback = sticker;
            root.addChild(task);
        }
        return root;
    }

    /**
     * Writes the "DualExposureLayer" entry that LayerDocumentView reads back; an empty layer
     * writes nothing.
     */
    @Override
    public void serialize(JsonWriter writer) throws IOException {
        if (elements.isEmpty()) {
            return;
        }
        writer.beginObject();
        writer.name("LAYER").value("DualExposureLayer");
        writer.name("DualExposureElement");
        writer.beginArray();
        for (BlendSticker sticker : elements) {
            sticker.serialize(writer);
        }
        writer.endArray();
        writer.endObject();
    }
}
