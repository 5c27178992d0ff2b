package app.editor.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.JsonWriter;

import com.fenvaro.lib.photos.editor.R;

import java.io.IOException;

import app.edit.EditorCallback;
import app.task.Task;

/**
 * The draw tool's layer: its brush elements (editor.brush.BrushLayer, one full-canvas element per
 * brush kind) keep their strokes themselves, so the layer loads nothing.
 */
public final class BrushLayer extends EditorContext<editor.brush.BrushLayer, Void> {

    public BrushLayer(Context context, EditorCallback listener) {
        super(context, listener);
        touchable = true;
    }

    @Override
    public int getTitleResId() {
        return R.string.editor_brush_layer;
    }

    /**
     * A brush element of this layer for the given brush kind.
     */
    public editor.brush.BrushLayer createBrushElement(BrushLayer layer, int index) {
        return new editor.brush.BrushLayer(layer, index);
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
