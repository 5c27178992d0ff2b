// Stand-in for the TuSDK camera SDK's BitmapHelper (the SDK is not served here).
package org.lasque.tusdkpulse.core.utils.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import org.lasque.tusdkpulse.core.struct.TuSdkSize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class BitmapHelper {
    private BitmapHelper() {
    }

    /** Writes the bitmap to file, as PNG for a ".png" name and else as JPEG at quality (0..100). */
    public static boolean saveBitmap(File file, Bitmap bitmap, int quality) {
        if (file == null || bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory()) {
            dir.mkdirs();
        }
        Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Turns the image by orientation, cuts the middle of it to the ratio of size and scales that to
     * size (with no size, only turns it). A new bitmap; with recycleSource the image is recycled.
     */
    public static Bitmap imageCorpResize(Bitmap image, TuSdkSize size, ImageOrientation orientation, boolean recycleSource) {
        if (image == null || image.isRecycled()) {
            return null;
        }
        int degree = orientation == null ? 0 : orientation.getDegree();
        int turnedW = degree % 180 == 0 ? image.getWidth() : image.getHeight();
        int turnedH = degree % 180 == 0 ? image.getHeight() : image.getWidth();
        int outW = size == null || size.width <= 0 ? turnedW : size.width;
        int outH = size == null || size.height <= 0 ? turnedH : size.height;
        // The largest part of the turned image with the ratio outW:outH, centred.
        int cropW = turnedW;
        int cropH = (int) ((long) turnedW * outH / outW);
        if (cropH > turnedH) {
            cropH = turnedH;
            cropW = (int) ((long) turnedH * outW / outH);
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree, image.getWidth() / 2f, image.getHeight() / 2f);
        // Rotating about the centre leaves the turned image centred on the old centre.
        matrix.postTranslate((turnedW - image.getWidth()) / 2f, (turnedH - image.getHeight()) / 2f);
        matrix.postTranslate(-(turnedW - cropW) / 2f, -(turnedH - cropH) / 2f);
        matrix.postScale((float) outW / cropW, (float) outH / cropH);
        Bitmap.Config config = image.getConfig() != null ? image.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap out = Bitmap.createBitmap(outW, outH, config);
        android.graphics.Canvas canvas = new android.graphics.Canvas(out);
        canvas.drawBitmap(image, matrix, new android.graphics.Paint(android.graphics.Paint.FILTER_BITMAP_FLAG));
        if (recycleSource) {
            image.recycle();
        }
        return out;
    }
}
