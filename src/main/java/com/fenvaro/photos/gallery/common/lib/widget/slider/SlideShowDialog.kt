/*
 * Shows a dialog filled from the stored slideshow settings. When the user starts, it stores the
 * chosen interval and the three switches as default shared preferences. It then reads them back
 * through SlideshowConfig.get and passes the result to the listener. Cancelling stores nothing.
 */
package com.fenvaro.photos.gallery.common.lib.widget.slider

import android.content.Context
import android.widget.CheckBox
import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import com.fenvaro.photos.gallery.common.lib.R
import gallery.slideshow.SlideshowConfig

/**
 * Asks how a slideshow pages (seconds per item, random order, loop, backwards), keeps the answer
 * where SlideshowConfig.get reads it, and hands it to the listener when the user starts.
 */
class SlideShowDialog(private val context: Context) {
    /**
     * With no listener set, starting still saves the choices.
     */
    var listener: Callback? = null

    interface Callback {
        fun onSlideShowReady(config: SlideshowConfig)
    }

    fun show() {
        val view = android.view.LayoutInflater.from(context).inflate(R.layout.dialog_slideshow, null)
        val current = SlideshowConfig.get(context)
        val intervals = view.findViewById<RadioGroup>(R.id.slideshow_interval)
        val random = view.findViewById<CheckBox>(R.id.slideshow_random)
        val loop = view.findViewById<CheckBox>(R.id.slideshow_loop)
        val reverse = view.findViewById<CheckBox>(R.id.slideshow_reverse)
        // Maps each interval button to its seconds. The same map turns the checked button back
        // into a number when saving.
        val seconds = mapOf(R.id.slideshow_interval_1 to 1, R.id.slideshow_interval_3 to 3, R.id.slideshow_interval_5 to 5, R.id.slideshow_interval_10 to 10)
        // A stored interval with no matching button selects the 3-second button.
        intervals.check(seconds.entries.firstOrNull { it.value == current.intervalSeconds }?.key ?: R.id.slideshow_interval_3)
        random.isChecked = current.random
        loop.isChecked = current.loop
        reverse.isChecked = current.reverse
        AlertDialog.Builder(context)
            .setTitle(R.string.gallery_gdetail_action_slideshow)
            .setView(view)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(R.string.gallery_slideshow_start) { _, _ ->
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putInt(SlideshowConfig.KEY_INTERVAL, seconds[intervals.checkedRadioButtonId] ?: 3)
                    .putBoolean(SlideshowConfig.KEY_RANDOM, random.isChecked)
                    .putBoolean(SlideshowConfig.KEY_LOOP, loop.isChecked)
                    .putBoolean(SlideshowConfig.KEY_REVERSE, reverse.isChecked)
                    .apply()
                // Reads the config only after apply(), which updates the in-memory preferences at
                // once, so the listener sees the choices just made.
                listener?.onSlideShowReady(SlideshowConfig.get(context))
            }
            .show()
    }
}
