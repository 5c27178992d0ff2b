/*
 * Layer of text elements that forwards touches to each element and turns taps and long presses on
 * a text into opening or retargeting the text editor. Every route to the editor casts the text's
 * poster listener to PhotoEditorActivity and reads or sets that activity's editing fields
 * directly. A show-only mode switches off touch handling, there is no loading step, and serialize
 * writes the layer as one JSON object.
 */
package app.editor.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.JsonWriter;
import android.view.MotionEvent;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.R;

import app.edit.EditorCallback;
import app.editor.contract.OnPosterListener;
import app.editor.item.BaseElement;
import app.editor.item.TextElement;
import app.task.Task;
import editor.ui.SplicingCoverFragment;
import editor.ui.TextEditorFragment;

import java.io.IOException;
import java.util.Iterator;
import java.util.Objects;

public final class TextLayer extends EditorContext<TextElement, Void> {

    /**
     * Time in milliseconds of the last tap that found a current element; it starts at 0, so the
     * first such tap never counts as a double tap.
     */
    public long lastTapTime;
    public boolean isDoubleTap;

    public boolean enabled;

    public float lastX;
    public float lastY;

    public TextElement selectedText;

    public boolean showOnly;
    /** Set while the text input edits this layer's new element. */
    public boolean editing;

    public TextLayer(Context context, EditorCallback listener) {
        super(context, listener);
        this.lastTapTime = 0;
        this.isDoubleTap = false;
        this.enabled = true;
        this.lastX = 0.0f;
        this.lastY = 0.0f;
        super.touchable = true;
    }

    @Override
    public int getTitleResId() {
        return R.string.fenvaro_text;
    }

    @Override
    public void onDraw(Canvas canvas) {

    }

    public final void selectText(TextElement text) {
        // A disabled layer places the text at the last stored point, marks it moved and leaves it
        // unselected; an enabled layer adds it unchanged.
        if (!this.enabled) {
            text.moved = true;
            text.posX = this.lastX;
            text.posY = this.lastY;
            text.selected = this.enabled;
        }

        addElement(text);
        selectedText = text;
    }


    public final TextElement getSelected() {
        // Records the current element even when it is not returned; the result is non-null only
        // when its state equals 8, and a null current element throws NullPointerException.
        selectedText = this.currentElement;
        return this.currentElement.state == 8 ? this.currentElement : null;
    }

    @Override
    public void removeElement(TextElement text) {
        super.removeElement(text);
        // When this removal empties the layer, the removed text must have a poster listener or
        // NullPointerException is thrown.
        if (this.elements.size() == 0) {
            Objects.requireNonNull(text.posterListener);
        }
    }

    public final void setShowLayer(boolean showOnly) {
        // Show-only turns touch handling off through the inherited touchable flag; false turns it
        // back on.
        if (showOnly) {
            super.touchable = false;
        } else {
            super.touchable = true;
        }

        this.showOnly = showOnly;
    }

    @Override
    public void handleEvent(MotionEvent event) {
        if (elements != null) {
            for (Object element : elements) {
                if (element instanceof BaseElement)
                    ((BaseElement) element).onTouch(event);
            }
        }
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return super.onDown(event);
    }

    @Override
    public void onLongPress(MotionEvent event) {
        super.onLongPress(event);
        this.selectedText = this.currentElement;
        // Opens the editor only when the current text has state 8, has a poster listener, contains
        // the press point and the activity is not busy; any poster listener must be a
        // PhotoEditorActivity or the cast throws ClassCastException.
        if (this.selectedText != null && this.selectedText instanceof TextElement) {
            if (this.selectedText.state == 8) {
                if (this.selectedText.posterListener != null) {
                    float x = event.getX();
                    float y = event.getY();
                    if (this.selectedText.contains(x, y) && !((PhotoEditorActivity) this.selectedText.posterListener).isBusy) {
                        TextElement text = this.selectedText;
                        OnPosterListener posterListener = text.posterListener;
                        if (posterListener != null) {
                            PhotoEditorActivity activity = (PhotoEditorActivity) posterListener;
                            activity.hasChanges2 = true;
                            activity.showTextEditor(text);
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // In show state 22 the tap is consumed with no selection or editor work.
        if (this.showState == 22) {
            return true;
        } else {
            boolean doubleTap = true;
            // The type of the previous selection, if any, is read before anything else.
            TextElement previous = this.selectedText;
            Integer previousType = previous != null ? previous.state : null;
            boolean selectable = super.onSingleTapUp(event);
            this.selectedText = this.currentElement;
            Iterator iterator = this.elements.iterator();

            int found = 0;
            // Only the first element with state 8 is told it was selected; found records whether
            // one existed.
            while (iterator.hasNext()) {
                TextElement element = (TextElement) iterator.next();
                if (element.state == 8) {
                    element.onSelect();
                    found = 1;
                    break;
                }
            }

            if (this.selectedText == null) {
                return selectable;
            } else {
                TextElement text;
                // Taps up to 300 ms apart count as a double tap: a last tap at 1000 and this one
                // at 1250 give a gap of 250, a double tap; at 1400 the gap is 400, a single tap.
                if (System.currentTimeMillis() - this.lastTapTime > 300L) {
                    doubleTap = false;
                }

                this.isDoubleTap = doubleTap;
                if (this.selectedText.posterListener != null) {
                    float x = event.getX();
                    float y = event.getY();
                    if (this.selectedText.contains(x, y) && !((PhotoEditorActivity) this.selectedText.posterListener).isBusy) {
                        // A double tap inside the text opens the editor the same way a long press
                        // does.
                        if (this.isDoubleTap) {
                            text = this.selectedText;
                            OnPosterListener posterListener = text.posterListener;
                            if (posterListener != null) {
                                PhotoEditorActivity activity = (PhotoEditorActivity) posterListener;
                                activity.hasChanges2 = true;
                                activity.showTextEditor(text);
                            }
                        } else {
                            text = this.selectedText;
                            OnPosterListener posterListener = text.posterListener;
                            if (posterListener != null) {
                                PhotoEditorActivity activity = (PhotoEditorActivity) posterListener;
                                // A single tap opens a new editor only when this text was also the
                                // last one tapped and no editing or loading is under way: tapping
                                // A once only records it, tapping A again opens the editor for A,
                                // while tapping B next just pushes B's state into any open editor.
                                if (text == activity.lastTextLayer && !activity.textEditing && !activity.isLoading) {
                                    SplicingCoverFragment coverFragment = activity.splicingFragment;
                                    if (coverFragment != null) {
                                        coverFragment.hidePanel(200, true);
                                    }
                                    activity.pendingEditor = text;
                                    activity.hasChanges2 = true;
                                    activity.clearCurrentFragment(true);
                                    // The new fragment is stored as the text editor and as both
                                    // current fragments before it is shown, and the text's state
                                    // is applied after it is shown.
                                    TextEditorFragment editorFragment = new TextEditorFragment();
                                    activity.textEditFragment = editorFragment;
                                    activity.currentFragment = editorFragment;
                                    activity.textEditing = true;
                                    activity.currentFragment2 = editorFragment;
                                    activity.showCategoryFragment(editorFragment);
                                    activity.textEditFragment.applyState(text.getTextState());
                                    activity.syncBitmapToEditor();
                                } else {
                                    activity.clearCurrentFragment(false);
                                    TextEditorFragment editorFragment = activity.textEditFragment;
                                    if (editorFragment != null) {
                                        activity.currentFragment2 = editorFragment;
                                        editorFragment.applyState(text.getTextState());
                                    }
                                }
                                // Recorded after every single tap inside the text, so the next
                                // single tap on the same text opens the editor.
                                activity.lastTextLayer = text;
                            }
                        }
                    }
                }

                // Updated only when a current element exists, so taps that find no text do not
                // start a double-tap window.
                this.lastTapTime = System.currentTimeMillis();
                if (found == 0) {
                    // When no element has state 8, the selected text must have a poster listener
                    // or NullPointerException is thrown.
                    Objects.requireNonNull(this.selectedText.posterListener);
                }

                return selectable;
            }
        }
    }

    @Override
    public boolean applyTransform(float left, float top, Matrix matrix, boolean refresh) {
        // The inherited transform runs first; the result is always false, so this layer never asks
        // for a load on layout.
        super.applyTransform(left, top, matrix, refresh);
        return false;
    }

    @Override
    public Task getFirstRequest() {
        // Text needs no loading step, so there is no first request.
        return null;
    }

    @Override
    public boolean handleGesture(MotionEvent event) {
        return false;
    }

    @Override
    public final void serialize(JsonWriter writer) throws IOException {
        // An empty layer writes nothing; otherwise it writes the layer tag, the show state and
        // flag, and an array of elements that each write themselves.
        if (elements.size() > 0) {
            writer.beginObject();
            writer.name("LAYER").value("Text");
            writer.name("SHOW_STATE").value(showState);
            writer.name("isShowLayer").value(showLayer);
            writer.name("TextElement");
            writer.beginArray();
            Iterator iterator = elements.iterator();

            while (iterator.hasNext()) {
                TextElement text = (TextElement) iterator.next();
                text.serialize(writer);
            }

            writer.endArray();
            writer.endObject();
        }

    }
}
