package com.fenvaro.photos.gallery.simple.widget.video.frame

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import thumbnail.ThumbnailGlideModule

/**
 * The frame strip under a playing video: the video's frames side by side, each mItemWidth wide
 * (as wide as the strip is high), between two blank ends of half the strip's width, so that the
 * strip's centre line marks the playing point from the first frame to the last. Scrolling the
 * strip by hand seeks the video (the detail screen listens to the scroll).
 */
class VideoThumbnailView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : RecyclerView(context, attrs) {

    /** Told the frame count and the frame width whenever either changes. */
    interface SizeListener {
        fun onSizeChanged(total: Int, itemWidth: Int)
    }

    var mItemWidthChangeListener: SizeListener? = null

    /** Half the strip's width: the width of each blank end. */
    var mHalfScreenWidth = 0
        private set

    /** The width of one frame in px. */
    var mItemWidth = 0
        private set

    private val frames = ArrayList<Thumbnail>()
    private val frameAdapter = FrameAdapter()

    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        adapter = frameAdapter
        itemAnimator = null
        registerGlideLoader(context)
    }

    /**
     * Shows count frames of the video at uri, spread evenly over its durationUs microseconds: frame
     * i is taken at i * durationUs / count.
     */
    fun loadThumbnails(uri: Uri, durationUs: Long, count: Int) {
        frames.clear()
        val height = mItemWidth.coerceAtLeast(1)
        for (i in 0 until count) {
            frames.add(Thumbnail(uri, durationUs * i / count, mItemWidth.coerceAtLeast(1), height))
        }
        frameAdapter.notifyDataSetChanged()
        mItemWidthChangeListener?.onSizeChanged(frames.size, mItemWidth)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mHalfScreenWidth = w / 2
        val itemWidth = h - paddingTop - paddingBottom
        if (itemWidth != mItemWidth) {
            mItemWidth = itemWidth
            // Frames made before the strip had its size are made again at the new size.
            for (i in frames.indices) {
                frames[i] = frames[i].copy(width = itemWidth, height = itemWidth)
            }
            mItemWidthChangeListener?.onSizeChanged(frames.size, mItemWidth)
        }
        post { frameAdapter.notifyDataSetChanged() }
    }

    private inner class FrameAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        // Position 0 and the last position are the blank ends.
        override fun getItemCount(): Int = frames.size + 2

        override fun getItemViewType(position: Int): Int =
            if (position == 0 || position == itemCount - 1) TYPE_END else TYPE_FRAME

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = if (viewType == TYPE_END) View(parent.context) else ImageView(parent.context).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
            }
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val view = holder.itemView
            if (getItemViewType(position) == TYPE_END) {
                view.layoutParams = LayoutParams(mHalfScreenWidth, LayoutParams.MATCH_PARENT)
                return
            }
            view.layoutParams = LayoutParams(mItemWidth, LayoutParams.MATCH_PARENT)
            Glide.with(view).asBitmap().load(frames[position - 1]).into(view as ImageView)
        }
    }

    companion object {
        private const val TYPE_END = 0
        private const val TYPE_FRAME = 1

        private var glideLoaderRegistered = false

        /**
         * The app builds Glide without a generated module, so the frame loader is added to
         * Glide's registry by hand, once.
         */
        @Synchronized
        private fun registerGlideLoader(context: Context) {
            if (glideLoaderRegistered) return
            glideLoaderRegistered = true
            val glide = Glide.get(context)
            ThumbnailGlideModule().registerComponents(context.applicationContext, glide, glide.registry)
        }
    }
}
