package app.editor.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.JsonWriter;
import android.view.MotionEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.edit.BatchTask;
import app.edit.DeserializeContext;
import app.edit.EditorCallback;
import app.edit.TaskCallback;
import app.editor.EditItem;
import app.editor.item.CanvasView;
import app.task.Task;
import splicing.SplicingImage;
import splicing.SplicingLayout;
import splicing.SplicingText;

/**
 * The text slots over a splicing's cover: the cover image across the top of the layer, and each
 * text of splicingLayout at its place (the layout's size scaled to the layer's width). A tap on an
 * editable slot selects it; updateText then puts the typed text in it.
 */
public final class TextSlotController extends BaseLayer<Task, Void> implements TaskCallback<EditItem> {

    public SplicingLayout splicingLayout;
    public final ArrayList<CanvasView> coverElements = new ArrayList<>();
    public boolean showColor;
    public String path;
    public boolean customImage;
    public float scale = 1.0F;
    public String uri;
    /**
     * The cover image's size as saved.
     */
    public final RectF originBounds = new RectF();
    public boolean useTemplates;
    public int maxHeight;
    /**
     * The selected slot's length limit, for the counter under the text field.
     */
    public int maxLength;
    /**
     * The list the activity hands over with each editor update.
     */
    public List layers;
    public SplicingText selected;
    public Bitmap cover;
    public final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    public final Paint coverPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public TextSlotController(Context context, EditorCallback listener) {
        super(context, listener);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Loads the cover image at path (a custom image's path or the cover's uri) for this layer.
     */
    public BatchTask createLoadTask(String path) {
        BatchTask task = new BatchTask(DeserializeContext.Extend, Uri.parse(path));
        task.callback = this;
        return task;
    }

    /**
     * The selected slot takes the text; nothing happens without a selection.
     */
    public void updateText(String content) {
        if (selected != null) {
            selected.text = content;
            reset();
        }
    }

    private float layoutScale() {
        return splicingLayout == null || splicingLayout.width <= 0 ? 1.0F : bounds.width() / splicingLayout.width;
    }

    /**
     * The slot's text box on the layer: its text's width (one text size while empty) centred on
     * its place, one text size above the baseline.
     */
    private RectF slotBounds(SplicingText text) {
        float scale = layoutScale();
        float size = text.textSize * scale;
        textPaint.setTextSize(size);
        float width = TextUtils.isEmpty(text.text) ? size : textPaint.measureText(text.text);
        float x = bounds.left + text.posX * scale;
        float y = bounds.top + text.posY * scale;
        return new RectF(x - width / 2, y - size, x + width / 2, y + size / 4);
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public Task getFirstRequest() {
        return null;
    }

    @Override
    public void draw(Canvas canvas) {
        if (cover != null && cover.getWidth() > 0) {
            RectF coverBounds = new RectF(bounds.left, bounds.top, bounds.right,
                    bounds.top + bounds.width() * cover.getHeight() / cover.getWidth());
            canvas.drawBitmap(cover, null, coverBounds, coverPaint);
        }
        if (splicingLayout == null) {
            return;
        }
        float scale = layoutScale();
        for (SplicingText text : splicingLayout.texts) {
            if (TextUtils.isEmpty(text.text)) {
                continue;
            }
            textPaint.setTextSize(text.textSize * scale);
            textPaint.setColor(text.color == null ? Color.BLACK : Color.parseColor(text.color));
            canvas.drawText(text.text, bounds.left + text.posX * scale, bounds.top + text.posY * scale, textPaint);
        }
    }

    @Override
    public void onResult(EditItem item) {
        if (item != null && item.bitmap != null) {
            cover = item.bitmap;
        }
        reset();
    }

    @Override
    public void onProgress() {
    }

    /**
     * Selects the editable slot under the tap (none when it hits none); true when one was hit.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        SplicingText hit = null;
        if (splicingLayout != null) {
            for (SplicingText text : splicingLayout.texts) {
                if (text.editable && slotBounds(text).contains(event.getX(), event.getY())) {
                    hit = text;
                    break;
                }
            }
        }
        selected = hit;
        if (hit != null) {
            maxLength = hit.maxLength;
        }
        reset();
        return hit != null;
    }

    /**
     * The keys LayerDocumentView.parseLayers reads back under "SPLICING_COVER".
     */
    @Override
    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("LAYER").value("SPLICING_COVER");
        writer.name("PARAMS").beginObject();
        writer.name("PATH").value(path);
        writer.name("CUSTOM_IMAGE").value(customImage);
        writer.name("SCALE").value(scale);
        writer.name("URI").value(uri);
        writer.name("ORIGIN_WIDTH").value((int) originBounds.width());
        writer.name("ORIGIN_HEIGHT").value((int) originBounds.height());
        writer.name("IsUseTemplates").value(useTemplates);
        writer.name("MaxHeight").value(maxHeight);
        if (splicingLayout != null) {
            writer.name("layoutWidth").value(splicingLayout.width);
            writer.name("splicingLayoutId").value(splicingLayout.id);
            writer.name("splicingCoverText").beginArray();
            for (SplicingText text : splicingLayout.texts) {
                writer.beginObject();
                writer.name("Id").value(text.id);
                writer.name("Text").value(text.text);
                writer.name("Color").value(text.color);
                writer.name("TextSize").value(text.textSize);
                writer.name("X").value(text.posX);
                writer.name("Y").value(text.posY);
                writer.name("MaxLength").value(text.maxLength);
                writer.name("Editable").value(text.editable);
                writer.endObject();
            }
            writer.endArray();
            writer.name("splicingCoverImage").beginArray();
            for (SplicingImage image : splicingLayout.images) {
                writer.beginObject().name("Id").value(image.id).endObject();
            }
            writer.endArray();
        }
        writer.name("splicingCoverElement").beginArray();
        for (CanvasView element : coverElements) {
            element.serialize(writer);
        }
        writer.endArray();
        writer.endObject();
        writer.endObject();
    }
}
