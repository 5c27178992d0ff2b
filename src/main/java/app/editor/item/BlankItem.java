/*
 * An empty item covering a width by height rectangle at the origin; release, guide drawing and
 * extra serialization do nothing.
 */
package app.editor.item;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.JsonWriter;

import app.editor.layer.EditorContext;
import editor.brush.BaseShapeItem;

public final class BlankItem extends BaseShapeItem {
    public BlankItem(int width, int height, EditorContext context) {
        super(new RectF(0.0F, 0.0F, (float)width, (float)height), context);
    }

    @Override
    public final void release() {
    }

    @Override
    public final void drawGuide(Canvas canvas) {
    }

    @Override
    public final void serializeExtra(JsonWriter writer) {
    }
}
