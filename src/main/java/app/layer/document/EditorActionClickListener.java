/*
 * Click handler that calls the activity's exitToHome for any view it is attached to; the clicked
 * view itself is ignored.
 */
package app.layer.document;

import android.view.View;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;

public final class EditorActionClickListener implements View.OnClickListener {
    public final PhotoEditorActivity activity;

    public EditorActionClickListener(PhotoEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.exitToHome();
    }
}
