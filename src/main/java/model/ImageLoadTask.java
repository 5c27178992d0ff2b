package model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.JsonWriter;

import app.edit.DeserializeContext;
import app.task.Task;

/**
 * Loads a free layout's or collage's background image (a picked image's uri or a background's
 * path) in the Extend stage; its callback is the FreeBackgroundLayer or BackgroundLayer that shows it. radius and customImage are
 * the layer's at the task's creation.
 */
public final class ImageLoadTask extends Task<DeserializeContext, Drawable, Void> {
    public final Context context;
    public final Uri uri;
    public final String path;
    public final int radius;
    public final boolean customImage;

    public ImageLoadTask(Context context, Uri uri, int radius, boolean customImage) {
        super(DeserializeContext.Extend);
        this.context = context;
        this.uri = uri;
        this.path = null;
        this.radius = radius;
        this.customImage = customImage;
    }

    public ImageLoadTask(Context context, String path, int radius, boolean customImage) {
        super(DeserializeContext.Extend);
        this.context = context;
        this.uri = null;
        this.path = path;
        this.radius = radius;
        this.customImage = customImage;
    }

    /**
     * Writes nothing: the layer saves its uri and path.
     */
    @Override
    public void serialize(JsonWriter writer) {
    }
}
