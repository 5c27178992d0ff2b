package background;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

import app.shape2.DensityUtils;

/**
 * Loads a collage background's image at once, for a document being restored: the picture at path
 * (a content uri when the user picked it, otherwise an asset or a file), blurred when blurRadius is
 * above 0. imageType is where the background layer says path points.
 */
public final class BackgroundLoader {
    public final Context context;
    public final String imageType;
    public final String path;
    public final int blurRadius;
    public final boolean customImage;

    public BackgroundLoader(Context context, String imageType, String path, int blurRadius, boolean customImage) {
        this.context = context;
        this.imageType = imageType;
        this.path = path;
        this.blurRadius = blurRadius;
        this.customImage = customImage;
    }

    /**
     * The image as a BitmapDrawable, or null when it cannot be read.
     */
    public Drawable load() {
        Bitmap bitmap = customImage && path != null && path.startsWith("content:")
                ? decodeUri(Uri.parse(path)) : DensityUtils.loadImage(context, path);
        if (bitmap == null) {
            return null;
        }
        if (blurRadius > 0) {
            bitmap = blur(bitmap, blurRadius);
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    private Bitmap decodeUri(Uri uri) {
        try (InputStream stream = context.getContentResolver().openInputStream(uri)) {
            return stream == null ? null : BitmapFactory.decodeStream(stream);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    /**
     * Shrinks the image by radius and scales it back with filtering, which smooths it over about
     * radius pixels.
     */
    public static Bitmap blur(Bitmap source, int radius) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, width / radius), Math.max(1, height / radius), true);
        Bitmap result = Bitmap.createScaledBitmap(small, width, height, true);
        if (small != result && small != source) {
            small.recycle();
        }
        return result;
    }
}
