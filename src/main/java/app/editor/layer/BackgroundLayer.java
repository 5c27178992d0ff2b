package app.editor.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.JsonWriter;

import androidx.core.content.ContextCompat;

import java.io.IOException;

import app.edit.EditorCallback;
import app.edit.TaskCallback;
import app.editor.drawable.BitmapProvider;
import app.task.Task;
import background.CollageBackground;
import model.GradientInfo;
import model.ImageLoadTask;

/**
 * The collage's background, under the cells and seen through the borders: a colour, or an image
 * (possibly blurred) that covers the layer, or nothing when transparent. It takes no input.
 */
public final class BackgroundLayer extends BaseLayer<Task, Void> implements TaskCallback<Drawable> {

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
    /**
     * The image is a blurred photo: its loads blur by blurRadius. blurScale is the saved
     * picture's size over the editor's; the saved radius is scaled by it so the blur looks alike.
     */
    public boolean blurMode;
    public float blurScale = 1.0F;
    /**
     * The picked photo a blurred background is made from; empty for the collage's first photo.
     */
    public String sourcePath;
    /**
     * The background panel's picks: the image row, the colour row and the list's selected row (0
     * for a picked photo). Saved, so the panel can show them again.
     */
    public int imagePosition;
    public int colorPosition;
    /** The background's colour came from a gradient swatch, held in gradient. */
    public boolean useGradient;
    public GradientInfo gradient;
    public int selectedIndex;
    /**
     * A loaded image is only kept: the colour stays shown until the colour mode is left.
     */
    public boolean manualUpdate;
    /**
     * The image's pan, in px, while the cutout view does not crop it.
     */
    public int scrollX;
    public int scrollY;
    public boolean cropping;
    /**
     * The editor's size: the image covers it, when known, rather than the layer's bounds.
     */
    public int editorWidth;
    public int editorHeight;
    /**
     * Drawn on screen where the background is transparent (a checker), and with overlayEnabled
     * under the colour or image too; never saved.
     */
    public Drawable backdrop;
    public boolean overlayEnabled;
    private final Matrix coverMatrix = new Matrix();
    private boolean coverValid;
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

    public void setBackgroundResource(int resId) {
        backdrop = ContextCompat.getDrawable(context, resId);
        reset();
    }

    public void setScrollX(int x) {
        scrollX = x;
        invalidateBackground();
    }

    /**
     * The image is fitted to the editor again (after a size, pan or image change) and redrawn.
     */
    public void invalidateBackground() {
        coverValid = false;
        reset();
    }

    /**
     * The task that loads the background image at path (a background of the panel's list, or the
     * picked photo to blur) for this layer.
     */
    public ImageLoadTask createImageTask(String path) {
        this.path = path;
        customImage = path != null && path.equals(sourcePath);
        ImageLoadTask task = new ImageLoadTask(appContext, path, blurMode ? blurRadius : 0, customImage);
        task.callback = this;
        return task;
    }

    /**
     * The task that loads the collage's photo at uri, blurred by blurRadius.
     */
    public ImageLoadTask createBlurTask(Uri uri) {
        customImage = true;
        ImageLoadTask task = new ImageLoadTask(appContext, uri, blurRadius, true);
        task.callback = this;
        return task;
    }

    /**
     * The task that loads a background of the store's list (its local file, else its image).
     */
    public ImageLoadTask createLoader(CollageBackground background) {
        imageType = background.type;
        customImage = false;
        String source = TextUtils.isEmpty(background.localPath) ? background.highRes : background.localPath;
        return createImageTask(source);
    }

    /**
     * The task that loads a picked photo as the background; it is kept as the blur's source.
     */
    public ImageLoadTask createLoader(Uri uri) {
        customImage = true;
        sourcePath = uri.toString();
        ImageLoadTask task = new ImageLoadTask(appContext, uri, blurMode ? blurRadius : 0, true);
        task.callback = this;
        return task;
    }

    /**
     * A loaded image becomes the layer's; unless manualUpdate, the layer leaves colour mode to show it.
     */
    @Override
    public void onResult(Drawable result) {
        if (result == null) {
            return;
        }
        drawable = result;
        if (!manualUpdate) {
            showColor = false;
        }
        invalidateBackground();
    }

    @Override
    public void onProgress() {
    }

    @Override
    public Task getFirstRequest() {
        return null;
    }

    @Override
    public boolean fitRect(RectF full, RectF pan, RectF clip, boolean refresh) {
        coverValid = false;
        return super.fitRect(full, pan, clip, refresh);
    }

    /**
     * The colour fills the layer; an image is scaled to cover it, centred, then panned by the
     * scroll unless cropping.
     */
    @Override
    public void draw(Canvas canvas) {
        RectF area = editorWidth > 0 && editorHeight > 0 ? new RectF(0, 0, editorWidth, editorHeight)
                : new RectF(0, 0, bounds.width(), bounds.height());
        if (backdrop != null && (transparent || overlayEnabled)) {
            backdrop.setBounds(0, 0, (int) area.width(), (int) area.height());
            backdrop.draw(canvas);
        }
        if (transparent) {
            return;
        }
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
        if (!coverValid) {
            coverValid = true;
            float width = bitmap.getWidth();
            float height = bitmap.getHeight();
            float cover = Math.max(area.width() / width, area.height() / height);
            coverMatrix.setScale(cover, cover);
            coverMatrix.postTranslate((area.width() - width * cover) / 2.0F, (area.height() - height * cover) / 2.0F);
            if (!cropping) {
                coverMatrix.postTranslate(-scrollX, -scrollY);
            }
        }
        paint.setColor(-1);
        canvas.drawBitmap(bitmap, coverMatrix, paint);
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
        writer.name("BLUR_RADIUS").value(Math.round(blurRadius * blurScale));
        writer.name("BLUR_MODE").value(blurMode);
        writer.name("SOURCE_PATH").value(sourcePath);
        writer.name("IMAGE_POSITION").value(imagePosition);
        writer.name("COLOR_POSITION").value(colorPosition);
        writer.name("SELECTED_INDEX").value(selectedIndex);
        writer.name("isTransparent").value(transparent);
        writer.name("WIDTH").value(bounds.width());
        writer.name("HEIGHT").value(bounds.height());
        writer.endObject();
        writer.endObject();
    }
}
