/*
 * Lists the chosen media as thumbnails. Videos get a formatted duration label and a center-cropped
 * image, while other items get only the image. A tap on a row is reported to the PositionListener
 * with the holder's current adapter position.
 */
package app.picker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.gallery.listener.PositionListener
import app.pinyin.DateFormatter
import com.bumptech.glide.Glide
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.simple.R

/**
 * selectedList is read directly, so the caller must notify this adapter after changing it.
 */
class SelectedItemsAdapter(
    private val layoutInflater: LayoutInflater,
    private val selectedList: List<MediaItem>,
    private val listener: PositionListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    inner class SelectedItemHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        val thumbView = view.findViewById<ImageView>(R.id.cgallery_multi_picker_thumb)
        val durationView = view.findViewById<TextView>(R.id.cgallery_multi_picker_duration)
        override fun onClick(v: View?) {
            v?.let {
                // adapterPosition is read at tap time, so it follows moves, but it can be
                // RecyclerView.NO_POSITION while the row is being removed.
                listener.onItemTouch(it, adapterPosition)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = layoutInflater.inflate(
            R.layout.cgallery_selected_item,
            parent, false
        )
        return SelectedItemHolder(view)
    }

    override fun getItemCount(): Int {
        return selectedList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder1 = holder as SelectedItemHolder
        // The tag stores the position at bind time and is not updated if items move without a
        // rebind.
        holder1.itemView.tag = position
        val item = selectedList[position]
        holder1.itemView.setOnClickListener(holder1)
        // Both branches set the duration label's visibility because holders are recycled between
        // videos and other items.
        if (item is VideoItem) {
            holder1.durationView.visibility = View.VISIBLE
            holder1.durationView.text = DateFormatter.formatDuration(item.duration)
            Glide.with(holder1.thumbView).load(item.queryUri).centerCrop().into(holder1.thumbView)
        } else {
            holder1.durationView.visibility = View.GONE
            Glide.with(holder1.thumbView).load(item.queryUri).into(holder1.thumbView)
        }
    }
}
