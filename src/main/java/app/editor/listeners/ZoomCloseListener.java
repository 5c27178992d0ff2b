/*
 * Closes the zoom screen on click with finishAfterTransition, so any exit or shared-element
 * transition plays before the activity finishes.
 */
package app.editor.listeners;

import android.view.View;

import com.fenvaro.lib.photos.editor.activity.ZoomImageActivity;

public final class ZoomCloseListener implements View.OnClickListener {

    public final ZoomImageActivity activity;

    public ZoomCloseListener(ZoomImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finishAfterTransition();
    }
}
