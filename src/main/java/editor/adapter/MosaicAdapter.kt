/*
 * Shows mosaic or frame thumbnails in a grid-like list. Every row loads through one Glide request
 * builder, prepared once with a placeholder, an error image, a square preview size and the
 * caller's RequestOptions, and clipped to rounded corners. mosaicType picks the image source. Type
 * 1 loads from a URL built from downloadPath and shows a download icon, plus a percentage while
 * downloadState is 1. Types 0 and 2 load a resource id when mosaicId is positive. Otherwise they
 * load the URL when the network is available and localPath when it is not. updateItem copies
 * download progress from another FrameLayout2 into the stored item and rebinds the row. A tap
 * notifies the listener and moves the border highlight itself.
 */
package editor.adapter

import android.content.Context
import android.graphics.Outline
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.database.entity.FrameLayout2
import app.util2.ShopUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions
import com.fenvaro.lib.photos.editor.R

/**
 * imageSource decides whether a request builder exists. onBindViewHolder dereferences that builder
 * with !!, so rows are only bound as expected when options are given.
 */
class MosaicAdapter(var context: Context, var imageSource: RequestOptions?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The frame entries shown, one per row. updateItem changes them in place.
     */
    val items = ArrayList<FrameLayout2>()
    var listener: OnMosaicSelectListener? = null
    val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Index of the row with the visible border. It changes only through setSelectedPosition, which
     * the click handler also calls.
     */
    private var selectedPosition = 0
    var previousPosition = 0
    /**
     * Corner radius in pixels for the thumbnail outline. The init block replaces the starting
     * value of 12 with a dimension resource.
     */
    var cornerRadius = 12
    var requestBuilder: RequestBuilder<Drawable>? = null

    interface OnMosaicSelectListener {
        fun onItemSelected(position: Int)
    }

    init {
        // Side length in pixels of the square that every thumbnail is resized to.
        val size = context.resources.getDimensionPixelOffset(R.dimen.editor_cutout_preview_width)
        cornerRadius = context.resources.getDimensionPixelOffset(R.dimen.editor_dual_exposure_radius)
        // The builder is configured once and reused for every bind. Each row only calls load and
        // into on it.
        requestBuilder = if (imageSource != null) Glide.with(context).asDrawable()
            .error(R.mipmap.icon_photo6)
            .placeholder(R.mipmap.icon_photo6)
            .override(size, size)
            .apply(imageSource!!) else null
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val inflate = inflater.inflate(R.layout.editor_adapter_mosaic, parent, false)
        return MosaicViewHolder(inflate)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val myHolder = holder as MosaicViewHolder
        items?.let {
            val item = it[position]
            val kind = item.mosaicType
            // The URL is built for every item, even when the chosen branch loads another source.
            val url =
                "https://assets.example/photolib/${item.downloadPath}"
            // A mosaicType other than 0, 1 or 2 matches no branch. The image and icon visibility
            // then keep whatever a recycled holder last showed.
            when (kind) {
                1 -> {
                    requestBuilder!!.load(url).into(myHolder.image)
                    myHolder.downloadIcon.visibility = View.VISIBLE
                    if (item.downloadState == 1) {
                        myHolder.progressText.visibility = View.VISIBLE
                        // progress is shown as a whole-number percentage, e.g. 45 becomes "45%".
                        myHolder.progressText.text = item.progress.toString() + "%"
                    } else {
                        myHolder.progressText.visibility = View.GONE
                    }
                }
                0, 2 -> {
                    // A positive mosaicId is passed to load(Int), which Glide treats as a resource
                    // id. No network request is made and no download state is shown.
                    if (item.mosaicId > 0) {
                        requestBuilder!!.load(item.mosaicId)
                            .into(myHolder.image)
                        myHolder.downloadIcon.visibility = View.GONE
                        myHolder.progressText.visibility = View.GONE
                    } else {
                        // Network availability is checked at bind time, so the same row may load
                        // the URL on one bind and localPath on the next.
                        if (ShopUtils.isNetworkAvailable(context)) {
                            requestBuilder!!.load(url)
                                .into(myHolder.image)
                        } else {
                            requestBuilder!!.load(item.localPath)
                                .into(myHolder.image)
                        }
                        myHolder.downloadIcon.visibility = View.GONE
                        myHolder.progressText.visibility = View.GONE
                    }
                }
            }
            // Only the selected row shows its border view.
            if (position == selectedPosition) {
                myHolder.borderView.visibility = View.VISIBLE
            } else {
                myHolder.borderView.visibility = View.GONE
            }
        }

        if (position == selectedPosition) {
            myHolder.borderView.visibility = View.VISIBLE
        } else {
            myHolder.borderView.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int =
        if (items != null && items.size > 0) items.size else 0

    /**
     * A null item, or a position at or past the end of the list, is ignored. Four fields are
     * copied onto the stored entry, so the entry object itself stays the same. Example: an
     * incoming item with progress 60 and downloadState 1 makes that row show "60%".
     */
    fun updateItem(item: FrameLayout2?, position: Int) {
        item?.let {
            if (items != null && position < items.size) {
                items[position].progress = it.progress
                items[position].downloadState = it.downloadState
                items[position].localPath = it.localPath
                items[position].mosaicType = it.mosaicType
                // The view id goes in as a payload. This adapter overrides only the two-argument
                // onBindViewHolder, so the whole row is rebound.
                notifyItemChanged(
                    position,
                    R.id.tv_adapter_mosaic_download_progress
                )
            }
        }
    }

    /**
     * Stores the old index before overwriting it, then rebinds both rows so that the border moves.
     * If the new index matches the old one, that row is rebound twice.
     */
    fun setSelectedPosition(position: Int) {
        previousPosition = selectedPosition
        selectedPosition = position
        notifyItemChanged(selectedPosition)
        notifyItemChanged(previousPosition)
    }

    inner class MosaicViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val image = itemView.findViewById<AppCompatImageView>(R.id.iv_adapter_mosaic_image)
        val progressText = itemView.findViewById<AppCompatTextView>(R.id.tv_adapter_mosaic_download_progress)
        val downloadIcon = itemView.findViewById<AppCompatImageView>(R.id.iv_adapter_mosaic_download)
        val borderView = itemView.findViewById<AppCompatImageView>(R.id.iv_adapter_mosaic_border)
        private val main = itemView.findViewById<RelativeLayout>(R.id.editor_adapter_mosaic_main)

        init {
            itemView.setOnClickListener(this)
            image.run {
                // The outline is computed from the image's current size each time it is requested,
                // so the rounded corners follow layout changes.
                this.setOutlineProvider(object : ViewOutlineProvider() {
                    override fun getOutline(view: View, outline: Outline) {
                        outline.setRoundRect(
                            0,
                            0,
                            image.width,
                            image.height,
                            cornerRadius.toFloat()
                        )
                    }
                })
                // Without clipping, the outline would only shape shadows, and the image would
                // still draw with square corners.
                this.clipToOutline = true
            }
        }

        override fun onClick(v: View?) {
            val position = adapterPosition
            // The listener hears about the new position first. Then setSelectedPosition moves the
            // border, so the owner does not need to update the selection.
            if (position != RecyclerView.NO_POSITION && position != selectedPosition) {
                listener?.onItemSelected(position)
                setSelectedPosition(position)
            }
        }
    }
}
