package gallery.slideshow

import android.content.Context
import androidx.preference.PreferenceManager

/**
 * How a slideshow pages: the seconds each item stays, and whether it goes in random order, starts
 * again after the last item, or runs backwards.
 */
class SlideshowConfig(
    val intervalSeconds: Int,
    val random: Boolean,
    val loop: Boolean,
    val reverse: Boolean
) {
    companion object {
        const val KEY_INTERVAL = "key-slideshow-interval"
        const val KEY_RANDOM = "key-slideshow-random"
        const val KEY_LOOP = "key-slideshow-loop"
        const val KEY_REVERSE = "key-slideshow-reverse"

        /**
         * The settings kept in the default preferences; never set, a slideshow goes forwards every
         * 3 seconds and starts again after the last item.
         */
        fun get(context: Context): SlideshowConfig {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            return SlideshowConfig(
                prefs.getInt(KEY_INTERVAL, 3),
                prefs.getBoolean(KEY_RANDOM, false),
                prefs.getBoolean(KEY_LOOP, true),
                prefs.getBoolean(KEY_REVERSE, false)
            )
        }
    }
}
