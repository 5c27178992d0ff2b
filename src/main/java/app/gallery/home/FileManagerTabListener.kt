/*
 * Keeps the file manager home's tab labels colored to match the selection. The newly selected tab
 * gets the app theme color, and the tab being deselected goes back to the theme's homeTitleColor
 * attribute. Every tab must use a TabItem custom view, or the cast fails.
 */
package app.gallery.home

import androidx.core.content.ContextCompat
import com.fenvaro.photos.gallery.home.LibFileManagerHomeActivity
import com.fenvaro.photos.gallery.widget.TabItem
import com.fenvaro.photos.lib.gallery.R
import com.google.android.material.tabs.TabLayout

class FileManagerTabListener(val activity: LibFileManagerHomeActivity) : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab ?: return
        val color = ContextCompat.getColor(activity, R.color.app_theme_color)
        (tab.customView as TabItem).apply {
            setTextColor(color)
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
        // A one-entry attribute array, so the color is read at index 0.
        val typeArray = activity.obtainStyledAttributes(intArrayOf(R.attr.homeTitleColor))
        val color: Int = typeArray.getColor(0, -0xff01)
        typeArray.recycle()
        (tab.customView as TabItem).apply {
            setTextColor(color)
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab) {

    }
}
