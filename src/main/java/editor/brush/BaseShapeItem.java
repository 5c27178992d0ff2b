package editor.brush;

import android.graphics.Canvas;
import android.graphics.RectF;

import app.editor.item.BaseElement;
import app.editor.layer.EditorContext;

/**
 * An element that is a region of its layer, shapeRect, rather than a picture: it draws no
 * content, only its guide while selected.
 */
public abstract class BaseShapeItem extends BaseElement {
    public final RectF shapeRect;

    public BaseShapeItem(RectF shapeRect, EditorContext context) {
        super(context);
        this.shapeRect = shapeRect;
        updateBounds();
    }

    @Override
    public RectF getDrawBounds() {
        return shapeRect;
    }

    @Override
    public void drawContent(Canvas canvas) {
    }
}
