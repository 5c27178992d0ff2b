/*
 * Glide bitmap transformation that draws the image scaled to cover a square, under a circular
 * shape and a stroked border ring. Drawing uses shared paints from CropDelegate under its lock,
 * and the border width and color form the cache key, equality and hash, so differently bordered
 * results are cached apart.
 */
package app.util3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.concurrent.locks.Lock;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/** Crops an image into a circle with a colored border. */
public final class CircleCropTransformation extends BitmapTransformation {
    public static final byte[] ID_BYTES =
            ("Fenvaro.CircleCrop.CircleCropBorder").getBytes(Key.CHARSET);

    /**
     * Fixed at 4 by the constructor.
     */
    public final int borderWidth;
    public final int borderColor;


    public CircleCropTransformation(int color) {
        this.borderWidth = 4;
        this.borderColor = color;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // Eight bytes follow the id: the border width, then the color, each as a 4-byte int.
        messageDigest.update(ByteBuffer.allocate(8).putInt(borderWidth).putInt(borderColor).array());
    }

    @Override
    public Bitmap transform(
            BitmapPool pool,
            Bitmap toTransform,
            int outWidth,
            int outHeight) {
        int minEdge = Math.min(outWidth, outHeight);
        float edge = minEdge;
        float radius = edge / 2.0F;
        int srcWidth = toTransform.getWidth();
        int srcHeight = toTransform.getHeight();
        float width = srcWidth;
        float height = srcHeight;
        // The larger ratio makes the image cover the square: an output of 200x100 gives edge 100,
        // and a 400x200 source scales by 0.5 to 200x100 and sits at left -50, top 0, so its sides
        // are cropped.
        float scale = Math.max(edge / width, edge / height);
        float scaledWidth = width * scale;
        float scaledHeight = scale * height;
        float left = (edge - scaledWidth) / 2.0F;
        float top = (edge - scaledHeight) / 2.0F;
        RectF destRect = new RectF(left, top, scaledWidth + left, scaledHeight + top);
        Bitmap.Config config = CropDelegate.safeConfig(toTransform);
        Bitmap source;
        // A source in another config is first copied onto a pooled bitmap, and that copy goes back
        // to the pool afterwards.
        if (config.equals(toTransform.getConfig())) {
            source = toTransform;
        } else {
            source = pool.get(toTransform.getWidth(), toTransform.getHeight(), config);
            new Canvas(source).drawBitmap(toTransform, 0.0F, 0.0F, null);
        }
        Bitmap result = pool.get(minEdge, minEdge, CropDelegate.safeConfig(toTransform));
        result.setHasAlpha(true);
        Lock lock = CropDelegate.canvasLock;
        // The lock guards the shared paints, whose width and color are set here on each call.
        lock.lock();
        try {
            Canvas canvas = new Canvas(result);
            canvas.drawCircle(radius, radius, radius, CropDelegate.shapePaint);
            canvas.drawBitmap(source, null, destRect, CropDelegate.bitmapPaint);
            Paint borderPaint = CropDelegate.borderPaint;
            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setColor(borderColor);
            // The ring is inset by half the stroke using integer division: width 4 gives radius
            // minus 2, so the stroke stays inside the bitmap.
            canvas.drawCircle(radius, radius, radius - borderWidth / 2, borderPaint);
            canvas.setBitmap(null);
        } finally {
            lock.unlock();
        }
        if (!source.equals(toTransform)) {
            pool.put(source);
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof CircleCropTransformation) {
            CircleCropTransformation other = (CircleCropTransformation) o;
            return borderWidth == other.borderWidth && borderColor == other.borderColor;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Fixed seed combined with the border width and color.
        return (borderColor * 31 + (borderWidth + 527)) * 31 + 247418519;
    }
}
