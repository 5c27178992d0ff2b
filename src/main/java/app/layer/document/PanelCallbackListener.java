package app.layer.document;

import android.net.Uri;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;

import editor.ui.EditorCutoutBackgroundFragment;

/**
 * Hands the cutout background panel's saved picture to the activity, which makes it the edited
 * image.
 */
public final class PanelCallbackListener implements EditorCutoutBackgroundFragment.PanelListener {
    public final PhotoEditorActivity activity;

    public PanelCallbackListener(PhotoEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCutoutResult(Uri uri, int width, int height) {
        activity.onCutoutImageReady(uri, width, height);
    }
}
