/*
 * Handles a click for one of two targets, chosen by mode. Mode 0 forwards the click to a
 * TimelineAdapter's itemListener. Any other mode toggles pause and resume of the gallery detail
 * fragment's current page, and the clicked view's selected state serves as the playing flag.
 */
package app.click;

import android.view.View;

import app.detail.CameraControl;
import app.gallery.callback.ActionCallback;
import app.gallery.detail.BaseGalleryDetailFragment;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * 0.TimelineAdapter 回调
     * 其他.BaseGalleryDetailFragment 暂停 续播
     */
    public final int mode;
    public final Object target;

    public ActionClickListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0: {
                TimelineAdapter adapter = (TimelineAdapter) this.target;
                ActionCallback listener = adapter.itemListener;
                // With no listener set, the click is ignored.
                if (listener != null) {
                    listener.onAction();
                }
                break;
            }
            default: {
                BaseGalleryDetailFragment fragment = (BaseGalleryDetailFragment) this.target;
                int i = BaseGalleryDetailFragment.NO_REQUEST;
                CameraControl currentItem = fragment.getCurrentPage();
                // With no current page nothing changes, not even the view's selected state.
                if (currentItem != null) {
                    boolean isSelected = v.isSelected();
                    // A selected view means the page is playing. A click pauses it, sets isPaused
                    // true and clears the selection; the next click resumes it and selects the
                    // view again.
                    if (isSelected) {
                        currentItem.pause();
                    } else {
                        currentItem.resume();
                    }
                    fragment.isPaused = isSelected;
                    v.setSelected(!isSelected);
                }
                break;
            }
        }
    }
}
