/*
 * Tracks this listener's audio focus in one flag, focusLost, which is written under lock. A
 * transient loss sets the flag, a regain clears it and a permanent loss leaves it cleared. Other
 * focus codes change nothing.
 */
package app.camera

import android.media.AudioAttributes
import android.media.AudioManager
import android.os.Handler
import android.os.Looper

class AudioFocusHandler : AudioManager.OnAudioFocusChangeListener {
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    private val audioAttributes by lazy {
        AudioAttributes.Builder().run {
            setUsage(AudioAttributes.USAGE_MEDIA)
            setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
            build()
        }
    }

    private val lock = Any()
    private var focusLost = false

    fun release() {}

    override fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> {
                // The flag is read outside the lock, so only a gain that follows a recorded loss
                // takes the lock.
                if (focusLost) {
                    synchronized(lock) { focusLost = false }
                }
            }
            AudioManager.AUDIOFOCUS_LOSS -> {
                synchronized(lock) { focusLost = false }
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                synchronized(lock) { focusLost = true }
            }
        }
    }
}
