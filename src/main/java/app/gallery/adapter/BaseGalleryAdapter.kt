/*
 * Adapts a list of gallery items for a RecyclerView, building view holders for photos, videos and
 * native ads and feeding Glide thumbnail preloads. The list comes from an AsyncListDiffer, except
 * on API 29, where it is a plain list that submitList replaces in place before notifying
 * differListener. onCreateViewHolder asks the optional holderPool first and builds holders itself
 * only as a fallback. The view type picked in getItemViewType drives createHolder, getLayoutResId
 * and wrapViewHolder, so the three must map each type constant the same way.
 */
package app.gallery.adapter

import android.app.Application
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.ListPreloader
import com.bumptech.glide.Priority
import com.bumptech.glide.RequestBuilder
import com.fenvaro.photos.gallery.data.bean.GroupItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.simple.R
import com.fenvaro.promotion.ads.helper.AdsHelper
import app.util.ThemeManager
import java.lang.ref.WeakReference
import app.gallery.model.CountedItem
import app.gallery.model.FileItem
import app.gallery.listener.GalleryAdapterHost
import app.gallery.ui3.ViewHolderPreloader
import task.Job
import app.security.SecurePreferences
import gallery.holder.MediaViewHolder
import gallery.holder.NativeAdViewHolder
import gallery.holder.PhotoViewHolder
import gallery.holder.VideoViewHolder

abstract class BaseGalleryAdapter(
    val layoutInflater: LayoutInflater,
    val differListener: AsyncListDiffer.ListListener<FileItem>,
    val holderListener: GalleryAdapterHost
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ListPreloader.PreloadModelProvider<FileItem>,
    ViewHolderPreloader.ViewHolderFactory {

    var recyclerView: RecyclerView? = null
    /**
     * Pixel size passed to Glide's override() for every preload request built in
     * getPreloadRequestBuilder.
     */
    var overrideSize: Int = 0
    var holderPool: ViewHolderPreloader? = null
    /**
     * Backing list used only on API 29; getCurrentList returns this same instance there, so it is
     * never swapped for a new list.
     */
    val legacyItems = ArrayList<FileItem>()
    /**
     * Native ads to show; binding only ever uses the first entry.
     */
    val nativeAds = ArrayList<Job>()
    var adsEnabled = true
    val differ: AsyncListDiffer<FileItem>
    val thumbnailRequest: RequestBuilder<Drawable>

    init {
        // The adapter itself receives the differ's insert, remove, move and change notifications.
        this.differ = AsyncListDiffer(this, GalleryDiffCallback())
        // On API 29 the items are kept in legacyItems and the differ's listener is not used
        if (Build.VERSION.SDK_INT != 29) {
            differ.addListListener(differListener)
        }
        // Built once here and reused for every preload request, so later changes to the host's
        // builder are not picked up.
        this.thumbnailRequest = holderListener.getRequestBuilder()
    }

    /**
     * Pool first, then the pool's own factory, then this adapter's createHolder; a null from the
     * pool path falls through to the last step.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val pool = holderPool
        if (pool != null) {
            if (pool.enabled) {
                // Cleared before the preload update, so updatePreload runs only on the first
                // creation after enabled is set, and only when the parent is a RecyclerView.
                pool.enabled = false
                if (parent is RecyclerView) {
                    pool.updatePreload(parent)
                }
            }
            var holder: RecyclerView.ViewHolder? = pool.acquire(viewType)
            if (holder == null) {
                holder = pool.viewHolderFactory.createHolder(parent, viewType)
            }
            if (holder != null) {
                return holder
            }
        }
        return createHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Positions outside the current list bind nothing.
        val item = getItem(position) ?: return
        when {
            holder is MediaViewHolder && item is MediaItem -> holder.bind(item)
            // An ad row with no ad in nativeAds keeps whatever its holder showed before.
            holder is NativeAdViewHolder && item is CountedItem -> {
                val ad = if (nativeAds.isNotEmpty()) nativeAds[0] else null
                if (ad != null) {
                    val context = holder.itemView.context
                    val currentTheme = ThemeManager.instance
                    // ThemeManager is created lazily on the first ad bind, with its theme mode
                    // read from "key_theme" (-1 when unset); later binds only point it at the
                    // current context.
                    if (currentTheme == null) {
                        val themeMgr = ThemeManager()
                        themeMgr.preferences = SecurePreferences.getInstance(context)
                        themeMgr.themeMode = themeMgr.preferences.defaultPrefs.getInt("key_theme", -1)
                        themeMgr.contextRef = WeakReference(context)
                        ThemeManager.instance = themeMgr
                    } else {
                        currentTheme.contextRef = WeakReference(context)
                    }
                    // Non-null here, because the branch above has just set the instance when it
                    // was missing.
                    val isDark = ThemeManager.instance!!.isDarkTheme()
                    val textColor = if (isDark) Color.WHITE else Color.BLACK
                    holder.headlineText.setTextColor(textColor)
                    holder.callToActionButton.setTextColor(textColor)
                    // Body text uses the same colour as the headline, but at about half opacity.
                    holder.bodyText.setTextColor(Color.parseColor(if (isDark) "#7FFFFFFF" else "#7F000000"))

                    // -2 is ViewGroup.LayoutParams.WRAP_CONTENT; together with alpha 1 these lines
                    // make the ad row fully visible and sized to its content.
                    holder.nativeView.layoutParams?.height = -2
                    holder.nativeView.alpha = 1.0f
                    holder.layout.layoutParams?.height = -2
                    holder.layout.alpha = 1.0f

                    // The ad is shown only when the context's application is an Application and the
                    // helper has at least one native ad source.
                    val app = holder.nativeView.context.applicationContext as? Application
                    if (app != null) {
                        val adHelper = AdsHelper.getInstance(app)
                        val nativeAdView: ViewGroup = holder.nativeView
                        if (adHelper.adSources.isNotEmpty()) {
                            adHelper.showNativeAd(adHelper.adSources.listIterator(), ad, nativeAdView)
                        }
                    }
                }
            }
        }
    }

    /**
     * Final, so the count always matches the list that getItem reads, on every API level.
     */
    final override fun getItemCount(): Int = getCurrentList().size

    override fun getItemViewType(position: Int): Int {
        // Example: an ImageItem gets 7 while holderListener.isEmpty() is true and 6 otherwise.
        // Unmatched items, or out-of-range positions, get 0, which createHolder turns into a blank
        // view holder.
        return when (getItem(position)) {
            is ImageItem -> if (holderListener.isEmpty()) IT_TYPE_IMAGE_MICRO else IT_TYPE_IMAGE
            is VideoItem -> if (holderListener.isEmpty()) ITEM_TYPE_VIDEO_MICRO else ITEM_TYPE_VIDEO
            is CountedItem -> ITEM_TYPE_NATIVE
            else -> 0
        }
    }

    fun getItem(position: Int): FileItem? {
        // Bounds check: -1 or a position equal to the list size returns null instead of throwing.
        return if (position in 0 until getCurrentList().size) {
            getCurrentList()[position]
        } else null
    }

    fun getCurrentList(): List<FileItem> {
        return if (Build.VERSION.SDK_INT == 29) {
            legacyItems
        } else {
            differ.currentList
        }
    }

    fun submitList(items: List<FileItem>?) {
        if (Build.VERSION.SDK_INT == 29) {
            // Copied before clearing because getCurrentList returns legacyItems itself, so without
            // the copy the listener would receive the new contents as the old list.
            val oldItems = ArrayList(getCurrentList())
            legacyItems.clear()
            if (items != null) {
                legacyItems.addAll(items)
            }
            notifyDataSetChanged()
            // A null submission clears the list and is reported to the listener as an empty list.
            differListener.onCurrentListChanged(oldItems, items ?: emptyList())
        } else {
            // The diff runs off the main thread; the current list and the differListener update
            // only when it finishes, so getCurrentList may still return the old items right after
            // this call.
            differ.submitList(items) {}
        }
    }

    /**
     * Linear scan that matches by mediaId, not equality, and returns the first match, or -1 when
     * there is none.
     */
    fun indexOfMediaItem(mediaItem: MediaItem): Int {
        for (i in 0 until getCurrentList().size) {
            val item = getCurrentList()[i]
            if (item is MediaItem && mediaItem.mediaId == item.mediaId) return i
        }
        return -1
    }

    fun refreshAll() {
        // With an empty list the range is 0 long and nothing rebinds.
        notifyItemRangeChanged(0, itemCount)
    }

    fun createImageViewHolder(itemView: View): MediaViewHolder {
        return PhotoViewHolder(itemView, holderListener)
    }

    fun createVideoViewHolder(itemView: View): MediaViewHolder {
        return VideoViewHolder(itemView, holderListener)
    }

    /**
     * Only one RecyclerView is tracked; detaching from any RecyclerView clears the reference.
     */
    final override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    final override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = null
    }

    final override fun getItemId(position: Int): Long {
        // MediaItem ids come from the widened mediaId and GroupItem ids from groupId; every other
        // item reports NO_ID.
        return when (val item = getItem(position)) {
            is MediaItem -> item.mediaId.toLong()
            is GroupItem -> item.groupId
            else -> RecyclerView.NO_ID
        }
    }

    // ViewHolderFactory interface
    final override fun createHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        // Views are inflated with attachToRoot false, as RecyclerView adds them itself; the
        // small-icon types reuse the photo and video holder classes with different layouts.
        return when (type) {
            ITEM_TYPE_NATIVE -> {
                val view = layoutInflater.inflate(R.layout.holder_native_item, parent, false)
                NativeAdViewHolder(view)
            }
            ITEM_TYPE_VIDEO -> {
                val view = layoutInflater.inflate(R.layout.holder_media_item_video, parent, false)
                createVideoViewHolder(view)
            }
            IT_TYPE_IMAGE -> {
                val view = layoutInflater.inflate(R.layout.holder_media_item_image, parent, false)
                createImageViewHolder(view)
            }
            IT_TYPE_IMAGE_MICRO -> {
                val view = layoutInflater.inflate(R.layout.holder_media_item_image_with_small_icon, parent, false)
                createImageViewHolder(view)
            }
            ITEM_TYPE_VIDEO_MICRO -> {
                val view = layoutInflater.inflate(R.layout.holder_media_item_video_with_small_icon, parent, false)
                createVideoViewHolder(view)
            }
            else -> object : RecyclerView.ViewHolder(View(parent.context)) {}
        }
    }

    /**
     * -1 marks a type that has no layout, matching createHolder's blank-holder fallback.
     */
    final override fun getLayoutResId(type: Int): Int {
        return when (type) {
            IT_TYPE_IMAGE -> R.layout.holder_media_item_image
            IT_TYPE_IMAGE_MICRO -> R.layout.holder_media_item_image_with_small_icon
            ITEM_TYPE_VIDEO -> R.layout.holder_media_item_video
            ITEM_TYPE_VIDEO_MICRO -> R.layout.holder_media_item_video_with_small_icon
            ITEM_TYPE_NATIVE -> R.layout.holder_native_item
            else -> -1
        }
    }

    /**
     * Same type-to-holder mapping as createHolder, but for an already inflated view; null for
     * unknown types.
     */
    final override fun wrapViewHolder(view: View, type: Int): RecyclerView.ViewHolder? {
        return when (type) {
            IT_TYPE_IMAGE -> PhotoViewHolder(view, holderListener)
            IT_TYPE_IMAGE_MICRO -> PhotoViewHolder(view, holderListener)
            ITEM_TYPE_VIDEO -> VideoViewHolder(view, holderListener)
            ITEM_TYPE_VIDEO_MICRO -> VideoViewHolder(view, holderListener)
            ITEM_TYPE_NATIVE -> NativeAdViewHolder(view)
            else -> null
        }
    }

    final override fun getItemType(position: Int): Int {
        return getItemViewType(position)
    }

    /**
     * Exactly one item per position, or an empty list when the position is out of range, so Glide
     * skips it.
     */
    final override fun getPreloadItems(position: Int): MutableList<FileItem> {
        val list = ArrayList<FileItem>()
        getItem(position)?.let { list.add(it) }
        return list
    }

    final override fun getPreloadRequestBuilder(item: FileItem): RequestBuilder<*>? {
        // Only media items get a request; null makes Glide skip ad rows and other item types.
        return if (item is MediaItem) {
            thumbnailRequest
                .load(item.queryUri)
                .priority(Priority.NORMAL)
                .override(overrideSize)
        } else null
    }

    /**
     * Distinct values that must differ from 0, because getItemViewType returns 0 for unmatched
     * items.
     */
    companion object {
        const val IT_TYPE_IMAGE = 6
        const val IT_TYPE_IMAGE_MICRO = 7
        const val ITEM_TYPE_VIDEO = 5
        const val ITEM_TYPE_VIDEO_MICRO = 8
        const val ITEM_TYPE_NATIVE = 4
    }
}
