/*
 * Keeps titleText showing "current length/limit" for the text being edited. For loading type 3 it
 * first strips every character outside ASCII letters and digits and trims the result. If that
 * changed the text, it writes the cleaned text back, moves the cursor to the end and returns
 * without updating the counter on this pass.
 */
package app.layer.document;

import android.text.Editable;
import android.text.TextWatcher;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.editor.layer.PosterBackgroundLayer;
import app.editor.layer.TextSlotController;

public final class CounterTextWatcher implements TextWatcher {
    public final PhotoEditorActivity activity;

    public CounterTextWatcher(PhotoEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Nothing happens without a counter view or an Editable.
        if (activity.titleText == null || s == null) {
            return;
        }
        // Type 3 only accepts letters and digits
        if (activity.loadingState != null && activity.loadingState.type == 3) {
            // The filter reads editText rather than s, so it works on editText's content.
            String title = activity.editText.getText().toString();
            String characters = "[^a-zA-Z0-9]";
            Pattern pattern = Pattern.compile(characters);
            Matcher matcher = pattern.matcher(title);
            String plain = matcher.replaceAll("");
            String newTitle = plain.trim();
            // The text is written back only when the filter removed something, e.g. "ab c!"
            // becomes "abc".
            if (!title.equals(newTitle)) {
                activity.editText.setText(newTitle);
                activity.editText.setSelection(newTitle.length());
                return;
            }
        }
        // The limit comes from posterLayer when it is set, otherwise from overlayHolder. With
        // neither, the limit stays 0.
        int maxLength = 0;
        PosterBackgroundLayer posterController = activity.posterLayer;
        TextSlotController overlayHolder = activity.overlayHolder;
        if (posterController != null) {
            maxLength = posterController.maxLength;
        } else if (overlayHolder != null) {
            maxLength = overlayHolder.maxLength;
        }
        // e.g. 5 characters with a limit of 20 shows "5/20".
        String text = s.length() + "/" + maxLength;
        activity.titleText.setText(text);
    }
}
