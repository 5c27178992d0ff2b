/*
 * Holds a source path, an EditorCallback, a FinalBitmapCallback and an ImageSaver for a task that
 * is always typed Final and yields a Uri. Dispatch routes it by that type, and it serializes to
 * nothing.
 */
package app.edit;

import android.net.Uri;
import android.util.JsonWriter;

import app.task.Task;

public final class SaveTask extends Task<DeserializeContext, Uri, Void> {
    public final String sourcePath;
    public EditorCallback options;
    public final FinalBitmapCallback target;
    public final ImageSaver encoder;

    public SaveTask(String sourcePath, EditorCallback options, FinalBitmapCallback target, ImageSaver encoder) {
        super(DeserializeContext.Final);
        this.sourcePath = sourcePath;
        this.options = options;
        this.target = target;
        this.encoder = encoder;
    }

    @Override
    public final void serialize(JsonWriter writer) {
    }
}
