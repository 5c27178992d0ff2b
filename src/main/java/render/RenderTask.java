package render;

import android.graphics.Bitmap;
import android.util.JsonWriter;

import app.edit.DeserializeContext;
import app.task.Task;

/**
 * Renders an effect layer's picture in the Preview stage; its callback is the layer that shows
 * it.
 */
public final class RenderTask extends Task<DeserializeContext, Bitmap, Void> {

    public RenderTask() {
        super(DeserializeContext.Preview);
    }

    /**
     * Writes nothing: the layer saves what it shows.
     */
    @Override
    public void serialize(JsonWriter writer) {
    }
}
