/*
 * Pauses the camera detail page while a finger is down on the video and schedules follow-up work
 * when it lifts. On press it records in isUserSeeking whether playback was already paused, then
 * shows the time layout, pauses the current page, deselects the play button and sets both
 * isPlaying and isPaused. On release it posts a task built from the fragment to run one second
 * later. It returns false for every event, so the view's own touch handling still runs.
 */
package app.detail2;

import android.view.MotionEvent;
import android.view.View;

import app.detail.CameraControl;

import reflect.j_2;

import com.fenvaro.photos.gallery.simple.ui.detail.camera.CameraDetailFragment;

public final class VideoTouchListener implements View.OnTouchListener {
    public final CameraDetailFragment fragment;

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        CameraDetailFragment detail = fragment;
        CameraDetailFragment.Companion companion = CameraDetailFragment.Companion;
        j_2.j(detail, "this$0");

        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // This is read before isPaused is forced to true below, so it keeps the state from
                // before this press.
                detail.isUserSeeking = detail.isPaused;
                View timeLayout = detail.videoTimeLayout;
                if (timeLayout != null) {
                    timeLayout.setVisibility(View.VISIBLE);
                    CameraControl fragment = detail.getCurrentPage();
                    if (fragment != null) fragment.pause();
                    View playBtn = detail.playButton;
                    if (playBtn != null) {
                        playBtn.setSelected(false);
                        detail.isPlaying = true;
                        detail.isPaused = true;
                    } else {
                        j_2.s("mPlayBtn");
                        throw null;
                    }
                } else {
                    j_2.s("mVideoTimeLayout");
                    throw null;
                }
            } break;
            case MotionEvent.ACTION_UP: {
                View timeLayout = detail.videoTimeLayout;
                if (timeLayout != null) {
                    timeLayout.postDelayed(new androidx.activity.j_2(detail, 7), 1000L);
                } else {
                    j_2.s("mVideoTimeLayout");
                    throw null;
                }
            } break;
            default:
                break;
        }

        return false;
    }

    public VideoTouchListener(CameraDetailFragment fragment) {
        this.fragment = fragment;
    }
}
