/*
 * Draws one sticker drawable over the editor canvas through a Porter-Duff blend mode picked by
 * index, at a fixed partial opacity. The drawable arrives through onResult, which records its
 * source size in drawBounds and, on first load, scales and moves the element so it covers the
 * target size. drawContent then draws the bitmap or drawable with the shared paint, whose transfer
 * mode comes from blendModes. serialize writes the mode index ahead of the base fields and sticker
 * data. fromJson reads the index back, passes the rest to deserialize and sets initialized.
 */
package app.editor.item;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.JsonWriter;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import app.editor.drawable.BitmapProvider;
import app.edit.TaskCallback;
import app.editor.layer.EditorContext;
import app.sticker.StickerData;
import util.shape.CurvePath;

public final class BlendSticker extends BaseElement implements TaskCallback {
    public final StickerData stickerData;
    public Drawable drawable;
    public Bitmap bitmap;
    /**
     * Source rectangle of the drawable in its own pixels, from (0,0) to its width and height; it
     * is both the destination of drawBitmap and the bounds reported to the base.
     */
    public RectF drawBounds;
    /**
     * Target size the element is made to cover in onResult and on a double tap.
     */
    public int targetWidth;
    public int targetHeight;
    /**
     * When true, onResult keeps the current transform and skips the fit.
     */
    public boolean initialized = false;
    public Paint paint;
    /**
     * When true, a double tap does not refit the element.
     */
    public boolean locked = false;
    public long lastTapTime = 0L;
    /**
     * Index into blendModes; 3 is DARKEN, the same transfer mode the constructor puts on the
     * paint.
     */
    public int blendModeIndex = 3;
    /**
     * Paint alpha for every mode but the last; 204 of 255 is 80% opacity.
     */
    public int alpha = 204;
    // index 0 draws without a transfer mode
    public Xfermode[] blendModes = new Xfermode[]{
            null,
            new PorterDuffXfermode(PorterDuff.Mode.SCREEN),
            new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN),
            new PorterDuffXfermode(PorterDuff.Mode.DARKEN),
            new PorterDuffXfermode(PorterDuff.Mode.OVERLAY),
            new PorterDuffXfermode(PorterDuff.Mode.ADD),
            new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY)
    };


    public BlendSticker(EditorContext context, StickerData data) {
        super(context);
        this.stickerData = data;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DARKEN);

        paint.setXfermode(xfermode);
        paint.setAntiAlias(true);
        paint.setAlpha(alpha);
        ViewConfiguration vc = ViewConfiguration.get(context.context);
        int mTouchSlop = vc.getScaledTouchSlop();
        CurvePath mCurvePath = new CurvePath();
        BrushPath mPath = new BrushPath("path");
        elementType = 3;
    }

    public static BlendSticker fromJson(EditorContext context, JSONObject json) {
        StickerData data = StickerData.fromJson(json.getJSONObject("EditorSticker"));
        BlendSticker layer = new BlendSticker(context, data);
        // getIntValue gives 0 for a missing key, which selects the null entry and plain drawing;
        // an index outside 0..6 throws.
        layer.blendModeIndex = json.getIntValue("ferModeIndex");
        Xfermode xfermode = layer.blendModes[layer.blendModeIndex];
        layer.paint.setXfermode(xfermode);
        layer.deserialize(json, null);
        // Set after deserialize so a later onResult keeps the restored transform instead of
        // fitting the sticker again.
        layer.initialized = true;
        return layer;
    }

    @Override
    public final void onResult(Object original) {
        this.drawable = (Drawable) original;
        // A null result leaves drawable null, so drawContent draws nothing and drawBounds keeps
        // its last value.
        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                drawBounds = new RectF(0.0f, 0.0f, (float) drawable.getIntrinsicWidth(), (float) drawable.getIntrinsicHeight());
            } else if (drawable instanceof BitmapProvider) {
                // If the provider has no bitmap yet, drawBounds keeps its previous value.
                Bitmap newBitmap = ((BitmapProvider) drawable).getBitmap();
                if (newBitmap != null) {
                    drawBounds = new RectF(0.0f, 0.0f, newBitmap.getWidth(), newBitmap.getHeight());
                }
            } else {
                // Any other drawable reports the bounds already set on it.
                drawBounds = new RectF(drawable.copyBounds());
            }
            if (isVisible()) {
                refresh();
            }
            // Cover fit: a target of 1080×1920 and a frame of 540×540 give ratios 2 and about
            // 3.56, so both axes scale by 3.56 and the element is moved to (540, 960); halving an
            // odd size drops the .5.
            if (!initialized) {
                float vWidth = frameRect.width();
                float vHeight = frameRect.height();
                float horizontalRatio = (float) targetWidth / vWidth;
                float verticalRatio = (float) targetHeight / vHeight;
                float finalRatio = Math.max(horizontalRatio, verticalRatio);
                this.applyScale(finalRatio, finalRatio, true);
                int vecX = targetWidth / 2;
                int vecY = targetHeight / 2;
                this.translateTo(vecX, vecY);
            }
        }
    }

    /**
     * The slope of the line from (x1, y1) to (x2, y2) in degrees, counted anticlockwise on screen
     * and within -90..90 (a line running left is read as its reverse); NaN when the points
     * coincide.
     */
    public final float computeAngle(float x1, float y1, float x2, float y2) {
        return (float) Math.toDegrees(Math.atan((y1 - y2) / (x2 - x1)));
    }

    @Override
    public final void prepareDraw(Canvas canvas) {
        this.prepared = true;
        super.prepareDraw(canvas);
    }

    @Override
    public final void onTouch(MotionEvent motionEvent) {
        long now = System.currentTimeMillis();
        // a second tap within 220 ms fits the element to the target size again
        if (now - lastTapTime < 220L && !locked) {
            // Size and centre are read before resetTransform, so the shift moves the current frame
            // centre onto the target centre.
            RectF s = frameRect;
            float vWidth = s.width();
            float vHeight = s.height();
            float voucherWidth = targetWidth;
            float voucherHeight = targetHeight;
            float horizontalRatio = voucherWidth / vWidth;
            float verticalRatio = voucherHeight / vHeight;
            float vecX = s.centerX() - targetWidth / 2;
            float vecY = s.centerY() - targetHeight / 2;
            float finalRatio = Math.max(horizontalRatio, verticalRatio);
            this.resetTransform();
            this.scaleAndTranslate(finalRatio, finalRatio, -vecX, -vecY);
        }
        // Stamped on every event, not only taps, so the 220 ms window runs from the last event of
        // any kind.
        lastTapTime = System.currentTimeMillis();
        super.onTouch(motionEvent);
    }

    @Override
    public final void onProgress() {
        // Do nothing
    }

    @Override
    public final void release() {
        // Do nothing
    }

    @Override
    public final RectF getDrawBounds() {
        return drawBounds;
    }

    @Override
    public final void onLayoutChanged(RectF FSetter, RectF st, RectF sm, boolean at) {
        super.onLayoutChanged(FSetter, st, sm, at);
    }

    @Override
    public final void drawContent(Canvas onScreen) {
        if (drawable != null) {
            // The last mode, MULTIPLY, draws fully opaque; every other mode uses alpha.
            if (blendModeIndex == blendModes.length - 1) {
                paint.setAlpha(255);
            } else {
                paint.setAlpha(alpha);
            }
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
                onScreen.drawBitmap(bitmap, null, drawBounds, paint);
            } else if (drawable instanceof BitmapProvider) {
                bitmap = ((BitmapProvider) drawable).getBitmap();
                if (bitmap != null) {
                    onScreen.drawBitmap(bitmap, null, drawBounds, paint);
                }
            } else {
                // Other drawables draw with their own paint and bounds, so the blend mode and
                // alpha set here do not reach them.
                drawable.draw(onScreen);
            }
        }
    }

    /**
     * No extra layer is opened, so the transfer mode blends against whatever the canvas already
     * holds.
     */
    @Override
    public final void beginLayer(Canvas canvas) {

    }

    @Override
    public final void serialize(JsonWriter writer) throws IOException {
        // The mode index is written first, inside the same object as the base fields and sticker
        // data that follow.
        writer.beginObject();
        writer.name("ferModeIndex");
        writer.value(this.blendModeIndex);
        super.serialize(writer);
        stickerData.serialize(writer);
        writer.endObject();
    }

    @Override
    public final void serializeExtra(JsonWriter writer) {

    }
}
