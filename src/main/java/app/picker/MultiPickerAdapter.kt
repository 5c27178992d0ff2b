/*
 * Extends the gallery adapter for multi-select. getItemViewType sends AudioItem rows to type 9 and
 * VideoItem2 rows to type 10, and onCreateViewHolder turns types 5, 6, 9 and 10 into select-mode
 * holders built with this adapter's inflater and listeners. All other types, and the binding of
 * every row, go through BaseGalleryAdapter; types 5 and 6 occur only when the base class returns
 * them.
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
import app.gallery.model.VideoItem2
import com.fenvaro.photos.gallery.simple.R
import viewholder.CameraHolder
import viewholder.ImageHolder
import viewholder.SampleHolder
import viewholder.VideoHolder

/**
 * 多选
 */
class MultiPickerAdapter(
    private val layoutInflater2: LayoutInflater,
    differListener: AsyncListDiffer.ListListener<FileItem>,
    private val mediaHolderListener: GalleryAdapterHost,
    private val selectListener: SelectionModeListener
) : BaseGalleryAdapter(layoutInflater2, differListener = differListener, holderListener = mediaHolderListener) {
    /**
     * Runs before the base binding, so a recycled sample holder drops its old picture first.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        if (item is VideoItem2) {
            if (holder is SampleHolder) {
                // Loading a null model makes Glide show the placeholder, so VideoItem2 rows
                // display sampleDrawable instead of a thumbnail.
                holder.sampleLoader.loadRequest().load(null as Any?).placeholder(holder.sampleLoader.sampleDrawable()).into(holder.sampleImage)
            }
        }
        super.onBindViewHolder(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            5 -> {
                VideoHolder(
                    layoutInflater2.inflate(
                        R.layout.holder_select_item_video,
                        parent,
                        false
                    ), mediaHolderListener, selectListener
                )
            }

            6 -> {
                ImageHolder(
                    layoutInflater2.inflate(
                        R.layout.holder_select_item_image,
                        parent,
                        false
                    ), mediaHolderListener, selectListener
                )
            }

            // The camera holder gets only the selection listener; the other holders also get the
            // gallery host.
            9 -> {
                CameraHolder(
                    layoutInflater2.inflate(
                        R.layout.holder_select_camera,
                        parent,
                        false
                    ), selectListener
                )
            }

            10 -> {
                SampleHolder(
                    layoutInflater2.inflate(
                        R.layout.holder_select_sample,
                        parent,
                        false
                    ), mediaHolderListener, selectListener
                )
            }

            else -> super.onCreateViewHolder(parent, viewType)
        }
    }

    /**
     * AudioItem maps to 9 and VideoItem2 to 10; any other item keeps the base class's type, which
     * onCreateViewHolder either maps or passes back to super.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        if (item is AudioItem) {
            return 9
        } else if (item is VideoItem2) {
            return 10
        } else {
            return super.getItemViewType(position)
        }
    }
}
