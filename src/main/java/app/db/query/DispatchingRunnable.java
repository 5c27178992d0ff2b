/*
 * Runs one of six actions on the target, chosen by id. Id 0 fires a QueryCallbackDatabase
 * callback, and 1 pauses a gallery detail video and hides its time layout. Id 2 hands a new
 * SyncDataCoroutine for the home activity's view model to a helper call, and 3 passes a
 * CompatVideoView completion to its listener. Id 4 releases the focus sound pool, and any other id
 * moves focus inside a SearchView. Each branch casts the target to its own type, so a target of
 * another type makes run throw ClassCastException.
 */
package app.db.query;

import android.media.SoundPool;
import android.util.Log;
import android.view.View;

import app.gallery.detail.BaseGalleryDetailFragment;
import app.gallery.video.VideoPlaybackController;
import com.fenvaro.photos.gallery.home.LibCameraHomeActivity;
import com.fenvaro.photos.gallery.simple.widget.CompatVideoView;
import com.fenvaro.tucamera.views.record.LorviNiaVideoFocusTouchViewBase;
import com.google.android.material.search.SearchView;
import simple.viewmodel.SyncDataCoroutine;
import viewmodel.LibViewModel;

/**
 * Runnable that runs one of several posted actions, chosen by {@link #id}, on {@link #target}.
 */
public final class DispatchingRunnable implements Runnable {
    public final int id;
    public final Object target;

    @Override
    public final void run() {
        switch (this.id) {
            case 0:
                {
                    QueryCallbackDatabase database = (QueryCallbackDatabase) this.target;
                    // The callback is read when run executes, not when the runnable is posted.
                    database.callback.onQuery();
                    return;
                }
            case 1:
                {
                    BaseGalleryDetailFragment fragment = (BaseGalleryDetailFragment) this.target;
                    // Pause a running video and switch the play button to its paused state.
                    if (fragment.mPlaying && !fragment.mPaused) {
                        VideoPlaybackController controller = fragment.getPlaybackController();
                        // With no controller the player is not paused, but the button and flags
                        // below still switch to paused.
                        if (controller != null) {
                            controller.pause();
                        }
                        View playBtn = fragment.mPlayBtn;
                        playBtn.setSelected(true);
                        // Once mPaused is set, the guard fails on a second run, so the pause steps
                        // happen only once until the flags are reset.
                        fragment.mPlaying = false;
                        fragment.mPaused = true;
                    }
                    // The time layout is hidden whether or not a video was playing.
                    View timeLayout = fragment.mVideoTimeLayout;
                    timeLayout.setVisibility(View.INVISIBLE);
                    return;
                }
            case 2:
                {
                    LibCameraHomeActivity activity = (LibCameraHomeActivity) this.target;
                    LibViewModel viewModel = (LibViewModel) activity.viewModelDelegate.getValue();
                    // Each run builds a new SyncDataCoroutine with a null second argument.
                    androidx.lifecycle.i_2.G(com.bumptech.glide.g_2.o(viewModel), null, new SyncDataCoroutine(viewModel, null), 3);
                    return;
                }
            case 3:
                {
                    // The handler's this$0 field holds the CompatVideoView whose listener and
                    // player are used.
                    CompatVideoView view = ((CompatVideoView.CompletionHandler) this.target).this$0;
                    view.mOnCompletionListener.onCompletion(view.mMediaPlayer);
                    return;
                }
            case 4:
                {
                    LorviNiaVideoFocusTouchViewBase.FocusSound focusSound = (LorviNiaVideoFocusTouchViewBase.FocusSound) this.target;
                    Log.d("LorviNiaVideoFocusTouchViewBase", "releaseSoundPool ");
                    SoundPool soundPool = focusSound.soundPool;
                    // Because the field is set to null after release, a repeated run finds null
                    // and does nothing.
                    if (soundPool != null) {
                        // The sound is unloaded before release, since a released pool can no
                        // longer be used.
                        soundPool.unload(focusSound.soundId);
                        focusSound.soundPool.release();
                        focusSound.soundPool = null;
                    }
                    return;
                }
            default:
                {
                    SearchView searchView = (SearchView) this.target;
                    searchView.j.clearFocus();
                    View focusView = searchView.A;
                    // When no view is set, focus is only cleared and not moved.
                    if (focusView != null) {
                        focusView.requestFocus();
                    }
                    com.google.android.material.internal.x_2.f(searchView.j, searchView.F);
                    return;
                }
        }
    }

    public DispatchingRunnable(Object target, int id) {
        this.id = id;
        this.target = target;
    }
}
