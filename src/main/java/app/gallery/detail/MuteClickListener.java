/*
 * Toggles video sound on the detail screen: each click flips the fragment's mute flag, updates the
 * button, saves the choice, applies it to the player, and takes or releases audio focus to match.
 */
package app.gallery.detail;

import app.security.SecurePreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.view.View;

import com.fenvaro.photos.gallery.simple.widget.video.PlayerController;

public final class MuteClickListener implements View.OnClickListener {
    public final BaseGalleryDetailFragment owner;
    public final PlayerController playerController;

    @Override
    public final void onClick(View view) {
        BaseGalleryDetailFragment fragment = this.owner;
        // The flag is flipped first, and every later step reads the new value.
        fragment.isVideoMuted = !fragment.isVideoMuted;
        View muteButton = fragment.muteButton;
        // Selected means sound on, so the button shows the opposite of the muted flag.
        muteButton.setSelected(!fragment.isVideoMuted);
        SecurePreferences securePreferences = fragment.sharePreferenceManager;
        boolean muted = fragment.isVideoMuted;
        SharedPreferences.Editor editor = securePreferences.getDefaultPrefs().edit();
        // The choice is saved under key-video-play-mute in the default preferences; apply() writes
        // it asynchronously.
        editor.putBoolean("key-video-play-mute", muted);
        editor.apply();
        playerController.setMuted(fragment.isVideoMuted);
        AudioManager audioManager = (AudioManager) view.getContext().getSystemService(Context.AUDIO_SERVICE);
        // Focus is released when muted or when the player is not playing, and requested only for
        // audible playback; 3 and 1 are the framework's music-stream and full-gain constants.
        if (fragment.isVideoMuted || !playerController.isPlaying()) {
            // getSystemService can return null, so both focus calls are guarded.
            if (audioManager != null) {
                audioManager.abandonAudioFocus(null);
            }
        } else {
            if (audioManager != null) {
                audioManager.requestAudioFocus(null, 3, 1);
            }
        }
    }

    public MuteClickListener(BaseGalleryDetailFragment baseGalleryDetailFragment, PlayerController playerController) {
        this.owner = baseGalleryDetailFragment;
        this.playerController = playerController;
    }
}
