package viewholder

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.gallery.listener.GalleryAdapterHost
import app.gallery.listener.SelectionModeListener
import com.fenvaro.photos.gallery.simple.R

/**
 * The picker cell of a sample item (VideoItem2): the adapter loads the sample's picture into
 * [sampleImage] through [sampleLoader].
 */
class SampleHolder(
    view: View,
    mediaHoldListener: GalleryAdapterHost,
    val selectListener: SelectionModeListener
) : RecyclerView.ViewHolder(view) {
    val sampleImage: ImageView = view.findViewById(R.id.iv_image)
    val sampleLoader = SampleLoader(mediaHoldListener)
}
