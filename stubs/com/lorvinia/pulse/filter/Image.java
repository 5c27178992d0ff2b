// Stand-in for the LorviNia "pulse" renderer's Image (the renderer is not served here): a frame as
// a Bitmap. The texture constructor makes a blank (transparent) Bitmap of that size, since no GL
// texture can be read here; the Bitmap constructor wraps the caller's bitmap, which release
// leaves alone (it recycles only a bitmap the Image made).
package com.lorvinia.pulse.filter;

import android.graphics.Bitmap;

public class Image {
    private Bitmap bitmap;
    private final boolean ownsBitmap;
    private final int texture;
    private final long timestamp;
    private int agree;
    private boolean markSenceEnable;

    public Image(int texture, int width, int height, long timestamp) {
        this.bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        this.ownsBitmap = true;
        this.texture = texture;
        this.timestamp = timestamp;
    }

    public Image(Bitmap bitmap, long timestamp) {
        this(bitmap, timestamp, false);
    }

    Image(Bitmap bitmap, long timestamp, boolean ownsBitmap) {
        this.bitmap = bitmap;
        this.ownsBitmap = ownsBitmap;
        this.texture = 0;
        this.timestamp = timestamp;
    }

    /** The frame's turn in degrees (clockwise), as the renderer is told it. */
    public void setAgree(int degree) {
        agree = degree;
    }

    public int getAgree() {
        return agree;
    }

    public void setMarkSenceEnable(boolean enable) {
        markSenceEnable = enable;
    }

    public boolean isMarkSenceEnable() {
        return markSenceEnable;
    }

    public int getTexture() {
        return texture;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getWidth() {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }

    /** A copy of the frame (the caller owns it), or null once released. */
    public Bitmap toBitmap() {
        Bitmap source = bitmap;
        if (source == null || source.isRecycled()) {
            return null;
        }
        return source.copy(source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888, true);
    }

    public void release() {
        if (ownsBitmap && bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }

    /** The frame itself (not a copy), or null once released. */
    Bitmap bitmap() {
        return bitmap;
    }
}
