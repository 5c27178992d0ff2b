/*
 * Picker adapter that shows time on its rows. AudioItem rows become type 9 and get a camera
 * holder, while types 5 and 6 get video and image holders with time. All other types, all binding
 * and the types of all other items come from BaseGalleryAdapter.
 */
package app.picker

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.AsyncListDiffer
import app.gallery.adapter.BaseGalleryAdapter
import app.gallery.listener.GalleryAdapterHost
import app.gallery.listener.SelectionModeListener
import app.gallery.model.AudioItem
import app.gallery.model.FileItem
import com.fenvaro.photos.gallery.simple.R
import viewholder.CameraHolder
import viewholder.ImageWithTimeHolder
import viewholder.VideoWithTimeHolder

class TimeSelectAdapter(
    private val layoutInflater2: LayoutInflater, differListener: AsyncListDiffer.ListListener<FileItem>,
    private val mediaHolderListener: GalleryAdapterHost,
    private val selectListener: SelectionModeListener
) : BaseGalleryAdapter(layoutInflater2, differListener, mediaHolderListener) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // The camera holder gets only the selection listener; the two time holders also get
            // the gallery host.
            9 -> CameraHolder(
                layoutInflater2.inflate(
                    R.layout.holder_select_camera,
                    parent,
                    false
                ), selectListener
            )

            // The video holder has its own with-time layout, while the image holder for type 6
            // reuses the plain select image layout.
            5 -> VideoWithTimeHolder(
                layoutInflater2.inflate(
                    R.layout.holder_select_with_time_video,
                    parent,
                    false
                ), mediaHolderListener, selectListener
            )

            6 -> ImageWithTimeHolder(
                layoutInflater2.inflate(
                    R.layout.holder_select_item_image,
                    parent,
                    false
                ), mediaHolderListener, selectListener
            )

            else -> super.onCreateViewHolder(parent, viewType)
        }
    }

    /**
     * Unlike MultiPickerAdapter, this adapter gives VideoItem2 no type of its own.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        if (item is AudioItem) {
            return 9
        } else {
            return super.getItemViewType(position)
        }
    }
}
