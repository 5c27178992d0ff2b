package gallery.select

import com.fenvaro.photos.gallery.simple.R
import com.google.android.material.tabs.TabLayout

/**
 * The time-slot picker's media-type tabs: each tab's id is its title (all, photos, videos), and
 * the chosen one reloads the grid with that type.
 */
class AlbumSheetTabListener(private val fragment: SelectWithTimeFragment) : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab) {
        fragment.mediaType = when (tab.id) {
            R.string.cgallery_video_edit_picker_photo -> 2
            R.string.cgallery_video_edit_picker_video -> 4
            else -> 1
        }
        fragment.applyAlbumToSelectList()
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {}

    override fun onTabReselected(tab: TabLayout.Tab) {}
}
