/*
 * Renders the editor's layers into a bitmap for saving and sets the editor's crop rect to the
 * output size. getFinalBitmap sizes the bitmap from the crop rect, capped at maxWidth × maxHeight
 * pixels, and keeps it in finalBitmap until releaseBitmap recycles it. requestLayout takes the
 * size from the crop rect in Single mode, or from the host's sizePreset in any other mode.
 */
package com.fenvaro.lib.photos.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.Log;
import android.widget.Toast;

import app.editor.contract.EditorView2;

import app.layer.document.CropViewBase;

import app.edit.FinalBitmapCallback;
import app.edit.ImageSaver;

public final class FinalBitmapProvider implements FinalBitmapCallback<CropViewBase> {
    public CropViewBase editor;
    public Bitmap finalBitmap = null;
    public int maxWidth = 0;
    public int maxHeight = 0;
    public final ImageSaver host;

    public FinalBitmapProvider(ImageSaver imageSaver) {
        this.host = imageSaver;
    }

    @Override
    public final void onEditorInvalid() {
        Log.d("FinalEditorShow", "onEditorInvalid");
    }

    @Override
    public final void applyRect(RectF rectF, RectF rectF2, boolean z) {
        // The second rect is passed in the first and third places and the first rect in the
        // second; the flag passes through unchanged.
        if (this.editor != null) {
            this.editor.setCropRect(rectF2, rectF, rectF2, z);
        }
    }

    @Override
    public final void releaseBitmap() {
        if (this.finalBitmap != null && !this.finalBitmap.isRecycled()) {
            this.finalBitmap.recycle();
        }
    }

    @Override
    public final Bitmap getFinalBitmap() {
        if (this.editor != null) {
            try {
                int width2 = (int) this.editor.cropRect.width();
                int height = (int) this.editor.cropRect.height();
                // A product of 0 (either maximum unset) means no cap. Only one side shrinks: a
                // 4000×3000 crop with a 2000×2000 maximum becomes 1333×3000, which is 3,999,000
                // pixels.
                int i = maxWidth * maxHeight;
                // Limit the pixel count to the configured maximum area
                if (!(width2 * height <= i || i == 0)) {
                    if (width2 > height) {
                        width2 = i / height;
                    } else {
                        height = i / width2;
                    }
                }
                // ARGB_8888 takes 4 bytes a pixel, so the 1333×3000 case needs about 16 MB; an
                // allocation that fails lands in the OutOfMemoryError catch below.
                Bitmap createBitmap = Bitmap.createBitmap(width2, height, Bitmap.Config.ARGB_8888);
                this.editor.drawLayers(new Canvas(createBitmap));
                this.finalBitmap = createBitmap;
            } catch (OutOfMemoryError e) {
                Log.e("FinalEditorShow", "getFinalBitmap =" + e.getMessage());
                // Frees the bitmap kept from an earlier call before the user is warned with a
                // toast.
                if (!(this.finalBitmap == null || this.finalBitmap.isRecycled())) {
                    this.finalBitmap.recycle();
                    System.gc();
                }
                Context context = this.editor.context;
                Toast.makeText(context, context.getString(R.string.editor_save_memory_low_tip), Toast.LENGTH_SHORT).show();
            }
        }
        return this.finalBitmap;
    }

    @Override
    public final void requestLayout() {
        int width;
        int height;
        RectF rectF = new RectF();
        if (this.editor == null || this.editor.mode != EditorView2.EditorMode.Single) {
            ImageSaver.PhotoSize sizePreset = this.host.sizePreset;
            if (sizePreset != null) {
                width = sizePreset.getWidth();
                height = sizePreset.getHeight();
            } else {
                // Without a preset, the output defaults to 1920×1920.
                width = 1920;
                height = 1920;
            }
        } else {
            width = (int) this.editor.cropRect.width();
            height = (int) this.editor.cropRect.height();
        }
        rectF.set(0.0f, 0.0f, (float) width, (float) height);
        // The size is worked out first, but without an editor there is nothing to apply it to.
        if (this.editor == null) {
            return;
        }
        // Passing the same rect three times makes the crop cover the whole output, from (0,0) to
        // (width,height).
        this.editor.setCropRect(rectF, rectF, rectF, false);
        // The restored layers go from the editor view's saved bounds to the picture's, once its
        // size is known.
        if (width > 0 && height > 0) {
            this.editor.onImageSizeChanged(width, height, false);
        }
    }
}
