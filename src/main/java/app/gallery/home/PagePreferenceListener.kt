/*
 * Writes each newly selected ViewPager2 page index to the default preferences under one fixed key,
 * overwriting the previous index.
 */
package app.gallery.home

import androidx.viewpager2.widget.ViewPager2
import app.security.SecurePreferences

class PagePreferenceListener(private val settingsHolder: SecurePreferences) :
    ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        settingsHolder.defaultPrefs.edit().run {
            putInt("key_prefs_simple_current_ui", position)
            // apply() commits asynchronously and does not block page changes.
            apply()
        }
    }
}
