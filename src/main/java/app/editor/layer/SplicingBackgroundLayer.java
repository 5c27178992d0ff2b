package app.editor.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.JsonWriter;

import java.io.IOException;

import app.edit.EditorCallback;
import app.edit.TaskCallback;
import app.task.Task;
import splicing.SplicingLayout;

/**
 * The background of a splicing's long picture: the colour while showColor is set (or while no
 * image is loaded), else the background image stretched over its area
 * (see fixedRatio). reset applies the colour.
 */
public final class SplicingBackgroundLayer extends BaseLayer<Task, Void> implements TaskCallback<Bitmap> {

    public boolean paramsLoaded;
    public boolean showColor = true;
    public int color = Color.WHITE;
    public String path;
    public boolean customImage;
    public float scale = 1.0F;
    public String uri;
    public boolean useTemplates;
    public int imageSize;
    public float bottomHeight;
    public float paddingTop;
    public int style;
    /**
     * The asset the layout names as its background, and its image.
     */
    public String backgroundPath;
    public Bitmap backgroundImage;
    /**
     * The splicing layer's layout.
     */
    public SplicingLayout splicingSource;
    /**
     * With a fixed-ratio layout the background fills the layer; else it covers the spliced
     * picture's height (contentSize, px) and the border (borderWidth, px) below its last photo.
     */
    public boolean fixedRatio;
    public float contentSize;
    public float borderWidth;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public SplicingBackgroundLayer(Context context, EditorCallback listener) {
        super(context, listener);
        paint.setColor(color);
    }

    @Override
    public void reset() {
        paint.setColor(color);
        super.reset();
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public Task getFirstRequest() {
        return null;
    }

    @Override
    public void draw(Canvas canvas) {
        RectF area = bounds;
        if (!fixedRatio && contentSize > 0) {
            area = new RectF(bounds.left, bounds.top, bounds.right, bounds.top + contentSize + borderWidth);
        }
        if (showColor || backgroundImage == null) {
            canvas.drawRect(area, paint);
        } else {
            canvas.drawBitmap(backgroundImage, null, area, paint);
        }
    }

    /**
     * The loaded image becomes the background.
     */
    @Override
    public void onResult(Bitmap bitmap) {
        if (bitmap != null) {
            backgroundImage = bitmap;
        }
        reset();
    }

    @Override
    public void onProgress() {
    }

    /**
     * The keys LayerDocumentView.parseLayers reads back under "SPLICING_BACKGROUND".
     */
    @Override
    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("LAYER").value("SPLICING_BACKGROUND");
        writer.name("PARAMS").beginObject();
        writer.name("SHOW_COLOR").value(showColor);
        writer.name("PATH").value(path);
        writer.name("COLOR").value(color);
        writer.name("CUSTOM_IMAGE").value(customImage);
        writer.name("SCALE").value(scale);
        writer.name("URI").value(uri);
        writer.name("IsUseTemplates").value(useTemplates);
        writer.name("ImageSize").value(imageSize);
        writer.name("BottomHeight").value(bottomHeight);
        writer.name("BackgroundPath").value(backgroundPath);
        writer.name("PaddingTop").value(paddingTop);
        writer.endObject();
        writer.endObject();
    }
}
