package app.sticker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.JsonWriter;

import app.edit.DeserializeContext;
import app.task.Task;

/**
 * Loads the drawable of one sticker in the Extend stage; its callback is the element that shows
 * it.
 */
public final class StickerDrawable extends Task<DeserializeContext, Drawable, Void> {
    public final Context context;
    public final StickerData source;

    public StickerDrawable(Context context, StickerData source) {
        super(DeserializeContext.Extend);
        this.context = context;
        this.source = source;
    }

    /**
     * Writes nothing: the element saves its sticker.
     */
    @Override
    public void serialize(JsonWriter writer) {
    }
}
