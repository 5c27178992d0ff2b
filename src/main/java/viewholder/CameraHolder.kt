package viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.gallery.listener.SelectionModeListener

/**
 * The picker's camera cell, the first cell of a grid that offers taking a photo (an AudioItem row).
 */
class CameraHolder(
    view: View,
    val selectListener: SelectionModeListener
) : RecyclerView.ViewHolder(view)
