/*
 * Shows a numbered strip of time slots. Each slot has its time text, an optional media thumbnail
 * and a delete icon. selectedPosition marks the highlighted slot: selectPosition moves it, rebinds
 * the affected rows and tells the SelectionCallback, and onBindViewHolder compares each row with
 * it to set the background's selected state. Each holder hands its clicks to ItemDeleteListener
 * and ItemClickListener, which receive both this adapter and the holder.
 */
package app.picker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.R
import model.selected.SelectedItem

class SelectedTimeAdapter(
    private val layoutInflater: LayoutInflater,
    private val selectedItems: List<SelectedItem>,
    @JvmField val callback: SelectionCallback
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    interface SelectionCallback {
        fun canSelect(position: Int): Boolean
        fun onItemSelected(position: Int)
        fun onMediaClicked(mediaItem: MediaItem)
    }

    /**
     * Starts at 0, so the first slot is highlighted before any call to selectPosition, the only
     * code that changes it.
     */
    var selectedPosition: Int = 0
        private set

    inner class TimeItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val background: View = view.findViewById(R.id.background)
        val timeText: TextView = view.findViewById(R.id.selected_time_text)
        val thumbView: ImageView = view.findViewById(R.id.cgallery_multi_picker_thumb)
        val deleteIcon: ImageView = view.findViewById(R.id.delete_icon)
        val indexText: TextView = view.findViewById(R.id.selected_index)
        val timeBackground: View = view.findViewById(R.id.select_video_time_bg)

        /**
         * Listeners are attached once per holder, not on every bind.
         */
        init {
            deleteIcon.setOnClickListener(ItemDeleteListener(this@SelectedTimeAdapter, this))
            timeText.setOnClickListener(ItemClickListener(this@SelectedTimeAdapter, this))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = layoutInflater.inflate(
            R.layout.holder_selected_with_time,
            parent, false
        )
        return TimeItemHolder(view)
    }

    /**
     * 将下标为"position"的Item设为选中
     */
    fun selectPosition(position: Int) {
        // Positions that are unchanged or out of range skip the move and the callback. With six
        // items and slot 2 selected, selectPosition(5) rebinds 2, calls onItemSelected(5), then
        // rebinds 5. selectPosition(9) only rebinds 2.
        if (selectedPosition != position && position in 0..<selectedItems.size) {
            val previousPosition = selectedPosition
            selectedPosition = position
            notifyItemChanged(previousPosition)
            callback.onItemSelected(position)
        }
        notifyItemChanged(selectedPosition)
    }

    /**
     * Returns null instead of throwing for positions outside 0 until size.
     */
    fun getItemAt(position: Int): SelectedItem? {
        return if (position in 0..<selectedItems.size) {
            selectedItems[position]
        } else {
            null
        }
    }

    override fun getItemCount(): Int {
        return selectedItems.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder1 = holder as TimeItemHolder
        val item = getItemAt(position)
        if (item != null) {
            holder1.timeText.text = item.videoTimeStr
            val mediaItem: MediaItem? = item.mediaItem
            // A slot without a media item hides the thumbnail, its time background and the delete
            // icon, leaving only the time text and the index.
            holder1.timeBackground.visibility = if (mediaItem == null) View.GONE else View.VISIBLE
            holder1.thumbView.visibility = if (mediaItem == null) View.GONE else View.VISIBLE
            holder1.deleteIcon.visibility = if (mediaItem == null) View.GONE else View.VISIBLE
            if (mediaItem != null) {
                Glide.with(holder1.thumbView).load(mediaItem.queryUri).centerCrop().into(holder1.thumbView)
                holder1.thumbView.visibility = View.VISIBLE
                holder1.deleteIcon.visibility = View.VISIBLE
            }
        }
        // The index is one-based: position 0 shows "1".
        holder1.indexText.text = (position + 1).toString()
        holder1.background.isSelected = selectedPosition == position
    }
}
