/*
 * Base for crop views that keeps crop, base and target rectangles plus a changed flag, and passes
 * only real changes on to subclasses. setImageSize compares against (0, 0, width, height) and
 * calls onImageSizeChanged before cropRect is updated, so that hook still sees the old rect.
 * setCropRect does the reverse: it copies all three rects first and then calls onCropRectChanged.
 */
package app.layer.document;

import android.content.Context;
import android.graphics.RectF;

import app.common.Defaults;
import app.edit.EditorCallback;
import app.editor.contract.EditorView2;

public abstract class CropViewBase extends EditorCallback {
    public RectF cropRect;
    public RectF baseRect;
    public RectF targetRect;
    public EditorView2 editorConfig;
    public boolean changed;
    public EditorView2.EditorMode mode;

    public CropViewBase(Context context, EditorView2 config) {
        super(context);
        // These are copies of Defaults.DEFAULT_RECT, so later set calls never write into the
        // shared default.
        cropRect = new RectF(Defaults.DEFAULT_RECT);
        baseRect = new RectF(Defaults.DEFAULT_RECT);
        targetRect = new RectF(Defaults.DEFAULT_RECT);

        editorConfig = config;
        changed = false;
        if (editorConfig != null) {
            // mode stays null when no config is given.
            mode = editorConfig.getCurrentMode();
        }
    }

    @Override
    public final void setImageSize(float width, float height, boolean animated) {
        if (cropRect.left != 0 ||
                cropRect.top != 0 ||
                cropRect.right != width ||
                cropRect.bottom != height) {
            onImageSizeChanged(width, height, animated);
            // changed is only ever set to true in this class; nothing shown here clears it.
            changed = true;
            cropRect.set(0, 0, width, height);
        }
    }

    public abstract void onImageSizeChanged(float width, float height, boolean animated);

    @Override
    public final void setCropRect(RectF cropRect, RectF baseRect, RectF targetRect, boolean animated) {
        // baseRect is not compared, so a call that differs only in baseRect stores nothing and
        // fires no hook.
        if (!this.cropRect.equals(cropRect) || !this.targetRect.equals(targetRect)) {
            changed = true;
            this.cropRect.set(cropRect);
            this.baseRect.set(baseRect);
            this.targetRect.set(targetRect);

            onCropRectChanged(cropRect, baseRect, targetRect, animated);
        }
    }

    public abstract void onCropRectChanged(RectF cropRect, RectF baseRect, RectF targetRect, boolean animated);
}
