package app.editor.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.JsonWriter;

import java.io.IOException;

import app.edit.EditorCallback;
import app.editor.drawable.BitmapProvider;
import app.task.Task;

/**
 * The collage's background, under the cells and seen through the borders: a colour, or an image
 * (possibly blurred) that covers the layer, or nothing when transparent. It takes no input.
 */
public final class BackgroundLayer extends BaseLayer<Task, Void> {

    public final Context appContext;
    /**
     * Set when the layer was restored from saved params.
     */
    public boolean paramsLoaded;
    /**
     * The colour is drawn rather than the image.
     */
    public boolean showColor = true;
    /**
     * -1 is opaque white.
     */
    public int color = -1;
    /**
     * Where path points (an asset, a file); given to the image's loader.
     */
    public String imageType;
    public String path;
    public boolean customImage;
    public float scale = 1.0F;
    public int blurRadius;
    public boolean transparent;
    /**
     * The aspect ratio the collage panel picked: 0 for 1:1, 3 for 3:4.
     */
    public int ratioMode;
    public Drawable drawable;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public BackgroundLayer(Context context, EditorCallback listener) {
        super(context, listener);
        this.appContext = context.getApplicationContext();
    }

    @Override
    public int getType() {
        return 1;
    }

    public void setColor(int color) {
        this.color = color;
        reset();
    }

    public void setColorMode(boolean showColor) {
        this.showColor = showColor;
        reset();
    }

    @Override
    public Task getFirstRequest() {
        return null;
    }

    /**
     * The colour fills the layer; an image is scaled to cover it, centred.
     */
    @Override
    public void draw(Canvas canvas) {
        if (transparent) {
            return;
        }
        RectF area = new RectF(0, 0, bounds.width(), bounds.height());
        if (showColor || drawable == null) {
            paint.setColor(color);
            canvas.drawRect(area, paint);
            return;
        }
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof BitmapProvider) {
            bitmap = ((BitmapProvider) drawable).getBitmap();
        }
        if (bitmap == null) {
            drawable.setBounds(0, 0, (int) area.width(), (int) area.height());
            drawable.draw(canvas);
            return;
        }
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        float cover = Math.max(area.width() / width, area.height() / height);
        Matrix matrix = new Matrix();
        matrix.setScale(cover, cover);
        matrix.postTranslate((area.width() - width * cover) / 2.0F, (area.height() - height * cover) / 2.0F);
        paint.setColor(-1);
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    /**
     * Writes the "BACKGROUND" entry that LayerDocumentView reads back; the image is reloaded from
     * its path.
     */
    @Override
    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("LAYER").value("BACKGROUND");
        writer.name("PARAMS");
        writer.beginObject();
        writer.name("SHOW_COLOR").value(showColor);
        writer.name("IMAGE_TYPE").value(imageType);
        writer.name("PATH").value(path);
        writer.name("COLOR").value(color);
        writer.name("CUSTOM_IMAGE").value(customImage);
        writer.name("SCALE").value(scale);
        writer.name("BLUR_RADIUS").value(blurRadius);
        writer.name("isTransparent").value(transparent);
        writer.name("WIDTH").value(bounds.width());
        writer.name("HEIGHT").value(bounds.height());
        writer.endObject();
        writer.endObject();
    }
}
