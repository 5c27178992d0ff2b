package app.editor.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.JsonWriter;
import android.view.MotionEvent;

import com.fenvaro.lib.photos.editor.R;

import java.io.IOException;

import app.edit.EditorCallback;
import app.task.Task;
import brush.BrushController;

/**
 * The draw tool's layer: its brush elements (editor.brush.BrushLayer, one full-canvas element per
 * brush kind) keep their strokes themselves, so the layer loads nothing.
 */
public final class BrushLayer extends EditorContext<editor.brush.BrushLayer, Void> {

    /**
     * Whether a collage layer stood when the layer was made; its elements take it over.
     */
    public boolean inCollage;

    /**
     * False while the draw tool is closed: touches no longer reach the current element's strokes,
     * only the layer's gestures.
     */
    public boolean drawingEnabled = true;

    /**
     * The draw tool's settings, given to every element.
     */
    public BrushController controller;

    public BrushLayer(Context context, EditorCallback listener) {
        super(context, listener);
        touchable = true;
    }

    @Override
    public int getTitleResId() {
        return R.string.editor_brush_layer;
    }

    /**
     * Whether the layer takes touches at all.
     */
    public void setInteractive(boolean interactive) {
        touchable = interactive;
    }

    public void setDrawingEnabled(boolean enabled) {
        drawingEnabled = enabled;
    }

    /**
     * Takes the draw tool's settings and gives them to the elements held now; createBrushElement
     * gives them to later ones.
     */
    public void bindEditor(BrushController controller) {
        this.controller = controller;
        for (editor.brush.BrushLayer element : elements) {
            controller.apply(element);
        }
    }

    /**
     * A brush element of this layer for the given brush kind, with the layer's collage flag and
     * the draw tool's settings.
     */
    public editor.brush.BrushLayer createBrushElement(BrushLayer layer, int index) {
        editor.brush.BrushLayer element = new editor.brush.BrushLayer(layer, index);
        element.inCollage = inCollage;
        if (controller != null) {
            controller.apply(element);
        }
        return element;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!drawingEnabled) {
            return touchable && handleGesture(event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * The editor view's raw touches: while drawing, the current element draws its strokes with
     * them.
     */
    @Override
    public void handleEvent(MotionEvent event) {
        if (touchable && drawingEnabled && currentElement != null) {
            currentElement.onTouchEvent(event);
        }
    }

    /**
     * While drawing, a drag is a stroke: the elements stay where they are.
     */
    @Override
    public boolean onScroll(MotionEvent down, MotionEvent move, float distanceX, float distanceY) {
        return !drawingEnabled && super.onScroll(down, move, distanceX, distanceY);
    }

    @Override
    public Task getFirstRequest() {
        return null;
    }

    @Override
    public void onDraw(Canvas canvas) {
    }

    /**
     * Writes the "BrushNewLayer" entry that LayerDocumentView reads back.
     */
    @Override
    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("LAYER").value("BrushNewLayer");
        writer.name("SHOW_STATE").value(showState);
        writer.name("isShowLayer").value(showLayer);
        writer.name("BrushNewElement");
        writer.beginArray();
        for (editor.brush.BrushLayer element : elements) {
            element.serialize(writer);
        }
        writer.endArray();
        writer.endObject();
    }
}
