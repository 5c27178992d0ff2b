package gallery.select

import com.fenvaro.photos.gallery.simple.R
import com.google.android.material.tabs.TabLayout

/**
 * A picker's media-type tabs: each tab's id is its title (all, photos, videos), and the chosen
 * one's type (1, 2, 4) goes to [select], which reloads the grid with it.
 */
open class MediaTypeTabListener(private val select: (Int) -> Unit) : TabLayout.OnTabSelectedListener {
    constructor(fragment: SelectFragment) : this({
        fragment.mSelectMediaType = it
        fragment.applyAlbumSelection()
    })

    override fun onTabSelected(tab: TabLayout.Tab) {
        select(
            when (tab.id) {
                R.string.cgallery_video_edit_picker_photo -> 2
                R.string.cgallery_video_edit_picker_video -> 4
                else -> 1
            }
        )
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {}

    override fun onTabReselected(tab: TabLayout.Tab) {}
}
