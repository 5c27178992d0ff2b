package com.fenvaro.tucamera.views.record;

import android.graphics.Bitmap;

import io.reactivex.rxjava3.functions.Action;

/**
 * Runs when a photo save has ended, saved or failed: the captured bitmap is no longer needed and
 * is recycled.
 */
public final class SaveFinallyAction implements Action {
    public final Bitmap bitmap;

    public SaveFinallyAction(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
