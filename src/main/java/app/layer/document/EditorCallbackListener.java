/*
 * Binds a PhotoEditorActivity to the CutoutFragment.CutoutCallback interface; the class adds
 * nothing beyond keeping that reference.
 */
package app.layer.document;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;

import editor.ui.CutoutFragment;

public final class EditorCallbackListener implements CutoutFragment.CutoutCallback {
    public final PhotoEditorActivity activity;

    public EditorCallbackListener(PhotoEditorActivity activity) {
        this.activity = activity;
    }
}
