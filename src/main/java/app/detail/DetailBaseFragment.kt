/*
 * A media detail screen that pages through a list of media items, with a fullscreen toggle,
 * drag-to-dismiss, a shared-element entry and a banner ad. Subclasses plug into it through open
 * and abstract hooks. onAttach rates the device once from memory and CPU speed, and onCreate reads
 * the starting item, any saved position and postpones the activity's enter transition.
 * onViewCreated builds the pager adapter around the shared items list, the callbacks object and
 * the dismissListener, then starts observing the data holders. Each page selection or data change
 * updates currentIndex and lastItem, then calls loadCurrentMedia and onMediaChanged.
 */
package app.detail

import android.animation.ObjectAnimator
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.transition.Transition
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.app.ActivityCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.simple.R
import com.fenvaro.photos.gallery.simple.ui.detail.SelectDetailFragment
import com.fenvaro.photos.gallery.simple.widget.DismissFrameLayout
import com.fenvaro.promotion.ads.helper.AdsHelper
import app.gallery.listener.GalleryActionHandler
import app.gallery.listener.TransitionEndListener
import performance.DevicePerformance
import gallery.repository.GalleryLiveDataHolder
import transition.SharedElementTransition
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileReader
import java.io.IOException
import kotlin.math.abs

/**
 * Pages receive the callbacks and dismissListener objects through the adapter, and each of their
 * methods forwards to one of the open hooks below.
 */
abstract class DetailBaseFragment : Fragment() {

    /**
     * Root inflated in onCreateView; the drag listener tints its background as the content is
     * dragged away.
     */
    protected lateinit var mainView: View
    lateinit var viewPager: ViewPager2
    lateinit var pagerAdapter: DetailPagerAdapter
    lateinit var bannerAdLayout: FrameLayout

    /**
     * The same list instance is handed to the adapter, so observeData refills it in place with
     * clear and addAll rather than replacing it.
     */
    val items = arrayListOf<MediaItem>()
    private var audioManager: AudioManager? = null

    /**
     * countLiveData can set this outside items.indices; getCurrentItem2 then returns null and
     * getCurrentPage finds no page.
     */
    var currentIndex = 0
    protected var fullscreen = false
    private var dragging = false
    /**
     * True when recreated from a saved state; onMediaLoaded then skips starting the postponed
     * transition and shows the bars directly.
     */
    private var restored = false
    /**
     * Stays 1 until onAttach copies DevicePerformance.level; pages read it through
     * callbacks.getPerformanceLevel.
     */
    private var performanceLevel = 1

    protected var initialItem: MediaItem? = null
    protected var lastItem: MediaItem? = null

    /**
     * Runs the 100 ms retries of loadCurrentMedia; onDestroyView removes every pending message.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Both shared-element transitions are set on the fragment when it is constructed, with overlap
     * allowed on enter and return.
     */
    init {
        sharedElementEnterTransition = SharedElementTransition()
        sharedElementReturnTransition = SharedElementTransition()
        allowEnterTransitionOverlap = true
        allowReturnTransitionOverlap = true
    }

    // === Configurable behaviors (Template Method 提供预留钩子) ===
    open fun useSharedElement(): Boolean = true
    open fun isSwipeLocked(): Boolean = false
    open fun isDismissEnabled(): Boolean = false
    open fun getDragAlpha(): Float = 0f
    abstract fun canDismissOnDrag(): Boolean
    open fun onFullscreenEntered() {}
    abstract fun setupContentViews(rootView: View)
    open fun onSizeChanged(currentWidth: Int, currentHeight: Int) {}
    open fun onPlaybackResumed() {}
    open fun onPlaybackPaused() {}
    open fun onTapHandled() {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Kept for the audio focus requested when a video starts and abandoned when it completes
        // or stops.
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Classify the device once by total memory and maximum CPU frequency
        if (!DevicePerformance.initialized) {
            // Every branch of the rating at the end overwrites this.
            DevicePerformance.level = -1
            val memoryInfo = ActivityManager.MemoryInfo()
            (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(memoryInfo)
            // Total memory is divided by 1024*1024 to get MB; for example, 3500 MB falls in memory
            // class 2.
            val totalMemMb = memoryInfo.totalMem / 1048576L
            val memoryClass = when {
                totalMemMb <= 2000L -> 0
                totalMemMb <= 3000L -> 1
                totalMemMb <= 4000L -> 2
                totalMemMb <= 6000L -> 3
                else -> 4
            }

            // The CPU name is read here but not used
            var cpuName: String? = null
            try {
                // Only the last line of the file is kept. When it contains Hardware, the text
                // after the first colon-and-whitespace separator becomes the name.
                val reader = BufferedReader(FileReader("/proc/cpuinfo"))
                var lastLine = ""
                try {
                    while (true) {
                        lastLine = reader.readLine() ?: break
                    }
                } finally {
                    reader.close()
                }
                if (lastLine.contains("Hardware")) {
                    cpuName = lastLine.split(Regex(":\\s+"), 2)[1]
                }
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            if (cpuName == null) {
                cpuName = Build.HARDWARE
            }

            // Asks the possible file first, then the present file, then counts the directory
            // entries accepted by CPU_FILTER; a SecurityException or NullPointerException gives
            // -1.
            fun cpuCoreCount(): Int = try {
                var count = DevicePerformance.readCoreCount("/sys/devices/system/cpu/possible")
                if (count == -1) {
                    count = DevicePerformance.readCoreCount("/sys/devices/system/cpu/present")
                }
                if (count == -1) {
                    count = File("/sys/devices/system/cpu/").listFiles(DevicePerformance.CPU_FILTER).size
                }
                count
            } catch (e: SecurityException) {
                -1
            } catch (e: NullPointerException) {
                -1
            }

            var maxFreqKhz = -1
            var cpuFreqKhz = 0
            try {
                var core = 0
                while (core < cpuCoreCount()) {
                    // Each core's maximum frequency in kHz is read from its cpufreq file, and the
                    // largest value across cores is kept.
                    val file = File("/sys/devices/system/cpu/cpu$core/cpufreq/cpuinfo_max_freq")
                    if (file.exists() && file.canRead()) {
                        val buffer = ByteArray(128)
                        val stream = FileInputStream(file)
                        try {
                            stream.read(buffer)
                            var end = 0
                            while (Character.isDigit(buffer[end].toInt()) && end < buffer.size) {
                                end++
                            }
                            val freq = Integer.parseInt(String(buffer, 0, end))
                            if (freq > maxFreqKhz) {
                                maxFreqKhz = freq
                            }
                        } catch (e: NumberFormatException) {
                            // unreadable value, the core is skipped
                        } finally {
                            stream.close()
                        }
                    }
                    core++
                }
                // When no core file could be read, the MHz value from /proc/cpuinfo is converted
                // to kHz by multiplying by 1000.
                if (maxFreqKhz == -1) {
                    val stream = FileInputStream("/proc/cpuinfo")
                    try {
                        val freq = DevicePerformance.readCpuMhz(stream) * 1000
                        if (freq > maxFreqKhz) {
                            maxFreqKhz = freq
                        }
                    } finally {
                        stream.close()
                    }
                }
                cpuFreqKhz = maxFreqKhz
            } catch (e: IOException) {
                // frequency stays unknown
            }

            // For example, 2200000 kHz gives 2200 MHz, which is CPU class 2. If reading failed,
            // cpuFreqKhz stays 0, giving class 0.
            val cpuMhz = cpuFreqKhz / 1000
            val cpuClass = when {
                cpuMhz <= 1600 -> 0
                cpuMhz <= 2000 -> 1
                cpuMhz <= 2500 -> 2
                else -> 3
            }
            // Memory class 0 or 1, or CPU class 0, gives level 0. Memory class 2 gives level 1.
            // Higher memory classes give 2 only with CPU class 2 or 3: 8000 MB at 2800 MHz rates
            // 2, 5000 MB at 1800 MHz rates 1.
            if (memoryClass != 0 && memoryClass != 1 && cpuClass != 0) {
                if (memoryClass == 2 && cpuClass >= 1) {
                    DevicePerformance.level = 1
                } else if (memoryClass > 2) {
                    DevicePerformance.level = if (cpuClass > 1) 2 else 1
                }
            } else {
                DevicePerformance.level = 0
            }
        }
        // Set outside the check, so later attachments reuse the stored level without measuring
        // again.
        DevicePerformance.initialized = true
        performanceLevel = DevicePerformance.level
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // onMediaLoaded compares the mediaId of each loaded item with this to decide when to
            // release the postponed transition.
            initialItem = it.getParcelable("args-items")
        }

        activity?.apply {
            // The activity's entry waits until callbacks.onMediaLoaded reports the initial item
            // and calls supportStartPostponedEnterTransition.
            ActivityCompat.postponeEnterTransition(this)
            // Once the window's shared element has arrived, a resumed image page is told it is
            // shown and the toolbar fades in.
            window.sharedElementEnterTransition?.addListener(object : TransitionEndListener() {
                override fun onTransitionEnd(transition: Transition) {
                    getCurrentPage()?.let {
                        if (it.mediaItem is ImageItem) {
                            it.onImageShown()
                        }
                    }
                    restoreSystemBars()
                }
            })
        }

        restored = savedInstanceState != null
        if (savedInstanceState != null) {
            // Keys carry the runtime class's simple name as a prefix, the same prefix
            // onSaveInstanceState writes.
            val keyPre = javaClass.simpleName
            currentIndex = savedInstanceState.getInt(keyPre + "key-detail-index")
            lastItem = savedInstanceState.getParcelable(keyPre + "key-detail-item")
        }
    }

    open fun getLayoutId(): Int = R.layout.fragment_detail_base

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The layout comes from getLayoutId, so a subclass may swap it, but it must still contain
        // detail_pager.
        mainView = inflater.inflate(getLayoutId(), container, false)
        viewPager = mainView.findViewById(R.id.detail_pager)
        return mainView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // viewPager assigned in onCreateView
        bannerAdLayout = view.findViewById(R.id.detail_banner_ad_layout)
        (view.context.applicationContext as? Application)?.also {
            AdsHelper.getInstance(it).showBannerAd(view.context, bannerAdLayout)
        }
        // The banner is hidden in landscape; applyFullscreenState and the drag listener keep this
        // rule.
        bannerAdLayout.isVisible = !view.context.isLandscape
        // callbacks and dismissListener are property initializers, so they already exist when the
        // adapter is built here.
        pagerAdapter =
            DetailPagerAdapter(childFragmentManager, viewLifecycleOwner.lifecycle, items, callbacks, dismissListener)
        viewPager.adapter = pagerAdapter
        // Keeps one page on each side alive, so neighbours are ready when swiping.
        viewPager.offscreenPageLimit = 1
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // currentIndex and lastItem are set first, because loadCurrentMedia and onMediaChanged
            // both read the current position.
            override fun onPageSelected(position: Int) {
                currentIndex = position
                lastItem = getCurrentItem2()
                loadCurrentMedia()
                onMediaChanged(lastItem)
            }
        })

        // Subclass views are set up after the adapter exists and before the data observers are
        // registered.
        setupContentViews(view)

        observeData()

        // With a shared element, toolbar and extra banner start transparent and restoreSystemBars
        // fades them in after the entry.
        if (useSharedElement()) {
            getToolbarContainer().alpha = 0f
            getExtraBannerContainer()?.alpha = 0f
            activity?.window?.statusBarColor = Color.TRANSPARENT
            activity?.let {
                ActivityCompat.setEnterSharedElementCallback(it, DetailSharedElementCallback(this))
            }
        } else {
            getToolbarContainer().alpha = 1f
            getExtraBannerContainer()?.alpha = 1f
        }
    }

    abstract fun getToolbarContainer(): ViewGroup

    open fun getExtraBannerContainer(): ViewGroup? = null

    abstract fun onMediaChanged(mediaItem: MediaItem?)

    override fun onDestroyView() {
        super.onDestroyView()
        handler.removeCallbacksAndMessages(null)

        (context?.applicationContext as? Application)?.also {
            AdsHelper.getInstance(it).destroyBannerAd(bannerAdLayout)
        }
    }

    open fun onPlaybackStopped() {}

    open fun onPlaybackCompleted() {}

    open fun applyFullscreenState(isFullscreen: Boolean) {
        // Fullscreen uses black; otherwise the theme's detailWindowBg color, or magenta when the
        // attribute is missing.
        val color = if (isFullscreen) Color.BLACK else viewPager.context.themeColor(R.attr.detailWindowBg)
        view?.setBackgroundColor(color)
        viewPager.setBackgroundColor(color)
        bannerAdLayout.isVisible = !isFullscreen
        getExtraBannerContainer()?.isVisible = !isFullscreen
        getToolbarContainer().isVisible = !isFullscreen
        // Checked after the fullscreen rule so that landscape always hides the banner, whatever
        // the fullscreen state.
        if (bannerAdLayout.context.isLandscape) {
            bannerAdLayout.isVisible = false
        }
    }

    /**
     * Only fades when a shared element is used, since otherwise onViewCreated already left both
     * containers opaque.
     */
    fun restoreSystemBars() {
        if (useSharedElement()) {
            getToolbarContainer().fadeIn()
            getExtraBannerContainer()?.fadeIn()
        }
    }

    /**
     * Handed to each page through the adapter. Page swiping is blocked while dragging, and the
     * look is restored on cancel or the activity finished on dismiss.
     */
    val dismissListener = object : DismissFrameLayout.DragListener {

        override fun onDrag(ratio: Float) {
            dragging = true
            viewPager.isUserInputEnabled = false
            // The background fades as the drag grows; a ratio of -0.4 gives 255 - 102 = 153, and
            // only the magnitude counts.
            val bgAlpha = 255 - (255 * Math.abs(ratio)).toInt()
            val color = if (fullscreen) Color.BLACK else viewPager.context.themeColor(R.attr.systemBarBg)
            mainView.setBackgroundColor(Color.argb(bgAlpha, Color.red(color), Color.green(color), Color.blue(color)))
            viewPager.setBackgroundColor(Color.TRANSPARENT)
            bannerAdLayout.isVisible = false
            // When drag-dismiss is allowed, the subclass hides its overlays as soon as the drag
            // begins to move.
            if (canDismissOnDrag()) {
                onFullscreenEntered()
            }
        }

        // Undoes onDrag: re-enables swiping and restores both backgrounds and the banner, using
        // the same fullscreen and landscape rules as applyFullscreenState.
        override fun onCancel() {
            dragging = false
            viewPager.isUserInputEnabled = true
            val statusBarColor = if (fullscreen) Color.BLACK else viewPager.context.themeColor(R.attr.systemBarBg)
            mainView.setBackgroundColor(statusBarColor)
            val windowBgColor = if (fullscreen) Color.BLACK else viewPager.context.themeColor(R.attr.detailWindowBg)
            viewPager.setBackgroundColor(windowBgColor)
            bannerAdLayout.isVisible = !(bannerAdLayout.context.isLandscape || fullscreen)
            if (canDismissOnDrag()) {
                onDetailShown()
            }
            onDragFinished()
        }

        // finishAfterTransition lets the return shared-element transition run instead of closing
        // at once.
        override fun onDismiss() {
            dragging = false
            activity?.finishAfterTransition()
        }

        override fun onDragStarted() {
            onDragStart()
        }

        override fun canDragDismiss(): Boolean {
            return canDismissOnDrag()
        }

        override fun dragAlpha(): Float {
            return getDragAlpha()
        }

        override fun dismissEnabled(): Boolean {
            return isDismissEnabled()
        }

        override fun dragLocked(): Boolean {
            return isDragLocked()
        }

        override fun onDragProgressChanged(ratio: Float) {
            onDragProgress(ratio)
        }
    }

    open fun onDetailShown() {}

    open fun onPlaybackProgress(currentMs: Long, durationMs: Long) {}

    open fun onDragStart() {}

    /** The drag was let go and the content slides back; the counterpart of onDragStart. */
    open fun onDragFinished() {}

    open fun onDragProgress(ratio: Float) {}

    open fun isDragLocked(): Boolean {
        return false
    }

    /**
     * Handed to each page through the adapter. Every query and event is forwarded to a hook of
     * this fragment, and video start and stop also handle audio focus.
     */
    val callbacks = object : GalleryActionHandler {
        override fun onVideoPaused() {
            onPlaybackPaused()
        }

        override fun interceptsTap(): Boolean {
            return isSwipeLocked()
        }

        // When interceptsTap is true, the tap goes to onTapHandled and fullscreen is left
        // unchanged.
        override fun onViewTap() {
            if (interceptsTap()) {
                onTapHandled()
                return
            }
            toggleFullscreen()
        }

        // Only the initial item matters. On a fresh start with shared elements the postponed
        // transition is released; otherwise the bars are shown and an image page is marked shown
        // here.
        override fun onMediaLoaded(mediaItem: MediaItem) {
            if (mediaItem.mediaId == initialItem?.mediaId) {
                if (useSharedElement() && !restored) {
                    activity?.supportStartPostponedEnterTransition()
                } else {
                    restoreSystemBars()
                    getCurrentPage()?.takeIf {
                        it.mediaItem is ImageItem
                    }?.onImageShown()
                }
            }
        }

        override fun isFullscreen(): Boolean {
            return fullscreen
        }

        override fun getPerformanceLevel(): Int {
            return performanceLevel
        }

        override fun onContentSizeChanged(currentWidth: Int, currentHeight: Int) {
            onSizeChanged(currentWidth, currentHeight)
        }

        override fun onVideoStarted() {
            onPlaybackResumed()
            // Focus is requested without a listener, so other focus changes are not reported back.
            audioManager?.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
        }

        override fun onVideoCompleted() {
            onPlaybackCompleted()
            audioManager?.abandonAudioFocus(null)
        }

        override fun onVideoProgress(currentMs: Long, durationMs: Long) {
            onPlaybackProgress(currentMs, durationMs)
        }

        override fun onVideoStopped() {
            // Stopping a video while in fullscreen taps once to leave it, unless taps are
            // intercepted.
            if (isFullscreen() && !interceptsTap()) {
                onViewTap()
            }
            onPlaybackStopped()
            audioManager?.abandonAudioFocus(null)
        }

        override fun isSelectMode(): Boolean {
            // Select mode is decided purely by the runtime type of this fragment.
            return this@DetailBaseFragment is SelectDetailFragment
        }

    }

    /** Enters or leaves fullscreen: the system bars' flags and the screen's views follow. */
    fun toggleFullscreen() {
        // The flag flips before the system UI flags and views are updated, so both read the new
        // state.
        fullscreen = !fullscreen
        val isFullscreen = fullscreen
        activity?.window?.decorView?.apply {
            systemUiVisibility = if (isFullscreen) {
                (systemUiVisibility or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_IMMERSIVE)
            } else {
                (systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN.inv()
                        and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION.inv()
                        and View.SYSTEM_UI_FLAG_IMMERSIVE.inv())
            }
        }
        applyFullscreenState(isFullscreen)
    }

    fun getCurrentItem2(): MediaItem? {
        // Bounds-checked, so an empty list or a stale index gives null instead of throwing.
        return if (currentIndex in items.indices) items[currentIndex] else null
    }

    fun getCurrentPage(): DetailPageFragment? {
        // Null while detached or being removed, since childFragmentManager cannot be used then.
        if (!isAdded || isRemoving) {
            return null
        }
        // The page is looked up by the tag "f" plus the adapter's item id for currentIndex, and
        // returned only if it is resumed and not being removed.
        val tag = "f" + pagerAdapter.getItemId(currentIndex)
        return (childFragmentManager.findFragmentByTag(tag) as? DetailPageFragment)
            ?.takeIf { !it.isRemoving && it.isResumed }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Sets the ads helper's adsFlag on every activity result, whatever the request or result
        // code.
        activity?.run { AdsHelper.getInstance(application).adsFlag = true }
    }

    /**
     * Two observers, both bound to the view lifecycle: one replaces the list, the other jumps to a
     * requested index.
     */
    open fun observeData() {
        GalleryLiveDataHolder.favoriteDataLiveData.observe(viewLifecycleOwner) {
            // A null or empty list finishes the activity, since there is nothing left to show.
            if (it.isNullOrEmpty()) {
                activity?.finish()
            } else {
                // Captured before the list is replaced, so the comparison below can tell whether
                // the shown item changed.
                val current = getCurrentItem2()

                items.clear()
                items.addAll(it)
                pagerAdapter.onItemsChanged()

                val oldCurrentIndex = currentIndex
                lastItem?.let { lastItem ->
                    val i = it.binarySearch(lastItem, MediaItem.COMPARATOR)
                    if (i >= 0 && i != currentIndex) {
                        currentIndex = i
                        viewPager.setCurrentItem(currentIndex, false)
                    }
                }
                // diff is 0 when lastItem is null, not found, or still at the same index; only
                // then is a full refresh done here.
                val diff = abs(oldCurrentIndex - currentIndex)
                if (diff == 0) {
                    pagerAdapter.notifyDataSetChanged()

                    val newCurrent = getCurrentItem2()
                    // The shown media is reloaded when the item now at this index differs in id,
                    // size, timestamp, dimensions, file size, mime type or favorite flag. A path
                    // change counts only when the new path is non-null and differs.
                    if (current != null && (newCurrent == null || newCurrent.mediaId != current.mediaId || newCurrent.path2?.takeIf { next ->
                            next != current.path2
                        } != null || newCurrent.timestamp != current.timestamp || newCurrent.width != current.width || newCurrent.height != current.height || newCurrent.size != current.size || newCurrent.mimeType2 != current.mimeType2 || newCurrent.isFavorite != current.isFavorite)) {
                        lastItem = getCurrentItem2()
                        loadCurrentMedia()
                        onMediaChanged(lastItem)
                    } else {
                        // With nothing changed, only the pager position is brought back in line
                        // with currentIndex.
                        if (viewPager.currentItem != currentIndex) {
                            viewPager.setCurrentItem(currentIndex, false)
                        }
                    }
                }
            }
        }
        GalleryLiveDataHolder.countLiveData.observe(viewLifecycleOwner) {
            // Stored even when out of range; the pager moves only for a valid index in a non-empty
            // list.
            currentIndex = it
            if (items.isNotEmpty() && currentIndex in items.indices) {
                viewPager.setCurrentItem(currentIndex, false)
            }
        }
    }

    fun loadCurrentMedia() {
        // Needs a resumed page at currentIndex. When none is found, the call retries every 100 ms
        // on the handler until one appears or the view is destroyed.
        getCurrentPage()?.also {
            when (val mediaItem = it.mediaItem) {
                is VideoItem -> {
                    // The page's video flags are reset and set before opening, and nothing is
                    // opened when the item has no queryUri.
                    it.videoEnded = false
                    mediaItem.queryUri?.let { uri ->
                        it.videoStarted = true
                        it.imageView.isVisible = true
                        it.videoView?.apply {
                            // The select mode comes from the page's own actionHandler and counts
                            // as true only when it returns true.
                            val isSelectMode = it.actionHandler?.isSelectMode() == true
                            videoUri = uri
                            selectMode = isSelectMode
                            openVideo()
                        }
                    }
                }

                is ImageItem -> {
                    // An image reports its drawable's intrinsic size as the content size; with no
                    // drawable yet, no size is sent.
                    it.onImageShown()
                    val drawable = it.imageView.drawable
                    if (null != drawable) {
                        it.actionHandler?.onContentSizeChanged(
                            drawable.intrinsicWidth,
                            drawable.intrinsicHeight
                        )
                    }
                }
            }
        } ?: handler.postDelayed({ loadCurrentMedia() }, 100)
    }

    /**
     * The index is always saved, but the item only while currentIndex is valid, so lastItem may
     * come back null.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val keyPre = javaClass.simpleName
        outState.putInt(keyPre + "key-detail-index", currentIndex)
        getCurrentItem2()?.let { item ->
            outState.putParcelable(keyPre + "key-detail-item", item)
        }
    }
}

// Reads a color attribute of the theme, magenta when it is missing
private fun Context.themeColor(attrId: Int): Int {
    val array = obtainStyledAttributes(intArrayOf(attrId))
    val color = array.getColor(0, Color.MAGENTA)
    // The typed array is recycled right after the single read and must not be used again.
    array.recycle()
    return color
}

// As app.ui.gallery.isLandscape and fadeIn, whose files stay out of the build (they call the editor
// and share launchers)
private val Context.isLandscape: Boolean
    get() = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

// Fades the view in from transparent over 300 ms
private fun View.fadeIn() = ObjectAnimator.ofFloat(this, View.ALPHA, 0f, 1f).setDuration(300L).start()
