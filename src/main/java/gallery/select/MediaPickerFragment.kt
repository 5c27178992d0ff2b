package gallery.select

import androidx.fragment.app.activityViewModels
import app.gallery.adapter.BaseGalleryAdapter
import app.gallery.listener.SelectionModeListener
import app.gallery.media.BaseMediaFragment
import app.picker.MultiPickerAdapter
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.simple.R
import simple.viewmodel.SelectViewModel

/**
 * The picker's grid: the media of [albumItem] (all media without one) of [mediaType] (1 all,
 * 2 images, 4 videos). The check box selects up to [maxSelectCount] items; with one to pick, a
 * tap on the cell picks it. The zoom icon opens the preview.
 */
open class MediaPickerFragment : BaseMediaFragment() {
    private val viewModel by activityViewModels<SelectViewModel>()

    @JvmField
    var maxSelectCount = 9
    var containVideo4K = true
    var albumItem: AlbumItem? = null
    var lastAlbumItem: AlbumItem? = null
    var mediaType = 1
    var lastMediaType = 1
    var containCameraBtn = false
    var containSample = false

    /** Set by the picker to leave GIF images out. */
    var sampleSelected = false

    val selectionModeListener = object : SelectionModeListener {
        override fun isActive(): Boolean = isSingleSelect()
        override fun onModeChanged(mode: Int) {}
        override fun onReset() {}
    }

    open fun isSampleMode(): Boolean = containSample

    open fun isSingleSelect(): Boolean = maxSelectCount == 1

    override fun isPickerMode(): Boolean = true

    override fun isPickerFragment(): Boolean = true

    override fun getLayoutMode(): Int = 1

    override fun getLayoutRes(): Int = R.layout.fragment_select_list

    override fun getMaxSelectCount(): Int = maxSelectCount

    override fun loadMedia() {
        viewModel.getSelectAlbumChildrenList(albumItem, mediaType, spanCount, columnCount, containCameraBtn, emptyList(), sampleSelected)
    }

    override fun setupViews() {
        viewModel.albumChildrenResult.observe(viewLifecycleOwner) {
            if (it != null) {
                setNoPhotosVisible(it.mediaItems.isEmpty())
                adapter.submitList(it.displayList)
            }
        }
    }

    override fun releaseResources() {}

    override fun createAdapter(): BaseGalleryAdapter =
        MultiPickerAdapter(layoutInflater, stateObserver, itemListener, selectionModeListener)
}
