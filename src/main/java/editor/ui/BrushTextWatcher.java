/*
 * Keeps an EditorPanel's brushText in step with an edit field. After every edit it stores the
 * text, puts the default string resource in its place when the field is empty, and reports it with
 * the panel's brush type, draw mode and size-bar progress to brushListener.
 */
package editor.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.R;

/**
 * Text watcher that passes typed brush text to the editor, using the default text when empty.
 */
public final class BrushTextWatcher implements TextWatcher {

    public final EditorPanel owner;

    public BrushTextWatcher(EditorPanel owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        EditorPanel p = owner;
        p.brushText = editable.toString();
        if (TextUtils.isEmpty(p.brushText)) {
            p.brushText = p.getContext().getString(R.string.editor_brush_default_text);
        }
        // Runs after every edit, including one that empties the field, and reads the size live
        // from sizeBar.
        p.brushListener.onPatternBrushChanged(p.brushText, p.brushType, p.drawMode, p.sizeBar.getProgress());
    }
}
