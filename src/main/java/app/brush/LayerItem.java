package app.brush;

import android.graphics.Bitmap;

import app.edit.Layer;

/**
 * One row of the layer list: the image it shows (source for a sticker, bitmap for the others),
 * its layer and element, and the layer's place in the stack.
 */
public final class LayerItem {
    public Object source;
    public Bitmap bitmap;
    public boolean selected;
    public boolean visible = true;
    public Layer layer;
    public Object element;
    public int index;

    public LayerItem(Object source, Bitmap bitmap, boolean selected, Layer layer, Object element, int index) {
        this.source = source;
        this.bitmap = bitmap;
        this.selected = selected;
        this.layer = layer;
        this.element = element;
        this.index = index;
    }
}
