/*
 * Layer of sticker elements that forwards each touch to its elements, asks for a one-time load on
 * the first layout pass, and builds that load as a batch of one sticker drawable per element. The
 * pending and hasTouched flags together decide the single true result of the layout calls, and
 * getFirstRequest clears pending. serialize writes the layer and its elements as one JSON object.
 */
package app.editor.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.JsonWriter;
import android.view.MotionEvent;

import com.fenvaro.lib.photos.editor.R;

import app.edit.BatchTask;
import app.edit.DeserializeContext;
import app.edit.EditorCallback;
import app.editor.item.BaseElement;
import app.editor.item.StickerElement;
import app.fragment.callback.ProgressCallback;
import app.sticker.StickerDrawable;
import app.task.Task;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class StickerLayer extends EditorContext<StickerElement, List<StickerDrawable>>
        implements StickerElement.ElementListener {

    public final ArrayList<StickerElement> items = new ArrayList<>();

    public boolean pending;
    public boolean hasTouched;

    public float lastX;
    public float lastY;

    public boolean enabled;

    public StickerListener callback;

    @Override
    public int getTitleResId() {
        return R.string.fenvaro_stickers;
    }

    public StickerLayer(Context context, EditorCallback listener) {
        super(context, listener);
        this.hasTouched = false;
        // Stays true until getFirstRequest runs.
        this.pending = true;
        this.enabled = true;
        this.lastX = 0.0f;
        this.lastY = 0.0f;
        context.getAssets();
        // Opts the layer in to receiving touches through the inherited touchable flag.
        super.touchable = true;
    }

    @Override
    public void onDraw(Canvas canvas) {

    }

    @Override
    public void handleEvent(MotionEvent event) {
        if (elements != null) {
            // Elements are null-checked and type-tested one by one; only BaseElement instances
            // receive the event.
            for (Object element : elements) {
                if (element instanceof BaseElement)
                    ((BaseElement) element).onTouch(event);
            }
        }
    }

    @Override
    public boolean handleGesture(MotionEvent event) {
        return false;
    }

    /**
     * applyTransform and fitRect share hasTouched, so only whichever runs first can return true.
     * It does so when getFirstRequest has not run yet and elements exist. Every later call returns
     * false.
     */
    @Override
    public boolean applyTransform(float left, float top, Matrix matrix, boolean refresh) {
        super.applyTransform(left, top, matrix, refresh);
        for (StickerElement element : elements) {
            // Each element gets the new bounds as all three of its layout rects.
            element.onLayoutChanged(bounds, bounds, bounds, refresh);
        }
        if (!hasTouched) {
            hasTouched = true;
            if (pending && elements.size() > 0) {
                return true;
            }
        }
        return false;
    }

    public void bindEditor(ProgressCallback provider) {
        // Each element gets its own weak reference, so elements do not keep the provider alive; a
        // null entry in the list throws NullPointerException.
        for (StickerElement view : elements) {
            Objects.requireNonNull(view);
            view.progressCallback =
                    new WeakReference<>(provider);
        }

    }

    @Override
    public Task getFirstRequest() {
        // Cleared before the batch is built, so a first layout pass that comes after this call
        // returns false.
        pending = false;
        BatchTask<StickerDrawable> root =
                new BatchTask<>(DeserializeContext.Extend, null);

        for (StickerElement element : elements) {
            StickerDrawable request =
            new StickerDrawable(context, element.source);
            // The element is the drawable's callback, so each loaded sticker reaches the element
            // it came from; with no elements the batch has no children.
            request.callback = element;
            root.addChild(request);
        }

        return root;
    }

    @Override
    public boolean fitRect(RectF full, RectF pan, RectF dbg, boolean refresh) {
        super.fitRect(full, pan, dbg, refresh);
        if (!hasTouched) {
            hasTouched = true;
            if (pending && elements.size() > 0) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        // An empty layer writes nothing at all, not even an empty object; otherwise the object
        // holds a layer tag, the show state and flag, and an array in which each element writes
        // itself.
        if (elements.size() > 0) {
            writer.beginObject();
            writer.name("LAYER").value("StickerLayer");
            writer.name("SHOW_STATE").value(showState);
            writer.name("isShowLayer").value(showLayer);
            writer.name("StickerElement");
            writer.beginArray();
            for (StickerElement view : elements) {
                view.serialize(writer);
            }
            writer.endArray();
            writer.endObject();
        }
    }

    public interface StickerListener {
    }

}
