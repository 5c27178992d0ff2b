/*
 * Pauses video while the user touches the view this listener is attached to, and schedules the
 * fragment's seekEndRunnable when the touch ends, keeping its state in flags on the fragment.
 */
package app.gallery.detail;

import android.view.MotionEvent;
import android.view.View;

import app.detail.DetailPageFragment;

public final class VideoTouchListener implements View.OnTouchListener {
    public final BaseGalleryDetailFragment owner;

    public VideoTouchListener(BaseGalleryDetailFragment baseGalleryDetailFragment) {
        this.owner = baseGalleryDetailFragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        BaseGalleryDetailFragment fragment = this.owner;
        int actionMasked = event.getActionMasked();
        // 0 = ACTION_DOWN; 1, 3, 4 = ACTION_UP, ACTION_CANCEL, ACTION_OUTSIDE
        if (actionMasked == 0) {
            // Records the paused state from before this touch, because isPaused is forced to true
            // a few lines below.
            fragment.isFlipEnabled = fragment.isPaused;
            View timeLayout = fragment.videoTimeLayout;
            timeLayout.setVisibility(View.VISIBLE);
            DetailPageFragment currentPage = fragment.getCurrentPage();
            if (currentPage != null) {
                currentPage.pause();
            }
            View playButton = fragment.playButton;
            playButton.setSelected(false);
            fragment.isBottomBarHidden = true;
            fragment.isPaused = true;
        } else if (actionMasked == 1 || actionMasked == 3 || actionMasked == 4) {
            fragment.isBottomBarHidden = false;
            View timeLayout = fragment.videoTimeLayout;
            // seekEndRunnable runs 400 ms after release; the time layout is not hidden by this
            // code.
            timeLayout.postDelayed(fragment.seekEndRunnable, 400L);
        }
        // Returns false so the view still receives the event for its own handling.
        return false;
    }
}
