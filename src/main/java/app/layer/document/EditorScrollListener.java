/*
 * Binds a PhotoEditorActivity to EditorScrollView.ScrollListener; the class declares no methods
 * beyond its constructor and the stored activity.
 */
package app.layer.document;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;

public final class EditorScrollListener implements EditorScrollView.ScrollListener {
    public final PhotoEditorActivity activity;

    public EditorScrollListener(PhotoEditorActivity activity) {
        this.activity = activity;
    }
}
