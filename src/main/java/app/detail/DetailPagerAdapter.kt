package app.detail

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.gallery.listener.GalleryActionHandler
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.widget.DismissFrameLayout

/**
 * The detail viewer's pages, one DetailPageFragment per item of the detail screen's list. A page
 * is kept by its media id, so a page whose item stays in the list survives a change of the list;
 * the screen calls onItemsChanged after it changed the list.
 */
class DetailPagerAdapter(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    private val items: List<MediaItem>,
    private val actionHandler: GalleryActionHandler,
    private val dismissListener: DismissFrameLayout.DragListener,
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    private val itemIds = items.mapTo(HashSet<Long>()) { it.mediaId.toLong() }

    override fun getItemCount(): Int = items.size

    /** The media id of the item at position, NO_ID outside the list. */
    override fun getItemId(position: Int): Long =
        items.getOrNull(position)?.mediaId?.toLong() ?: RecyclerView.NO_ID

    override fun containsItem(itemId: Long): Boolean = itemId in itemIds

    override fun createFragment(position: Int): Fragment {
        return DetailPageFragment.newInstance(items[position]).also {
            it.actionHandler = actionHandler
            it.dismissListener = dismissListener
        }
    }

    fun onItemsChanged() {
        itemIds.clear()
        items.mapTo(itemIds) { it.mediaId.toLong() }
    }
}
