/*
 * Handles the soft keyboard's Done action for the shared editText. In Poster mode the text goes to
 * posterLayer.updateSelectedText; in Splicing mode it goes to overlayHolder.updateText. In both
 * modes the keyboard panel is faded to 0 and set GONE, and the soft keyboard is hidden using
 * editText's window token. The field is cleared after its text is read. Any other action or mode
 * changes nothing.
 */
package app.layer.document;

import android.os.IBinder;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;

import app.editor.contract.EditorView2;
import app.editor.layer.PosterBackgroundLayer;
import app.editor.layer.TextSlotController;

public final class TextSubmitListener implements TextView.OnEditorActionListener {
    public final PhotoEditorActivity activity;

    public TextSubmitListener(PhotoEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Actions other than Done, e.g. Next or Send, are ignored and reported as not handled.
        if (actionId != EditorInfo.IME_ACTION_DONE) {
            return false;
        }
        EditorView2.EditorMode mode = activity.editMode;
        if (mode == EditorView2.EditorMode.Poster) {
            activity.keyboardPanel.setAlpha(0.0F);
            activity.keyboardPanel.setVisibility(View.GONE);
            InputMethodManager imm = activity.inputMethodManager;
            View view = activity.editText;
            IBinder windowToken = view.getWindowToken();
            imm.hideSoftInputFromWindow(windowToken, 0);
            EditText editText = activity.editText;
            // The text is read before setText("") at the end of the branch; swapping those steps
            // would pass an empty string on.
            Editable text = editText.getText();
            PosterBackgroundLayer posterController = activity.posterLayer;
            if (posterController != null) {
                // With no posterLayer, the panel and keyboard are still hidden and the field is
                // still cleared.
                posterController.updateSelectedText(text.toString());
            }
            activity.editText.setText("");
        } else if (mode == EditorView2.EditorMode.Splicing) {
            activity.keyboardPanel.setAlpha(0.0F);
            activity.keyboardPanel.setVisibility(View.GONE);
            InputMethodManager imm = activity.inputMethodManager;
            View view = activity.editText;
            IBinder windowToken = view.getWindowToken();
            imm.hideSoftInputFromWindow(windowToken, 0);
            EditText editText = activity.editText;
            Editable text = editText.getText();
            TextSlotController overlayHolder = activity.overlayHolder;
            if (overlayHolder != null) {
                // With no overlayHolder, the panel and keyboard are still hidden and the field is
                // still cleared.
                overlayHolder.updateText(text.toString());
            }
            activity.editText.setText("");
        }
        // Returning false leaves the Done action to the TextView's default handling after this
        // runs.
        return false;
    }
}
