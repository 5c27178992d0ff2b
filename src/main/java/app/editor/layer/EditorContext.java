package app.editor.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import java.util.ArrayList;

import app.edit.EditorCallback;
import app.editor.item.BaseElement;
import app.task.Task;

/**
 * A layer of elements (stickers, texts, free images, crop frames). Elements draw in list order,
 * so the last one is on top and a tap selects the topmost element under it. The selected element
 * (state 8) takes drags and pinches; the others are set to state 32.
 */
public abstract class EditorContext<E extends BaseElement, Req> extends BaseLayer<Task, Req> {

    public final ArrayList<E> elements = new ArrayList<>();

    /**
     * The element the last tap or addElement selected; null after a tap that hit none.
     */
    public E currentElement;

    /**
     * False lets gestures pass through the layer untouched.
     */
    public boolean touchable = false;

    /**
     * The layer's eye in the layer list: a hidden layer draws nothing. Saved as "isShowLayer".
     */
    public boolean showLayer = true;

    /**
     * The value setVisibility last received. Saved as "SHOW_STATE".
     */
    public int showState;

    /**
     * The down time of the drag last seen by onScroll, and whether that drag started on the
     * selected element.
     */
    private long dragDownTime = -1;
    private boolean dragOnElement;

    public EditorContext(Context context, EditorCallback listener) {
        super(context, listener);
    }

    /**
     * The string resource that names the layer in the layer list.
     */
    public abstract int getTitleResId();

    /**
     * Draws over the elements, after they are drawn.
     */
    public abstract void onDraw(Canvas canvas);

    @Override
    public int getType() {
        // Overlays: LayerList puts an image layer in front of a lone layer of this type.
        return 3;
    }

    @Override
    public void draw(Canvas canvas) {
        if (!showLayer) {
            return;
        }
        for (E element : elements) {
            element.draw(canvas);
        }
        onDraw(canvas);
    }

    /**
     * Adds the element on top, lays it out in the layer's bounds and selects it.
     */
    public void addElement(E element) {
        elements.add(element);
        element.onLayoutChanged(bounds, bounds, bounds, false);
        select(element);
        reset();
    }

    /**
     * Takes the element out and releases it; the caller redraws.
     */
    public void removeElement(E element) {
        elements.remove(element);
        if (currentElement == element) {
            currentElement = null;
        }
        element.release();
    }

    /**
     * Ends the layer's edit: no element stays selected and the layer is drawn again (after
     * removeElement, which leaves the redraw to its caller).
     */
    public void finishEdit() {
        select(null);
        reset();
    }

    /**
     * The given element (or none, for null) becomes the current one in state 8; every other
     * element in state 8 goes to state 32.
     */
    public final void select(E element) {
        for (E other : elements) {
            if (other != element && other.getState() == 8) {
                other.setState(32);
            }
        }
        if (element != null) {
            element.setState(8);
        }
        currentElement = element;
    }

    /**
     * The topmost element whose content covers (x, y), or null.
     */
    public final E findElement(float x, float y) {
        for (int i = elements.size() - 1; i >= 0; i--) {
            E element = elements.get(i);
            if (element.isVisible() && element.contains(x, y)) {
                return element;
            }
        }
        return null;
    }

    public void setVisible(boolean visible) {
        showLayer = visible;
    }

    @Override
    public void setVisibility(int value) {
        showState = value;
    }

    /**
     * The layer steps list (LayerHistoryAdapter) reads the visibility the layer list last set
     * under getWidth, and the layer's name under getHeight.
     */
    @Override
    public int getWidth() {
        return showState;
    }

    @Override
    public int getHeight() {
        return getTitleResId();
    }

    /**
     * The document's new size: a remap matrix, when the document gives one, takes each element
     * from the old bounds to the new, and every element is laid out again in them.
     */
    @Override
    public boolean applyTransform(float width, float height, Matrix matrix, boolean refresh) {
        boolean result = super.applyTransform(width, height, matrix, refresh);
        for (E element : elements) {
            if (matrix != null) {
                element.matrix.postConcat(matrix);
            }
            element.onLayoutChanged(bounds, bounds, bounds, refresh);
        }
        return result;
    }

    /**
     * Every element is laid out again in the layer's new bounds.
     */
    @Override
    public boolean fitRect(RectF full, RectF pan, RectF clip, boolean refresh) {
        boolean result = super.fitRect(full, pan, clip, refresh);
        for (E element : elements) {
            element.onLayoutChanged(full, pan, clip, refresh);
        }
        return result;
    }

    /**
     * A raw touch event goes to the current element first, selected or not (a doodle in the
     * eraser's state 16 draws with it); unless it takes the event, handleGesture decides.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchable) {
            return false;
        }
        E element = currentElement;
        if (element != null && element.onTouchEvent(event)) {
            return true;
        }
        return handleGesture(event);
    }

    @Override
    public boolean onDown(MotionEvent event) {
        // A new gesture: its first onScroll decides again whether the drag started on the element.
        dragDownTime = -1;
        return touchable;
    }

    /**
     * Selects the topmost element under the tap (none if the tap hits nothing), then hands the tap
     * to handleEvent. True when an element was selected.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        if (!touchable) {
            return false;
        }
        E hit = findElement(event.getX(), event.getY());
        select(hit);
        handleEvent(event);
        reset();
        return hit != null;
    }

    /**
     * A drag moves the selected element when it started on it.
     */
    @Override
    public boolean onScroll(MotionEvent down, MotionEvent move, float distanceX, float distanceY) {
        E element = currentElement;
        if (down != null && down.getDownTime() != dragDownTime) {
            dragDownTime = down.getDownTime();
            dragOnElement = element != null && element.contains(down.getX(), down.getY());
        }
        if (!touchable || element == null || element.getState() != 8 || down == null || !dragOnElement
                || !element.contains(down.getX(), down.getY()) && !element.contains(move.getX(), move.getY())) {
            return false;
        }
        RectF frame = element.frameRect;
        element.translateTo(frame.centerX() - distanceX, frame.centerY() - distanceY);
        return true;
    }

    /**
     * A pinch scales the selected element.
     */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        E element = currentElement;
        return touchable && element != null && element.onScaleBegin(detector);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        E element = currentElement;
        return element != null && element.onScale(detector);
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        E element = currentElement;
        if (element != null) {
            element.onScaleEnd(detector);
        }
    }
}
