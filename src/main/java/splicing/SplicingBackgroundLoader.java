package splicing;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.JsonWriter;

import app.edit.DeserializeContext;
import app.task.Task;

/**
 * Loads a splicing's background image (a custom image's path or the chosen background's uri) in
 * the Extend stage; its callback is the SplicingBackgroundLayer that shows it.
 */
public final class SplicingBackgroundLoader extends Task<DeserializeContext, Bitmap, Void> {
    public final Context context;
    public final String path;

    public SplicingBackgroundLoader(Context context, String path) {
        super(DeserializeContext.Extend);
        this.context = context;
        this.path = path;
    }

    /**
     * Writes nothing: the layer saves its path.
     */
    @Override
    public void serialize(JsonWriter writer) {
    }
}
