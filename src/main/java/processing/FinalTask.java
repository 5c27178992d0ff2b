/*
 * Holds the bitmap to save, the ImageSaver used to name its file and a FinalBitmapCallback for a
 * final save. FinalProcessor reads and then recycles the bitmap.
 */
package processing;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.JsonWriter;

import app.edit.DeserializeContext;
import app.edit.FinalBitmapCallback;
import app.edit.ImageSaver;

import app.task.Task;

public final class FinalTask extends Task<DeserializeContext, Uri, Void> {
    public Bitmap bitmap;
    public final ImageSaver fileNamer;
    public final FinalBitmapCallback request;

    public FinalTask(FinalBitmapCallback finalBitmapCallback, ImageSaver imageSaver, Bitmap bitmap) {
        super(DeserializeContext.Final);
        this.request = finalBitmapCallback;
        this.fileNamer = imageSaver;
        this.bitmap = bitmap;
    }

    @Override // app.task.Task
    public final void serialize(JsonWriter jsonWriter) {
    }
}
