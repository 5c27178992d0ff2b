package app.layer.document;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;

import editor.ui.EditorCutoutBackgroundFragment;

/**
 * Holds the activity for background panel callbacks; declares no methods here.
 */
public final class PanelCallbackListener implements EditorCutoutBackgroundFragment.PanelListener {
    public final PhotoEditorActivity activity;

    public PanelCallbackListener(PhotoEditorActivity activity) {
        this.activity = activity;
    }
}
