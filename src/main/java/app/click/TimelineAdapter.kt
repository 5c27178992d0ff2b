/*
 * Extends the gallery adapter with two extra row kinds: group title rows for TimeLineGroupItem
 * entries and a header row for FlaggedItem entries. Every other item is left to
 * BaseGalleryAdapter. getItemViewType picks a view type from the item's class, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills the row only when the holder class and
 * the item class agree. Group checkboxes read their state from TimelineGroupListener and report
 * taps back to it. The header's button forwards taps to the optional ActionCallback.
 */
package app.click

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.RecyclerView
import app.gallery.adapter.BaseGalleryAdapter
import app.gallery.callback.ActionCallback
import app.gallery.callback.TimelineGroupListener
import app.gallery.listener.GalleryAdapterHost
import app.gallery.model.FileItem
import app.gallery.model.FlaggedItem
import com.fenvaro.photos.gallery.common.lib.R
import com.fenvaro.photos.gallery.data.bean.TimeLineGroupItem

class TimelineAdapter constructor(
    private val inflater: LayoutInflater,
    private val checkDayListener: TimelineGroupListener,
    differListener: AsyncListDiffer.ListListener<FileItem>,
    private val holderListener2: GalleryAdapterHost,
    val itemListener: ActionCallback?
) : BaseGalleryAdapter(inflater, differListener, holderListener2) {
    /**
     * Binds by pairing the holder class with the item class. If one of this file's holders
     * receives an item of another type, both tests fail and the base adapter binds it instead.
     */
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val fileItem = getItem(position)
        when{
            holder is TimelineViewHolder && fileItem is TimeLineGroupItem ->{
                // layoutMode chooses the title source: 0 shows path, 1 shows mimeType, and any
                // other value uses the day-based text below.
                when(fileItem.layoutMode){
                    0 -> {
                       holder.title.text =  fileItem.path
                    }
                    1 -> {
                        holder.title.text =  fileItem.mimeType
                    }
                    else -> {
                        // isToday is tested before isYesterday, so an item with both flags shows
                        // the "today" string.
                        if (fileItem.isToday) {
                            holder.title.setText(R.string.fenvaro_browser_event_today)
                        } else if (fileItem.isYesterday) {
                            holder.title.setText(R.string.fenvaro_browser_time_yesterday)
                        } else {
                            holder.title.text = fileItem.title
                        }
                    }
                }
                // Tested on every bind, so after the host's mode changes the rows must be rebound
                // before their checkboxes appear or disappear. GONE also removes the box from the
                // layout.
                if (holderListener2.isEnabled()){
                    holder.checkBox.isSelected = checkDayListener.isGroupSelectable(fileItem)
                    holder.checkBox.visibility = View.VISIBLE
                }else{
                    holder.checkBox.visibility = View.GONE
                }
            }
            holder is HeaderViewHolder && fileItem is FlaggedItem ->{
                val context = holder.mediaCount.context
                holder.mediaCount.text =
                    context.getString(
                        R.string.cgallery_album_tips_home,
                        fileItem.width,
                        fileItem.height
                    )
                // Assigning false to isVisible sets GONE, so the button takes no space when isHdr
                // is false.
                holder.searchButton.isVisible = fileItem.isHdr
            }
            else -> {
                super.onBindViewHolder(holder, position)
            }
        }


    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Every type constant that getItemViewType returns needs a branch here; otherwise the base
        // class would be asked to inflate that row.
        return when (viewType) {
            TYPE_TIME_LINE -> {
                TimelineViewHolder(inflater.inflate(R.layout.photos_item_time_line_title, parent, false))
            }
            TYPE_HEADER->{
                val view = inflater.inflate(R.layout.cgallery_header_image_search, parent, false)
                HeaderViewHolder(view)
            }
            else -> {
                super.onCreateViewHolder(parent, viewType)
            }
        }
    }

    /**
     * Must agree with onCreateViewHolder and onBindViewHolder: a TimeLineGroupItem gives 1, a
     * FlaggedItem gives 2, and anything else keeps the base class's type.
     */
    override fun getItemViewType(position: Int): Int {
        return when(getItem(position)){
            is TimeLineGroupItem -> {
                TYPE_TIME_LINE
            }
            is FlaggedItem->{
                TYPE_HEADER
            }
            else ->{
                super.getItemViewType(position)
            }
        }
    }


    companion object {
        // 自定义viewType
        private const val TYPE_TIME_LINE = 0X0001
        /**
         * Both values must stay distinct from any view type the base class returns, since a clash
         * would send those rows to this class's layouts.
         */
        private const val TYPE_HEADER = 0X0002
    }

    inner class TimelineViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        val title: TextView = view.findViewById(R.id.title)
        val checkBox: AppCompatImageView = view.findViewById(R.id.check_box)
        /**
         * The listener and the background are set once per holder rather than on each bind, so
         * recycled holders keep them.
         */
        init {
            checkBox.setOnClickListener(this)
            checkBox.setBackgroundResource(R.drawable.cgallery_checkbox_title_btn)
        }


        override fun onClick(v: View?) {
            if (v != null && v.id == R.id.check_box) {
                // Reads the item at the holder's current adapter position. A tap on a row whose
                // item is not a TimeLineGroupItem is ignored.
                val titleItem = getItem(adapterPosition)
                if (titleItem is TimeLineGroupItem) {
                    // The checkbox is toggled before the listener is called, so the listener
                    // receives the new state together with the position adapterPosition + 1.
                    checkBox.isSelected = !checkBox.isSelected
                    checkDayListener.onGroupCheckChanged(adapterPosition + 1, checkBox.isSelected)
                }
            }
        }
    }

    inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val mediaCount: TextView = view.findViewById(R.id.tv_media_count)
        val searchButton: TextView = view.findViewById(R.id.btn_search)
        init {
            // The tap does nothing when itemListener is null.
            searchButton.setOnClickListener { itemListener?.onAction() }
        }
    }
}
