/*
 * Passes a view's press and release to the press listener of a VideoRenderTarget, as
 * onPressStateChanged(true) or onPressStateChanged(false).
 */
package editor.ui;

import android.view.MotionEvent;
import android.view.View;

import app.editor.contract.EditorPressListener;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;

public final class PressTouchListener implements View.OnTouchListener {
    public final VideoRenderTarget owner;

    public PressTouchListener(VideoRenderTarget target) {
        this.owner = target;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        // Only DOWN, UP and CANCEL are reported; CANCEL counts as a release. Other actions send nothing.
        if (action == MotionEvent.ACTION_DOWN) {
            EditorPressListener listener = owner.pressListener;
            // The listener is read again on each event, so it can be set or cleared after this is
            // attached, and null skips the call. The cast needs it to be a
            // PhotoEditorActivity.EditorPressHandler; any other type throws ClassCastException.
            if (listener != null) {
                ((PhotoEditorActivity.EditorPressHandler) listener).onPressStateChanged(true);
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            EditorPressListener listener = owner.pressListener;
            if (listener != null) {
                ((PhotoEditorActivity.EditorPressHandler) listener).onPressStateChanged(false);
            }
        }
        // Returning false leaves the event unconsumed, so the view's own touch and click handling
        // still runs.
        return false;
    }
}
