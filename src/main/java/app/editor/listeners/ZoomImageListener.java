/*
 * Registers a ZoomImageActivity as a SubsamplingScaleImageView image-event listener; the class
 * only stores the activity and defines no event handling.
 */
package app.editor.listeners;

import com.fenvaro.lib.photos.editor.activity.ZoomImageActivity;
import com.fenvaro.lib.photos.editor.scaleview.SubsamplingScaleImageView;

public final class ZoomImageListener implements SubsamplingScaleImageView.OnImageEventListener {

    public final ZoomImageActivity activity;

    public ZoomImageListener(ZoomImageActivity activity) {
        this.activity = activity;
    }

}
