package app.gallery.media

import android.animation.ValueAnimator
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.core.app.SharedElementCallback
import androidx.core.content.ContextCompat
import androidx.core.util.Pair
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import app.gallery.adapter.BaseGalleryAdapter
import app.gallery.adapter.GallerySpanSizeLookup
import app.gallery.ads.NativeAdsLoadCallback
import app.gallery.ads.NativeAdsManager
import gallery.repository.GalleryLiveDataHolder
import home.events.ActivityReenterEvent
import app.gallery.event.EditorGo2HomeEvent
import home.events.HomeActivityResultEvent
import home.events.MediaItemPositionEvent
import home.events.MemoryUpdatedEvent
import home.events.PathFlagEvent
import home.events.SelectModeEvent
import home.events.SelectSizeChangeEvent
import home.events.SharedElementRefreshEvent
import app.pinyin.SpanLayout
import app.gallery.listener.GalleryAdapterHost
import app.gallery.model.FileItem
import app.gallery.select.DragSelectCallback
import app.gallery.select.DragSelectTouchListener
import app.gallery.ui3.ViewHolderPreloader
import simple.viewmodel.SelectViewModel
import app.ui.gallery.disableChangeAnimations
import promotion.ConnectivityChecker
import app.util.Timestamps
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader
import com.bumptech.glide.util.FixedPreloadSizeProvider
import com.fenvaro.photos.gallery.common.lib.ui.picker.AlbumPickerFragment2
import com.fenvaro.photos.gallery.data.bean.GroupItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.R
import com.fenvaro.photos.gallery.simple.ui.detail.SelectDetailActivity
import com.fenvaro.photos.gallery.simple.ui.media.MediaLayoutManager
import com.fenvaro.photos.gallery.simple.widget.FastScrollBar
import com.fenvaro.photos.gallery.simple.widget.ScaleRecyclerView
import com.fenvaro.promotion.ads.helper.AdsHelper
import java.util.ArrayList
import java.util.Objects
import kotlin.jvm.internal.Ref
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseMediaFragment : Fragment() {

    var isDetailOpened = false
    var spanCount: Int = 0
    var isFullScreen = false
    var isFullRow: Boolean = false
    var placeholderDrawable: Drawable? = null
    var viewInflater: LayoutInflater? = null
    var gridSize: Int = 0
    var isBackTopShowing: Boolean = false
    var mediaListener: OnMediaFragmentListener? = null
    lateinit var adapter: BaseGalleryAdapter
    lateinit var requestBuilder: RequestBuilder<Drawable>
    lateinit var preloader: RecyclerViewPreloader<FileItem>
    lateinit var gridItemDecoration: GridItemDecoration
    var layoutManager: MediaLayoutManager? = null
    var recyclerView: ScaleRecyclerView? = null
    lateinit var noPhotosLayout: RelativeLayout
    lateinit var selectTouchListener: DragSelectTouchListener
    var clickedPosition: Int = 0
    lateinit var scrollBarLayout: FastScrollBar
    var scrollFactor: Float = 0.0f
    var columnIndex: Int = 0
    var rowIndex: Int = 0
    var isLoading: Boolean = false
    var isEmptyState: Boolean = false
    lateinit var backTopBtn: View
    var orientation: Int = 0
    val selectViewModel: SelectViewModel by viewModels()
    val selectedItems: ArrayList<MediaItem> = arrayListOf()
    var pendingPosition: Int = -1
    val mainHandler: Handler = Handler(Looper.getMainLooper())
    var currentLayoutMode: Int = -1
    var columnCount: Int = 4
    val hideScrollBarRunnable = HideScrollBarRunnable(this)
    val stateObserver = ListChangeListener(this)

    abstract fun getLayoutRes(): Int
    abstract fun createAdapter(): BaseGalleryAdapter
    abstract fun setupViews()
    abstract fun loadMedia()
    abstract fun releaseResources()

    open fun shouldRegisterBackCallback(): Boolean = this !is AlbumPickerFragment2
    open fun getMaxSelectCount(): Int = -1
    open fun canSelect(mediaItem: MediaItem): Boolean = true
    open fun shouldSyncRemoval(): Boolean = false
    open fun onColumnChanged(newColumnCount: Int) {}
    open fun onViewReady(view: View) {}
    open fun restoreState(savedInstanceState: Bundle) {}
    open fun onItemClicked(view: View, position: Int) {}
    open fun getLayoutMode(): Int = -1
    open fun shouldPostEvents(): Boolean = true
    open fun onSelectionCleared() {}
    open fun onAllSelected() {}
    open fun onPositionChanged(position: Int) {}
    open fun onSelectModeEnter() {}
    open fun isAllSelected(): Boolean = selectedItems.size == adapter.getCurrentList().size

    /** Whether a long press starts selection; search results (SearchMediaFragment) answer false. */
    open fun selectsOnLongPress(): Boolean = true

    open fun isPickerFragment(): Boolean = this is AlbumPickerFragment2

    protected fun getSelectedCount(): Int = selectedItems.size
    
    open fun getDefaultColumnCount(): Int {
        return 4
    }

    protected open fun isPickerMode(): Boolean = this is AlbumPickerFragment2

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity != null && shouldRegisterBackCallback()) {
            val componentActivity = activity as FragmentActivity
            componentActivity.onBackPressedDispatcher.addCallback(this, backPressedCallback)
        }
        val icPhotoDefault = R.drawable.ic_photo_default
        placeholderDrawable = ContextCompat.getDrawable(context, icPhotoDefault)
        getDefaultColumnCount()
        val fragment = parentFragment
        if (fragment is OnMediaFragmentListener) {
            mediaListener = fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        orientation = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 1 else 0
        var defaultColumnCount = getDefaultColumnCount()
        if (orientation == 1) {
            defaultColumnCount = SpanLayout.resolveSpanCount(defaultColumnCount)
        }
        columnCount = defaultColumnCount
        // Column counts are saved under a key for the orientation they were saved in.
        // Bundle.getInt gives 0 for a missing key, so 0 means nothing was saved. A portrait count
        // is converted with resolveSpanCount only when the screen is now landscape. Otherwise the
        // default above is kept.
        if (savedInstanceState != null) {
            val simpleName = javaClass.simpleName
            val i1 = savedInstanceState.getInt(simpleName + "key-column-portrait")
            val i2 = if (i1 != 0 && resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                SpanLayout.resolveSpanCount(i1)
            } else defaultColumnCount
            
            val i3 = savedInstanceState.getInt(simpleName + "key-column-land")
            // A landscape count is mapped back with nearestSpanCount only when the screen is now
            // portrait. This takes precedence over the portrait branch. Each save writes just one
            // of the two keys, so at most one of them is non-zero.
            columnCount = if (i3 != 0 && resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                SpanLayout.nearestSpanCount(i3)
            } else i2
        }
        val a1 = SpanLayout
        // Both sizes depend on columnCount and orientation. changeColumnCount recomputes them the
        // same way, so the two paths must stay in step.
        gridSize = a1.calcItemWidth(columnCount, orientation)
        spanCount = a1.calcPhotoSize(gridSize, orientation)
        
        if (savedInstanceState != null) {
            val simpleName = javaClass.simpleName
            if (savedInstanceState.getBoolean(simpleName + "key-select-mode", false)) {
                backPressedCallback.isEnabled = true
            }
            isDetailOpened = savedInstanceState.getBoolean(simpleName + "key-in-detail")
            restoreState(savedInstanceState)
        }
        currentLayoutMode = getLayoutMode()
        val g1 = arguments
        if (g1 != null) {
            isFullScreen = g1.getBoolean("key-full-screen", false)
        }
        // Loading starts before any view exists, so results may arrive before onViewCreated has
        // built the adapter.
        loadMedia()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewInflater = inflater
        return inflater.inflate(getLayoutRes(), container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        releaseResources()
    }

    override fun onResume() {
        super.onResume()
        if (isPickerMode()) {
            notifySelectionChanged()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val simpleName = javaClass.simpleName
        // The selection is copied into the view model here. onViewCreated restores it from there
        // after recreation.
        outState.putBoolean(simpleName + "key-select-mode", isPickerMode())
        if (isPickerMode()) {
            val j1 = selectViewModel.mediaItemsLiveData
            val list = ArrayList<MediaItem>()
            list.addAll(selectedItems)
            j1.value = list
        }
        // Only the key for the current orientation is written. onCreate converts it if the device
        // has rotated.
        if (orientation == 1) {
            outState.putInt(simpleName + "key-column-land", columnCount)
        } else {
            outState.putInt(simpleName + "key-column-portrait", columnCount)
        }
        outState.putBoolean(simpleName + "key-in-detail", isDetailOpened)
    }

    /**
     * -1 from getMaxSelectCount means no limit. Example: with a maximum of 9 and 9 items already
     * selected, this returns true. The toast is shown at most once per 500 ms through the shared
     * Timestamps.lastTime, but the result is true either way.
     */
    protected fun isSelectionLimitReached(): Boolean {
        val v2 = getMaxSelectCount()
        val size = selectedItems.size
        val z = v2 != -1 && size >= v2
        if (z) {
            val context = context
            val v21 = getMaxSelectCount()
            if (context != null) {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - Timestamps.lastTime > 500) {
                    val string = context.getString(R.string.toast_limit_decos, v21)
                    Toast.makeText(context, string, Toast.LENGTH_SHORT).show()
                    Timestamps.lastTime = currentTimeMillis
                }
            }
        }
        return z
    }

    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setFitsSystemWindows(!isFullScreen)
        EventBus.getDefault().register(this)
        val p_ = Glide.with(this).asDrawable()
        requestBuilder = p_
        val view1 = view.findViewById<ScaleRecyclerView>(R.id.media_item_recycler_view)
        recyclerView = view1
        if (view1 != null) {
            view1.disableChangeAnimations()
        }
        val context = view.context
        val i1 = columnCount
        val manager = MediaLayoutManager(context, i1)
        layoutManager = manager
        val m0 = recyclerView
        if (m0 != null) {
            m0.setLayoutManager(manager)
        }
        adapter = createAdapter()
        val m01 = recyclerView
        if (m01 != null) {
            m01.setAdapter(adapter)
        }
        val l0 = layoutManager
        if (l0 != null) {
            val c_1 = adapter
            val l01 = layoutManager!!
            l0.spanSizeLookup = GallerySpanSizeLookup(c_1, l01)
        }
        adapter.overrideSize = gridSize
        val context1 = view.context
        val itemMediaSpacing = R.dimen.item_media_spacing
        val dimensionPixelSize = context1.getResources().getDimensionPixelSize(itemMediaSpacing)
        val i_ = GridItemDecoration(dimensionPixelSize)
        gridItemDecoration = i_
        i_.itemSize = gridSize
        val m02 = recyclerView
        if (m02 != null) {
            m02.addItemDecoration(i_)
        }
        val q_ = Glide.with(this)
        val c_1 = adapter
        val i2 = gridSize
        val f_ = FixedPreloadSizeProvider<FileItem>(i2, i2)
        // Preload window and view cache are both ten rows' worth of items. Example: 4 columns
        // gives 40 items. The size provider is fixed at gridSize, so changeColumnCount replaces
        // this preloader rather than reusing it.
        val i3 = columnCount * 10
        val b_ = RecyclerViewPreloader(q_, c_1, f_, i3)
        preloader = b_
        val m03 = recyclerView
        if (m03 != null) {
            m03.addOnScrollListener(b_)
        }
        val m04 = recyclerView
        if (m04 != null) {
            m04.setItemViewCacheSize(columnCount * 10)
        }
        val m05 = recyclerView
        if (m05 != null) {
            m05.setOnScaleListener(createScaleListener())
        }
        val context2 = view.context
        val c_3 = adapter
        val i4 = columnCount * 10
        val o_ = lifecycleScope
        val a_ = ViewHolderPreloader(context2, c_3, i4, o_)
        adapter.holderPool = a_
        val m06 = recyclerView
        if (m06 != null) {
            m06.addOnScrollListener(a_)
        }
        updateFullRowFlag(columnCount)
        val context3 = requireContext()

        val b_1 = DragSelectTouchListener(context3, dragSelectCallback)
        selectTouchListener = b_1
        val m07 = recyclerView
        if (m07 != null) {
            m07.addOnItemTouchListener(b_1)
        }
        if (hasScrollBar()) {
            val view2 = view.findViewById<FastScrollBar>(R.id.scrollbar_lay)
            scrollBarLayout = view2
            // Build the scroll bar track and its label
            val bar = scrollBarLayout
            val view3 = LayoutInflater.from(bar.getContext()).inflate(R.layout.cgallery_scroll_view, null)
            bar.scrollBarTrack = view3
            // -2 and -1 are WRAP_CONTENT and MATCH_PARENT. 8388613 is Gravity.END, so the track
            // stays on the end edge and mirrors in right-to-left layouts.
            val params = FrameLayout.LayoutParams(-2, -1)
            params.gravity = 8388613
            view3.setLayoutParams(params)
            val c2 = bar.scrollBarTrack
            val view4 = c2.findViewById<View>(R.id.scrollbar)
            bar.scrollbar = view4
            val c4 = bar.scrollBarTrack
            val view5 = c4.findViewById<View>(R.id.scroll_data)
            bar.data = view5 as TextView
            val c5 = bar.scrollBarTrack
            c5.setEnabled(false)
            val c6 = bar.scrollBarTrack
            c6.setElevation(5f)
            val c7 = bar.scrollBarTrack
            bar.addView(c7)
            bar.setPadding(0, 20, 0, 20)
            bar.labelHeight = bar.getResources().getDimensionPixelSize(R.dimen.scroll_label_height)
            bar.labelWidth = bar.getResources().getDimensionPixelSize(R.dimen.scroll_label_width)
            val context4 = bar.getContext()
            TypedValue.applyDimension(2, 13.0f, context4.getResources().getDisplayMetrics())
            bar.labelMarginStart = bar.getResources().getDimensionPixelSize(R.dimen.scroll_label_margin_start)
            bar.labelFirstMinMarginTop = bar.getResources().getDimensionPixelSize(R.dimen.scroll_label_first_min_margin_top)
            
            val m08 = recyclerView
            if (m08 != null) {
                scrollBarLayout.recyclerView = m08
            }
            if (isScrollLabelHidden()) {
                val d2 = scrollBarLayout.data
                d2.setVisibility(View.INVISIBLE)
            }
            val m09 = recyclerView
            if (m09 != null) {
                m09.addOnScrollListener(FastScrollListener(this))
            }
            scrollBarLayout.addOnLayoutChangeListener(LayoutChangeListener(this))
            scrollBarLayout.scrollbar.setOnTouchListener(ScrollBarTouchListener(this))
            val view6 = view.findViewById<View>(R.id.back_top)
            backTopBtn = view6
            backTopBtn.setOnClickListener { scrollToTop() }
        }
        val view2 = view.findViewById<RelativeLayout>(R.id.cgallery_no_photos_layout)
        noPhotosLayout = view2
        onViewReady(view)
        setupViews()
        val r_ = activity
        if (r_ != null) {
            r_.setExitSharedElementCallback(sharedElementCallback)
        }
        // Native ads are requested only in layout mode 1. NativeAdsManager is a single shared
        // instance, and isLoading/isLoaded stop a second fragment from starting another load while
        // one is pending or done.
        if (getLayoutMode() == 1) {
            val adState = NativeAdsManager.getInstance()
            val context4 = view.context
            if (!adState.isLoading && !adState.isLoaded) {
                val application = context4.applicationContext as? Application
                if (application != null) {
                    adState.isLoading = true
                    val helper = AdsHelper.getInstance(application)
                    val b_3 = NativeAdsLoadCallback(adState)
                    if (!helper.adSources.isEmpty()) {
                        // Math.min(5, 1) is 1, so one ad is requested per load.
                        val min = Math.min(5, 1)
                        helper.loadNativeAds(context4, helper.adSources.listIterator(), 305, min, "", 0, b_3)
                    }
                }
            }
            val liveData = adState.nativeAdsLiveData
            val t_ = viewLifecycleOwner
            // Each delivery replaces the adapter's ads wholesale instead of appending, so repeated
            // deliveries never duplicate ads.
            liveData.observe(t_) { list ->
                val c_ = adapter
                c_.nativeAds.clear()
                c_.nativeAds.addAll(list)
                adapter.refreshAll()
            }
        }
        if (isPickerMode()) {
            val j1 = selectViewModel.mediaItemsLiveData
            val t_ = viewLifecycleOwner
            // The observer removes itself after its first delivery. Without that,
            // notifySelectionChanged below would set mediaItemsLiveData again and trigger this
            // observer. Later changes would also overwrite selectedItems. privateDataLiveData gets
            // the live list, not a copy, so later edits show through.
            val h1: (List<MediaItem>) -> Unit = { list ->
                selectedItems.clear()
                val o0 = selectedItems
                o0.addAll(list)
                GalleryLiveDataHolder.privateDataLiveData.value = selectedItems
                notifySelectionChanged()
                onDataUpdated()
                j1.removeObservers(viewLifecycleOwner)
            }
            j1.observe(t_, Observer(h1))
        }
    }

    private val dragSelectCallback = object : DragSelectCallback {
        override fun setSelected(i1: Int, z: Boolean) {
            val i2 = BaseMediaFragment.REQUEST_NONE
            // The limit is checked only when selecting. Deselecting during a drag is always
            // allowed.
            if (z && isSelectionLimitReached()) return
            setItemSelected(i1, z)
        }
        override fun isSelected(i1: Int): Boolean = isItemSelected(this@BaseMediaFragment, i1)
        // Only MediaItem rows take part in drag selection. Headers and ad rows are skipped.
        override fun isIndexSelectable(i1: Int): Boolean = adapter.getItem(i1) is MediaItem
    }

    /** Null leaves the grid without pinch-to-change columns. */
    open fun createScaleListener(): ScaleRecyclerView.OnScaleListener? = ScaleListener(this)

    /** Pinch on the grid: changes the column count of [fragment] by one. */
    class ScaleListener(private val fragment: BaseMediaFragment) : ScaleRecyclerView.OnScaleListener {
        /**
         * Scaling down adds a column and scaling up removes one. With no layout manager the
         * start value is 0, giving 1 or -1, which changeColumnCount rejects as out of range.
         */
        override fun onScaleDown() {
            val l0 = fragment.layoutManager
            var i = if (l0 != null) l0.spanCount else 0
            fragment.changeColumnCount(++i)
        }
        override fun onScaleUp() {
            val l0 = fragment.layoutManager
            var i = if (l0 != null) l0.spanCount else 0
            fragment.changeColumnCount(--i)
        }
    }

    /**
     * Starts disabled so back presses reach other handlers. It is enabled on long-press and when a
     * saved select mode is restored. It was added with this fragment as owner, so it is removed
     * when the fragment is destroyed.
     */
    private val backPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            exitSelectMode()
            isEnabled = false
        }
    }

    fun updateFullRowFlag(newCount: Int) {
        // The threshold is 5 columns in portrait and resolveSpanCount(5) in landscape.
        // requireContext throws IllegalStateException when detached, and the portrait rule is used
        // then.
        isFullRow = try {
            if (requireContext().resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                newCount > SpanLayout.resolveSpanCount(5)
            } else newCount > 5
        } catch (e1: IllegalStateException) {
            newCount > 5
        }
    }

    open protected fun onDataUpdated() {}

    fun clearSelection() {
        selectedItems.clear()
        notifySelectionChanged()
        onSelectionCleared()
        adapter.refreshAll()
    }

    fun setNoPhotosVisible(visible: Boolean) {
        if (visible) noPhotosLayout.setVisibility(0) else noPhotosLayout.setVisibility(8)
    }

    open fun postSelectModeEvent(z: Boolean) {
        if (shouldPostEvents()) EventBus.getDefault().post(SelectModeEvent(z))
    }

    open fun openDetail(view: View, position: Int) {
        val s = this::class.simpleName
        val r_ = activity
        if (r_ != null) {
            val c_ = adapter.getItem(position)
            if (c_ is MediaItem) {
                if (isPickerMode() && getMaxSelectCount() != 1) {
                    GalleryLiveDataHolder.privateDataLiveData.value = selectedItems
                }
                // The detail screen reads the whole list and the position from the holders written
                // below. Which holders are used depends on picker mode.
                val intent = Intent(r_, SelectDetailActivity::class.java)
                val item = c_
                saveDetailItems(item)
                saveDetailPosition(position)
                // When the fragment has arguments, the extras are written into that same bundle,
                // so they stay in the fragment's arguments afterwards.
                val g1 = arguments ?: Bundle()
                g1.putParcelable("args-items", c_ as Parcelable)
                // The class simple name is sent so that only this fragment answers the later
                // ActivityReenterEvent and PathFlagEvent.
                g1.putString("args-from-fragment", s)
                g1.putInt("args-max-select-count", getMaxSelectCount())
                intent.putExtras(g1)
                val c_s = arrayOfNulls<Pair<View, String>>(1)
                // The transition name is the media id. onMapSharedElements finds the returning
                // view by the same id used as a view tag.
                val s1 = item.mediaId.toString()
                c_s[0] = Pair(view, s1)
                startActivityForResult(intent, 1, ActivityOptionsCompat.makeSceneTransitionAnimation(r_, *c_s).toBundle())
            }
        }
    }

    fun exitSelectMode() {
        mainHandler.post {
            postSelectModeEvent(false)
            backPressedCallback.isEnabled = false
            clearSelection()
        }
    }

    open fun saveDetailItems(item: MediaItem?) {
        val list = adapter.getCurrentList() as List<MediaItem>
        if (isPickerMode()) {
            GalleryLiveDataHolder.recycleBinDataLiveData.value = list
        } else {
            GalleryLiveDataHolder.favoriteDataLiveData.value = list
        }
        isDetailOpened = true
    }

    open fun saveDetailPosition(i1: Int) {
        if (isPickerMode()) {
            GalleryLiveDataHolder.mediaTypeLiveData.value = i1
        } else {
            GalleryLiveDataHolder.countLiveData.value = i1
        }
    }

    fun removeSelectedItem(mediaItem: MediaItem) {
        if (selectedItems.contains(mediaItem)) {
            selectedItems.remove(mediaItem)
            selectViewModel.mediaItemsLiveData.value = ArrayList(selectedItems)
            adapter.notifyItemChanged(adapter.indexOfMediaItem(mediaItem))
            // Each selected item's index in selectedItems is exposed through getMediaType.
            // Removing one shifts the index of every later item, so all remaining selected rows
            // are rebound, not just the removed one.
            for (item in selectedItems) {
                adapter.notifyItemChanged(adapter.indexOfMediaItem(item))
            }
        }
    }

    open protected fun notifySelectionChanged() {
        if (shouldPostEvents()) {
            // Observers get a copy, so later changes to selectedItems do not alter a value they
            // already received.
            EventBus.getDefault().post(SelectSizeChangeEvent(selectedItems.size, isAllSelected()))
        }
        val j1 = selectViewModel.mediaItemsLiveData
        val list = ArrayList<MediaItem>()
        list.addAll(selectedItems)
        j1.value = list
    }

    fun selectAll() {
        selectedItems.clear()
        val n1 = adapter.itemCount
        // Only MediaItem rows are collected. Headers and ads in the adapter are left out.
        for (i1 in 0 until n1) {
            val c_ = adapter.getItem(i1)
            if (c_ is MediaItem) {
                selectedItems.add(c_)
            }
        }
        notifySelectionChanged()
        onAllSelected()
        adapter.refreshAll()
    }

    fun setItemSelected(i1: Int, z: Boolean) {
        val c_ = adapter.getItem(i1)
        if (c_ is MediaItem) {
            var i2 = 0
            val contains = selectedItems.contains(c_)
            // Events and rebinds happen only on a real change. Selecting an item that is already
            // selected does nothing.
            if (z && !contains) {
                selectedItems.add(c_)
                EventBus.getDefault().post(MediaItemPositionEvent(0, c_))
                i2 = 1
            } else if (!z && contains) {
                selectedItems.remove(c_)
                EventBus.getDefault().post(MediaItemPositionEvent(1, c_))
                i2 = 1
            }
            if (i2 != 0) {
                adapter.notifyItemChanged(i1)
                notifySelectionChanged()
            }
        }
    }

    fun changeColumnCount(newCount: Int) {
        val a1 = SpanLayout
        // Portrait accepts 2 to 8 columns. Landscape accepts spanMap[2] to spanMap[8], and rejects
        // everything if either entry is missing. An unchanged count is a no-op too.
        val i2 = if (orientation == 0) {
            if (2 <= newCount && newCount < 9) 1 else 0
        } else {
            val b1 = SpanLayout.spanMap
            val v0 = b1[2]
            val v1 = b1[8]
            if (v0 != null && v1 != null && v0 <= newCount && newCount <= v1) 1 else 0
        }
        if (i2 != 0 && columnCount != newCount) {
            columnCount = newCount
            gridSize = a1.calcItemWidth(newCount, orientation)
            spanCount = a1.calcPhotoSize(gridSize, orientation)
            // Decoration and adapter sizes must be updated before notifyItemRangeChanged below, so
            // rebound items use the new size.
            val k0_ = gridItemDecoration
            k0_.itemSize = gridSize
            adapter.overrideSize = gridSize
            val m0 = recyclerView
            if (m0 != null) {
                m0.removeOnScrollListener(preloader)
            }
            val i3 = gridSize
            val f_ = FixedPreloadSizeProvider<FileItem>(i3, i3)
            val i4 = columnCount * 10
            val b_ = RecyclerViewPreloader(Glide.with(this), adapter, f_, i4)
            preloader = b_
            val m01 = recyclerView
            if (m01 != null) {
                m01.addOnScrollListener(b_)
            }
            val m02 = recyclerView
            if (m02 != null) {
                m02.setItemViewCacheSize(columnCount * 10)
            }
            val l0 = layoutManager
            if (l0 != null) {
                l0.spanCount = newCount
            }
            updateFullRowFlag(newCount)
            adapter.notifyItemRangeChanged(0, adapter.itemCount)
            val m03 = recyclerView
            if (m03 != null) {
                m03.invalidateItemDecorations()
            }
            // onColumnChanged is reported only for portrait counts.
            if (orientation == 0) {
                onColumnChanged(newCount)
            }
            if (currentLayoutMode == 1) {
                val view = this.view
                if (view != null) {
                    view.postDelayed({ loadMedia() }, 1000L)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onSelectedChangedEvent(event: MediaItemPositionEvent) {
        if (isResumed || !isPickerMode()) return
        // position 0 means added and any other value means removed; these are the codes
        // setItemSelected and toggleSelectAt post. Only the first matching entry is removed.
        if (event.position == 0) {
            selectedItems.add(event.mediaItem)
        } else {
            val indexOf = selectedItems.indexOf(event.mediaItem)
            if (indexOf >= 0 && indexOf < selectedItems.size) {
                selectedItems.removeAt(indexOf)
            }
        }
        val i1 = adapter.indexOfMediaItem(event.mediaItem)
        // Items not shown in this adapter update the list but are neither rebound nor republished.
        if (i1 < 0 || i1 >= adapter.itemCount) return
        adapter.notifyItemChanged(i1)
        notifySelectionChanged()
    }

    open fun isScrollLabelHidden(): Boolean = false

    interface OnMediaFragmentListener {
        fun isDetailOpen(): Boolean
        fun closeDetail()
    }

    val itemListener = object : GalleryAdapterHost {
        override fun getPlaceholder(): Drawable? = placeholderDrawable
        override fun getRequestBuilder(): RequestBuilder<Drawable> = requestBuilder
        override fun getColumnCount(): Int = layoutManager?.spanCount ?: 0
        override fun isEnabled(): Boolean = isPickerMode()
        override fun isHeader(i: Int): Boolean = true
        override fun isEmpty(): Boolean = isFullRow
        override fun isLoading(): Boolean = isPickerFragment()
        override fun getItemViewType(): Int = getMaxSelectCount()

        override fun isItemSelected(i: Int): Boolean = BaseMediaFragment.isItemSelected(this@BaseMediaFragment, i)

        override fun getMediaType(item: MediaItem): Int = selectedItems.indexOf(item)

        // Screens that answer false (search results) never enter selection by long-press. The
        // limit is checked before select mode starts, so a full selection cannot begin a drag.
        override fun onItemLongClick(view: View, i: Int) {
            if (!selectsOnLongPress()) return
            if (isSelectionLimitReached()) return
            if (!isPickerMode()) {
                postSelectModeEvent(true)
                // toggleSelectAt already selects the pressed item. The drag start below calls
                // setSelected on it again, which setItemSelected treats as a no-op.
                toggleSelectAt(this@BaseMediaFragment, i)
                backPressedCallback.isEnabled = true
                adapter.refreshAll()
            }
            // Start drag selection from the long-pressed item
            val p0 = selectTouchListener
            // Drag state left over from an earlier gesture is cleared before starting. A
            // non-selectable row leaves the listener inactive.
            if (!p0.isActive) {
                p0.lastDraggedIndex = -1
                p0.minReached = -1
                p0.maxReached = -1
                p0.autoScrollHandler.removeCallbacks(p0.autoScrollRunnable)
                p0.notifyAutoScroll(false)
                p0.inTopHotspot = false
                p0.inBottomHotspot = false
                if (!p0.receiver.isIndexSelectable(i)) {
                    p0.isActive = false
                    p0.initialSelection = -1
                } else {
                    p0.receiver.setSelected(i, true)
                    p0.isActive = true
                    p0.initialSelection = i
                    p0.lastDraggedIndex = i
                }
            }
        }

        override fun onItemClick(view: View, q0: Int) {
            // Clicks are ignored while detail is open. The flag is cleared only by PathFlagEvent
            // or EditorGo2HomeEvent.
            if (isDetailOpened) return
            if (isPickerMode()) {
                toggleSelectAt(this@BaseMediaFragment, q0)
            } else {
                clickedPosition = q0
                onItemClicked(view, q0)
            }
        }

        override fun onItemTouch(view: View, q0: Int) {
            clickedPosition = q0
            openDetail(view, q0)
        }

        override fun onPositionChanged(i: Int) = this@BaseMediaFragment.onPositionChanged(i)
    }

    open fun hasScrollBar(): Boolean = false

    /**
     * The back-to-top button. Far down the list (first visible position past ten rows, and more
     * than two screen heights scrolled) it first jumps to two screens above the top, then scrolls
     * smoothly to position 0. Without a context the screen height counts as 0.
     */
    private fun scrollToTop() {
        val height = context?.resources?.displayMetrics?.heightPixels ?: 0
        val first = layoutManager?.findFirstCompletelyVisibleItemPosition() ?: 0
        val spans = layoutManager?.spanCount ?: 0
        if (first > 10 * spans) {
            val offset = recyclerView?.computeVerticalScrollOffset() ?: 0
            if (offset > height * 2) {
                layoutManager?.scrollToPositionWithOffset(0, -height * 2)
            }
        }
        recyclerView?.smoothScrollToPosition(0)
    }

    /** Rebuilds the fast-scroll bar's labels when the bar's height changes. */
    val listObserver = ScrollLabelBuilder()

    /**
     * The fast-scroll bar's date labels: one per group header of the list, placed along the
     * track at the header's share of the list. A label that would overlap the one above is
     * skipped. The labels stay hidden until the thumb is held (ScrollBarTouchListener).
     */
    inner class ScrollLabelBuilder {
        fun onListChanged(list: List<FileItem>) {
            if (!hasScrollBar()) return
            val bar = scrollBarLayout
            for (label in bar.labelViews) bar.removeView(label)
            bar.labelViews.clear()
            val track = bar.height - bar.paddingTop - bar.paddingBottom - bar.labelHeight
            if (list.isEmpty() || track <= 0) return
            var lastTop = Int.MIN_VALUE
            for ((index, item) in list.withIndex()) {
                if (item !is GroupItem) continue
                val top = maxOf(bar.labelFirstMinMarginTop, track * index / list.size)
                if (top < lastTop + bar.labelHeight) continue
                lastTop = top
                val label = TextView(bar.context)
                label.text = item.name
                label.gravity = Gravity.CENTER_VERTICAL or Gravity.END
                label.visibility = View.GONE
                val params = FrameLayout.LayoutParams(bar.labelWidth, bar.labelHeight)
                params.gravity = Gravity.END
                params.topMargin = top
                params.marginStart = bar.labelMarginStart
                bar.addView(label, params)
                bar.labelViews.add(label)
            }
        }
    }

    private val sharedElementCallback = object : SharedElementCallback() {
        override fun onCaptureSharedElementSnapshot(view: View?, matrix: Matrix?, f1: RectF?): Parcelable {
            if (view != null) {
                // The snapshot is taken at full opacity, whatever alpha the view had.
                view.setAlpha(1.0f)
            }
            return super.onCaptureSharedElementSnapshot(view, matrix, f1)
        }
        override fun onMapSharedElements(names: MutableList<String>, sharedElements: MutableMap<String, View>) {
            // The return transition is remapped to the item at clickedPosition.
            // onActivityReenterEvent updates that position to the item the detail screen ended on.
            val c_ = adapter.getItem(clickedPosition)
            if (c_ is MediaItem) {
                val m0 = recyclerView
                val view: View? = m0?.findViewWithTag<View>(c_.mediaId)
                if (view != null) {
                    val view1 = view.findViewById<View>(R.id.iv_image)
                    if (view1.getTransitionName() != null) {
                        names.clear()
                        val transitionName = view1.getTransitionName()
                        names.add(transitionName)
                        sharedElements.clear()
                        val transitionName1 = view1.getTransitionName()
                        sharedElements.put(transitionName1, view1)
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onActivityReenterEvent(event: ActivityReenterEvent<MediaItem>) {
        // Only the fragment whose simple name opened the detail screen reacts.
        if (Objects.equals(event.fromFragment, this::class.simpleName)) {
            val a1 = event.data
            val i1 = adapter.indexOfMediaItem(a1)
            if (i1 >= 0 && i1 < adapter.getCurrentList().size) {
                clickedPosition = i1
                val l0 = layoutManager
                var i2 = 0
                val i3 = if (l0 != null) l0.findFirstVisibleItemPosition() else 0
                val l01 = layoutManager
                if (l01 != null) {
                    i2 = l01.findLastVisibleItemPosition()
                }
                val r_ = activity
                if (r_ != null) {
                    r_.setExitSharedElementCallback(sharedElementCallback)
                }
                val r_1 = activity
                if (r_1 != null) {
                    // The enter transition is postponed until the target cell is laid out. If it
                    // is already visible it starts at once. Otherwise it scrolls there first and
                    // hands over to the global-layout listener.
                    ActivityCompat.postponeEnterTransition(r_1)
                }
                if (i1 >= i3 && i1 <= i2) {
                    val r_3 = activity
                    if (r_3 != null) {
                        r_3.supportStartPostponedEnterTransition()
                    }
                } else {
                    val m0 = recyclerView
                    if (m0 != null) {
                        m0.scrollToPosition(i1)
                    }
                    val m01 = recyclerView
                    if (m01 != null) {
                        m01.requestLayout()
                    }
                    val m02 = recyclerView
                    if (m02 != null) {
                        val viewTreeObserver = m02.getViewTreeObserver()
                        if (viewTreeObserver != null) {
                            viewTreeObserver.addOnGlobalLayoutListener(LayoutReadyListener(this))
                        }
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The activity keeps only one exit shared-element callback, and this fragment's callback
        // refers to it. Other subscribed fragments re-install theirs on this event.
        EventBus.getDefault().post(SharedElementRefreshEvent())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshSharedElementCallback(event: SharedElementRefreshEvent) {
        val r_ = activity
        if (r_ != null) {
            r_.setExitSharedElementCallback(sharedElementCallback)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdatedEvent(event: MemoryUpdatedEvent) {
        loadMedia()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onActivityResultEvent(event: HomeActivityResultEvent) {
        // Results the host activity receives are forwarded here, since this fragment is not the
        // one getting them.
        onActivityResult(event.requestCode, event.resultCode, event.data)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        activity?.run { AdsHelper.getInstance(application).adsFlag = true }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDetailActivityFinishEvent(event: PathFlagEvent) {
        if (Objects.equals(event.path, this::class.simpleName) && !event.flag) {
            // Clearing the flag lets item clicks open detail again.
            isDetailOpened = false
            Glide.with(this).resumeRequests()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEditorGo2Home(event: EditorGo2HomeEvent) {
        isDetailOpened = false
        Glide.with(this).resumeRequests()
    }

    companion object {
        const val REQUEST_NONE = 0

        @JvmStatic
        fun animateScrollBar(layout: BaseMediaFragment) {
            if (!layout.isResumed) {
                layout.scrollBarLayout.setVisibility(8)
                return
            }
            // The slide distance is the bar's width, negated in right-to-left layouts. Example: a
            // 40 px bar animates 0 → 40, or 0 → -40 in right-to-left. Without a context the
            // unsigned width is used.
            val node = Ref.IntRef()
            node.element = layout.scrollBarLayout.getWidth()
            if (layout.context != null) {
                node.element = layout.scrollBarLayout.getWidth() * (if (ConnectivityChecker.isRtl(layout.requireContext())) -1 else 1)
            }
            val animator = ValueAnimator.ofFloat(0.0f, node.element.toFloat())
            animator.addUpdateListener(ScrollBarFadeListener(layout, node))
            animator.setDuration(500L)
            animator.start()
        }

        @JvmStatic
        fun hideBackTop(layout: BaseMediaFragment) {
            // The flag makes repeated calls no-ops. When the listener reports detail open,
            // closeDetail runs instead and the button is left unchanged.
            if (layout.isBackTopShowing) {
                layout.isBackTopShowing = false
                val a_ = layout.mediaListener
                if (a_ != null && a_.isDetailOpen()) {
                    layout.mediaListener?.closeDetail()
                } else {
                    layout.backTopBtn.setVisibility(8)
                }
            }
        }

        @JvmStatic
        fun isItemSelected(layout: BaseMediaFragment, i1: Int): Boolean {
            val c_ = layout.adapter.getItem(i1)
            // Non-media rows never count as selected.
            return c_ != null && c_ is MediaItem && layout.selectedItems.contains(c_)
        }

        @JvmStatic
        fun toggleSelectAt(layout: BaseMediaFragment, i1: Int) {
            val c_ = layout.adapter.getItem(i1)
            if (c_ is MediaItem) {
                val item = c_
                // canSelect can veto both adding and removing. Removing is otherwise always
                // allowed, while adding stops at the limit. The row is rebound and the count
                // republished even when an add is refused.
                if (layout.canSelect(item)) {
                    if (layout.selectedItems.contains(c_)) {
                        layout.selectedItems.remove(c_)
                        EventBus.getDefault().post(MediaItemPositionEvent(1, item))
                        // When enabled, all remaining selected rows are rebound, because their
                        // indexes in selectedItems shift after a removal.
                        if (layout.shouldSyncRemoval()) {
                            for (item1 in layout.selectedItems) {
                                val j0 = layout.adapter.indexOfMediaItem(item1)
                                layout.adapter.notifyItemChanged(j0)
                            }
                        }
                    } else if (!layout.isSelectionLimitReached()) {
                        layout.selectedItems.add(c_)
                        EventBus.getDefault().post(MediaItemPositionEvent(0, item))
                    }
                    layout.adapter.notifyItemChanged(i1)
                    layout.notifySelectionChanged()
                }
            }
        }

        @JvmStatic
        fun showBackTop(layout: BaseMediaFragment) {
            // Mirrors hideBackTop: repeated calls do nothing, and an open detail is closed instead
            // of the button being shown.
            if (!layout.isBackTopShowing) {
                layout.isBackTopShowing = true
                val a_ = layout.mediaListener
                if (a_ != null && a_.isDetailOpen()) {
                    layout.mediaListener?.closeDetail()
                } else {
                    layout.backTopBtn.setVisibility(0)
                }
            }
        }
    }
}
