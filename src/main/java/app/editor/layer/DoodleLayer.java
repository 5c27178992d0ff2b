package app.editor.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.JsonWriter;
import android.view.MotionEvent;

import com.fenvaro.lib.photos.editor.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.edit.BatchTask;
import app.edit.DeserializeContext;
import app.edit.EditorCallback;
import app.editor.item.DoodleSticker;
import app.sticker.StickerData;
import app.sticker.StickerDrawable;
import app.task.Task;

/**
 * The dual exposure's mask layer: doodle stickers, each showing the background image where its
 * strokes are drawn and erased, each loaded by its own drawable task.
 */
public final class DoodleLayer extends EditorContext<DoodleSticker, List<StickerDrawable>> {

    /**
     * The stickers' data, in the order they were added.
     */
    public final ArrayList<StickerData> dataList = new ArrayList<>();
    /**
     * True until getFirstRequest runs.
     */
    public boolean pending = true;

    public DoodleLayer(Context context, EditorCallback listener) {
        super(context, listener);
        touchable = true;
    }

    @Override
    public int getTitleResId() {
        return R.string.editor_dual_exposure;
    }

    /**
     * While editing, the stickers are locked: a double tap no longer fits them again, and a doodle sticker draws or erases with the touch.
     */
    public void setEditing(boolean editing) {
        for (DoodleSticker sticker : elements) {
            sticker.locked = editing;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
    }

    /**
     * A touch reaches every sticker, which draws or erases with it (its raw touch, while the
     * layer is editing).
     */
    @Override
    public void handleEvent(MotionEvent event) {
        for (DoodleSticker sticker : elements) {
            sticker.onTouch(event);
            sticker.onTouchEvent(event);
        }
    }

    /**
     * One drawable task per sticker, reporting to the sticker.
     */
    @Override
    public Task getFirstRequest() {
        pending = false;
        BatchTask<StickerDrawable> root = new BatchTask<>(DeserializeContext.Extend, null);
        for (DoodleSticker sticker : elements) {
            StickerDrawable task = new StickerDrawable(context, sticker.stickerData);
            task.callback = sticker;
            root.addChild(task);
        }
        return root;
    }

    /**
     * Writes nothing: the strokes reach the saved image through the dual exposure session's
     * options (CropOptions.layers).
     */
    @Override
    public void serialize(JsonWriter writer) throws IOException {
    }
}
