/*
 * Flips the camera detail fragment's mute flag on each click and pushes the new value, in order,
 * to the mute button, the stored setting under "key-video-play-mute", the player, and the audio
 * focus. The button is selected while sound is on, the inverse of the flag. The flag is flipped
 * before the button and settings are checked, so when either is null the toggle stays applied and
 * the method ends by throwing a NullPointerException through throw null.
 */
package app.detail2;

import android.content.SharedPreferences;
import android.media.AudioManager;
import android.view.View;

import app.security.SecurePreferences;

import reflect.j_2;

import com.fenvaro.photos.gallery.simple.ui.detail.camera.CameraDetailFragment;
import com.fenvaro.photos.gallery.simple.widget.video.PlayerController;

public final class MuteToggleListener implements View.OnClickListener {
    public final CameraDetailFragment fragment;
    public final PlayerController playerController;

    @Override
    public final void onClick(View view) {
        CameraDetailFragment detail = fragment;
        PlayerController playerController = this.playerController;
        CameraDetailFragment.Companion companion = CameraDetailFragment.Companion;
        j_2.j(detail, "this$0");
        j_2.j(playerController, "$playerController");

        boolean requestFocus = true;
        detail.isVideoMuted = !detail.isVideoMuted;
        View muteBtn = detail.muteButton;
        if (muteBtn != null) {
            muteBtn.setSelected(!detail.isVideoMuted);
            SecurePreferences securePreferences = detail.settings;
            if (securePreferences != null) {
                boolean muted = detail.isVideoMuted;
                SharedPreferences.Editor editor = securePreferences.defaultPrefs.edit();
                editor.putBoolean("key-video-play-mute", muted);
                editor.apply();
                playerController.setMuted(detail.isVideoMuted);
                // Focus is wanted only for audible playback: unmuting a playing video requests it,
                // while muting, or unmuting a paused video, abandons it. Example: muted and
                // playing, a click sets the flag to false, isPlaying() is true, so
                // requestAudioFocus runs.
                if (detail.isVideoMuted || !playerController.isPlaying()) {
                    requestFocus = false;
                }
                if (requestFocus) {
                    AudioManager audioManager = detail.audioManager;
                    if (audioManager != null) {
                        // The null listener means no focus-change callbacks are delivered to this
                        // code.
                        audioManager.requestAudioFocus(null, 3, 1);
                    }
                } else {
                    AudioManager audioManager = detail.audioManager;
                    if (audioManager != null) {
                        audioManager.abandonAudioFocus(null);
                    }
                }
            } else {
                j_2.s("mSharePreferenceManager");
                throw null;
            }
        } else {
            j_2.s("mMuteBtn");
            throw null;
        }
    }

    public MuteToggleListener(CameraDetailFragment fragment, PlayerController playerController) {
        this.fragment = fragment;
        this.playerController = playerController;
    }
}
