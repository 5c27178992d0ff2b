/*
 * Binds TimeLocationItem entries to cards that show a cover image, a title and a count, and
 * reports taps back through a PositionListener. The adapter reads the caller's list directly, with
 * no copy of its own. A caller that changes that list must then notify the adapter, as both
 * fragments in this package do.
 */
package app.gallery.time

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.fenvaro.photos.gallery.common.lib.R
import com.fenvaro.photos.gallery.data.bean.TimeLocationItem
import app.gallery.listener.PositionListener

class TimeLocationAdapter(
    private val mInflater: LayoutInflater,
    private val mList: List<TimeLocationItem>,
    private val mClickListener: PositionListener
) :
    RecyclerView.Adapter<TimeLocationAdapter.TimeLocationViewHolder>() {
    override fun onBindViewHolder(holder: TimeLocationViewHolder, position: Int) {
        val bean = mList[position]
        // An item whose count is zero gets no cover load. Its image is cleared instead, so a
        // recycled holder does not keep showing the previous item's picture.
        if (bean.count != INITIAL_VALUE) {
            Glide.with(holder.itemView)
                .load(bean.cover?.queryUri)
                .centerCrop()
                .into(holder.coverIv)
        } else {
            Glide.with(holder.itemView).clear(holder.coverIv)
        }

        holder.titleTv.text = bean.title
        holder.subtitleTv.text = bean.count.toString()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): TimeLocationViewHolder {
        val itemView = mInflater.inflate(R.layout.cgallery_item_time_more, parent, false)
        return TimeLocationViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    companion object {
        private const val INITIAL_VALUE = 0
    }

    /**
     * Inner so that clicks can reach the adapter's listener. Each holder registers itself once, at
     * creation, as the click handler for its whole row. It forwards the tapped view with the
     * current adapter position, which can be RecyclerView.NO_POSITION (-1) while a row is being
     * removed, so listeners must range-check it.
     */
    inner class TimeLocationViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val coverIv: ImageView = itemView.findViewById(R.id.img_cover)
        val titleTv: AppCompatTextView = itemView.findViewById(R.id.tv_title)
        val subtitleTv: AppCompatTextView = itemView.findViewById(R.id.tv_subtitle)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View?) {
            if (view != null) {
                mClickListener.onItemTouch(view, adapterPosition)
            }
        }
    }
}
