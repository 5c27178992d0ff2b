/*
 * Starts the final save task once a view, laid out while a save is pending, reaches the preview's
 * exact size. The shared isSaving flag is cleared on the first matching layout, so later layout
 * passes start no second task. The bitmap comes from the object held by finalEditorShow, and the
 * task reports back to the fragment's taskListener.
 */
package editor.ui;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.View;

import processing.FinalTask;
import app.task.Task;
import com.fenvaro.lib.photos.editor.FinalBitmapProvider;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import editor.model.EditItem;

public final class EditorLayoutListener implements View.OnLayoutChangeListener {
    public final th.p_2 isSaving;
    public final CutoutFragment fragment;
    public final EditItem.PreviewView previewView;
    public final th.r_2 finalEditorShow;

    public EditorLayoutListener(th.p_2 isSaving, CutoutFragment fragment, EditItem.PreviewView previewView, th.r_2 finalEditorShow) {
        this.isSaving = isSaving;
        this.fragment = fragment;
        this.previewView = previewView;
        this.finalEditorShow = finalEditorShow;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Does nothing until the shared flag is set and the fragment holds an edit item.
        if (this.isSaving.element && this.fragment.editItem != null) {
            RectF rect = new RectF(left, top, right, bottom);
            float width = rect.width();
            float previewWidth = this.previewView.getWidth();
            // Save only once the laid out bounds match the preview size
            if (width == previewWidth && rect.height() == this.previewView.getHeight()) {
                // Cleared before the task is built, so any later layout change does not start
                // another task.
                this.isSaving.element = false;
                ((FinalBitmapProvider) this.finalEditorShow.element).getFinalBitmap();
                EditItem editItem = this.fragment.editItem;
                if (editItem != null) {
                    EditorView editorView = this.fragment.editorView;
                    Bitmap finalBitmap = ((FinalBitmapProvider) this.finalEditorShow.element).getFinalBitmap();
                    // The task gets both its progress listener and its callback from the
                    // fragment's taskListener, and the fragment starts it.
                    Task task = new FinalTask(editorView, editItem, finalBitmap);
                    task.setProgressListener(this.fragment.taskListener);
                    task.callback = this.fragment.taskListener;
                    this.fragment.startTask(task);
                }
            }
        }
    }
}
