/*
 * A base Android fragment that shows media in a grid and handles column pinching, multi-select,
 * opening one item in a detail activity, and a fast-scroll bar. onCreate works out the column
 * count from saved state and orientation, then calls loadMedia. onViewCreated builds the
 * RecyclerView, its Glide preloaders, the drag-select listener, the optional scroll bar and native
 * ads, then hands control to the onViewReady and setupViews hooks. Selection lives in the ordered
 * selectedItems list; each change is copied into SelectViewModel's LiveData and also posted on
 * EventBus, so parent screens and other fragments stay in step. Leaving for and returning from the
 * detail activity is coordinated through EventBus events and one shared-element callback, which
 * maps the transition onto the thumbnail at clickedPosition.
 */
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

    /**
     * Set when the detail activity is launched and cleared by PathFlagEvent or EditorGo2HomeEvent;
     * while true, onItemClick ignores taps.
     */
    var isDetailOpened = false
    /**
     * Holds SpanLayout.calcPhotoSize's result for the current gridSize, not the layout manager's
     * column count.
     */
    var spanCount: Int = 0
    var isFullScreen = false
    var isFullRow: Boolean = false
    var placeholderDrawable: Drawable? = null
    var viewInflater: LayoutInflater? = null
    /**
     * Pixel width of one grid cell from SpanLayout.calcItemWidth; it is used as the Glide override
     * size, the decoration item size and the preload size.
     */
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
    /**
     * The adapter position whose thumbnail onMapSharedElements uses for the exit transition; taps
     * set it, and so does the reenter event.
     */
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
    /**
     * The current selection in the order items were picked; getMediaType reports an item's index
     * in this list, so order is visible to the adapter.
     */
    val selectedItems: ArrayList<MediaItem> = arrayListOf()
    var pendingPosition: Int = -1
    val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Copied from getLayoutMode in onCreate; mode 1 turns on native ads and a delayed reload after
     * a column change.
     */
    var currentLayoutMode: Int = -1
    /**
     * The live column count, starting at 4 until onCreate resolves the orientation-specific value.
     */
    var columnCount: Int = 4
    val hideScrollBarRunnable = HideScrollBarRunnable(this)
    val stateObserver = ListChangeListener(this)

    /**
     * The abstract hooks run in this order: getLayoutRes in onCreateView, createAdapter and then
     * setupViews in onViewCreated.
     */
    abstract fun getLayoutRes(): Int
    abstract fun createAdapter(): BaseGalleryAdapter
    abstract fun setupViews()
    /**
     * Called at the end of onCreate, before any view exists, so adapter, recyclerView and the
     * other lateinit view fields are not yet set at that call; it is called again on
     * MemoryUpdatedEvent and after a column change in layout mode 1.
     */
    abstract fun loadMedia()
    /**
     * Runs in onDestroyView after this fragment has been unregistered from EventBus.
     */
    abstract fun releaseResources()

    /**
     * By default every subclass except AlbumPickerFragment2 gets the back-press callback that
     * leaves select mode.
     */
    open fun shouldRegisterBackCallback(): Boolean = this !is AlbumPickerFragment2
    /**
     * -1 means no limit; isSelectionLimitReached treats any other value as the cap.
     */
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
    /**
     * Compares counts only; both select-all and clear paths post this value in
     * SelectSizeChangeEvent.
     */
    open fun isAllSelected(): Boolean = selectedItems.size == adapter.getCurrentList().size

    /** Whether a long press starts selection; search results (SearchMediaFragment) answer false. */
    open fun selectsOnLongPress(): Boolean = true

    open fun isPickerFragment(): Boolean = this is AlbumPickerFragment2

    protected fun getSelectedCount(): Int = selectedItems.size
    
    open fun getDefaultColumnCount(): Int {
        return 4
    }

    protected open fun isPickerMode(): Boolean = this is AlbumPickerFragment2

    /**
     * The back callback is added with this fragment as its lifecycle owner, so the dispatcher
     * drops it when the fragment is destroyed. A parent fragment becomes mediaListener only if it
     * implements OnMediaFragmentListener; otherwise the field stays null and the back-to-top
     * helpers change the button directly.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity != null && shouldRegisterBackCallback()) {
            val componentActivity = activity as FragmentActivity
            componentActivity.onBackPressedDispatcher.addCallback(this, backPressedCallback)
        }
        placeholderDrawable = ContextCompat.getDrawable(context, R.drawable.ic_photo_default)
        getDefaultColumnCount()
        val fragment = parentFragment
        if (fragment is OnMediaFragmentListener) {
            mediaListener = fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // orientation is 1 for landscape and 0 otherwise; changeColumnCount, onSaveInstanceState
        // and SpanLayout calls all read this flag.
        orientation = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 1 else 0
        var defaultColumnCount = getDefaultColumnCount()
        if (orientation == 1) {
            // The portrait default is mapped to its landscape equivalent, so the default 4 becomes
            // SpanLayout.resolveSpanCount(4) on a landscape start.
            defaultColumnCount = SpanLayout.resolveSpanCount(defaultColumnCount)
        }
        columnCount = defaultColumnCount
        // Bundle.getInt returns 0 for a missing key, so 0 means nothing was saved. A count saved
        // in portrait is converted with resolveSpanCount when the screen is now landscape. A count
        // saved in landscape is converted with nearestSpanCount when it is now portrait.
        if (savedInstanceState != null) {
            val simpleName = javaClass.simpleName
            val savedPortraitCount = savedInstanceState.getInt(simpleName + "key-column-portrait")
            val restoredCount = if (savedPortraitCount != 0 && resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                SpanLayout.resolveSpanCount(savedPortraitCount)
            } else defaultColumnCount
            
            val savedLandCount = savedInstanceState.getInt(simpleName + "key-column-land")
            columnCount = if (savedLandCount != 0 && resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                SpanLayout.nearestSpanCount(savedLandCount)
            } else restoredCount
        }
        // The cell size and calcPhotoSize's value follow from the resolved count, so they must be
        // computed after the saved-state branch.
        gridSize = SpanLayout.calcItemWidth(columnCount, orientation)
        spanCount = SpanLayout.calcPhotoSize(gridSize, orientation)
        
        if (savedInstanceState != null) {
            val simpleName = javaClass.simpleName
            // When select mode was saved, the back callback is turned back on, so the first back
            // press clears the restored selection.
            if (savedInstanceState.getBoolean(simpleName + "key-select-mode", false)) {
                backPressedCallback.isEnabled = true
            }
            isDetailOpened = savedInstanceState.getBoolean(simpleName + "key-in-detail")
            restoreState(savedInstanceState)
        }
        currentLayoutMode = getLayoutMode()
        val args = arguments
        if (args != null) {
            // A full-screen fragment later turns off fitsSystemWindows on its root view in
            // onViewCreated.
            isFullScreen = args.getBoolean("key-full-screen", false)
        }
        loadMedia()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewInflater = inflater
        return inflater.inflate(getLayoutRes(), container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register call in onViewCreated, so event handlers never run against a
        // destroyed view hierarchy.
        EventBus.getDefault().unregister(this)
        releaseResources()
    }

    override fun onResume() {
        super.onResume()
        // In picker mode the current selection size and list are broadcast again when the fragment
        // resumes, so listeners that changed meanwhile read up-to-date values.
        if (isPickerMode()) {
            notifySelectionChanged()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val simpleName = javaClass.simpleName
        // Every key is prefixed with the class's simple name, and onCreate reads back the same
        // prefixed keys.
        outState.putBoolean(simpleName + "key-select-mode", isPickerMode())
        if (isPickerMode()) {
            // The selection is parked in the ViewModel's LiveData, which outlives the view;
            // onViewCreated reads it back once in picker mode.
            val liveData = selectViewModel.mediaItemsLiveData
            val list = ArrayList<MediaItem>()
            list.addAll(selectedItems)
            liveData.value = list
        }
        // Only the count for the current orientation is stored; onCreate converts it if the next
        // start is in the other orientation.
        if (orientation == 1) {
            outState.putInt(simpleName + "key-column-land", columnCount)
        } else {
            outState.putInt(simpleName + "key-column-portrait", columnCount)
        }
        outState.putBoolean(simpleName + "key-in-detail", isDetailOpened)
    }

    /**
     * Returns true once the selection has reached a set maximum; for example, with a maximum of 9
     * and 9 items selected, it returns true. The limit toast appears at most once per 500 ms
     * through the shared Timestamps.lastTime, so a drag across many cells doesn't stack toasts.
     */
    protected fun isSelectionLimitReached(): Boolean {
        val maxCount = getMaxSelectCount()
        val size = selectedItems.size
        val reached = maxCount != -1 && size >= maxCount
        if (reached) {
            val context = context
            if (context != null) {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - Timestamps.lastTime > 500) {
                    val string = context.getString(R.string.toast_limit_decos, maxCount)
                    Toast.makeText(context, string, Toast.LENGTH_SHORT).show()
                    Timestamps.lastTime = currentTimeMillis
                }
            }
        }
        return reached
    }

    /**
     * Final, so subclasses add view setup through onViewReady and setupViews, which run after the
     * shared grid is built.
     */
    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setFitsSystemWindows(!isFullScreen)
        // Registration happens here, not in onCreate, so it matches the unregister in
        // onDestroyView across view re-creation.
        EventBus.getDefault().register(this)
        requestBuilder = Glide.with(this).asDrawable()
        recyclerView = view.findViewById(R.id.media_item_recycler_view)
        recyclerView?.disableChangeAnimations()
        val manager = MediaLayoutManager(view.context, columnCount)
        layoutManager = manager
        recyclerView?.setLayoutManager(manager)
        adapter = createAdapter()
        recyclerView?.setAdapter(adapter)
        // The span-size lookup is built from the adapter, so it can only be set after
        // createAdapter.
        layoutManager?.let { it.spanSizeLookup = GallerySpanSizeLookup(adapter, it) }
        adapter.overrideSize = gridSize
        gridItemDecoration = GridItemDecoration(view.context.getResources().getDimensionPixelSize(R.dimen.item_media_spacing))
        gridItemDecoration.itemSize = gridSize
        recyclerView?.addItemDecoration(gridItemDecoration)
        val sizeProvider = FixedPreloadSizeProvider<FileItem>(gridSize, gridSize)
        // Glide preloads columnCount * 10 items ahead of the scroll, and the same number sets the
        // view cache and the holder pool; for example, 4 columns gives 40. changeColumnCount
        // rebuilds this preloader with the new size.
        preloader = RecyclerViewPreloader(Glide.with(this), adapter, sizeProvider, columnCount * 10)
        recyclerView?.addOnScrollListener(preloader)
        recyclerView?.setItemViewCacheSize(columnCount * 10)
        recyclerView?.setOnScaleListener(createScaleListener())
        val holderPreloader = ViewHolderPreloader(view.context, adapter, columnCount * 10, lifecycleScope)
        adapter.holderPool = holderPreloader
        recyclerView?.addOnScrollListener(holderPreloader)
        updateFullRowFlag(columnCount)

        // Drag selection reports through dragSelectCallback, which enforces the selection limit
        // and skips non-media rows.
        selectTouchListener = DragSelectTouchListener(requireContext(), dragSelectCallback)
        recyclerView?.addOnItemTouchListener(selectTouchListener)
        // scrollBarLayout and backTopBtn are lateinit and are assigned only inside this branch.
        if (hasScrollBar()) {
            scrollBarLayout = view.findViewById(R.id.scrollbar_lay)
            // Build the scroll bar track and its label
            val bar = scrollBarLayout
            val track = LayoutInflater.from(bar.getContext()).inflate(R.layout.cgallery_scroll_view, null)
            bar.scrollBarTrack = track
            // Gravity.END keeps the track on the end edge, mirrored in right-to-left layouts.
            val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
            params.gravity = Gravity.END
            track.setLayoutParams(params)
            bar.scrollbar = track.findViewById(R.id.scrollbar)
            bar.data = track.findViewById(R.id.scroll_data)
            track.setEnabled(false)
            track.setElevation(5f)
            bar.addView(track)
            // These padding values are raw pixels, and they also bound the label track computed in
            // ScrollLabelBuilder.
            bar.setPadding(0, 20, 0, 20)
            bar.labelHeight = bar.getResources().getDimensionPixelSize(R.dimen.scroll_label_height)
            bar.labelWidth = bar.getResources().getDimensionPixelSize(R.dimen.scroll_label_width)
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13.0f, bar.getContext().getResources().getDisplayMetrics())
            bar.labelMarginStart = bar.getResources().getDimensionPixelSize(R.dimen.scroll_label_margin_start)
            bar.labelFirstMinMarginTop = bar.getResources().getDimensionPixelSize(R.dimen.scroll_label_first_min_margin_top)
            
            recyclerView?.let { scrollBarLayout.recyclerView = it }
            // Hiding rather than removing the data view keeps its space in the track layout.
            if (isScrollLabelHidden()) {
                scrollBarLayout.data.setVisibility(View.INVISIBLE)
            }
            recyclerView?.addOnScrollListener(FastScrollListener(this))
            scrollBarLayout.addOnLayoutChangeListener(LayoutChangeListener(this))
            scrollBarLayout.scrollbar.setOnTouchListener(ScrollBarTouchListener(this))
            backTopBtn = view.findViewById(R.id.back_top)
            backTopBtn.setOnClickListener { scrollToTop() }
        }
        noPhotosLayout = view.findViewById(R.id.cgallery_no_photos_layout)
        onViewReady(view)
        setupViews()
        // The activity has a single exit shared-element callback, so each fragment installs its
        // own when its view is created.
        activity?.setExitSharedElementCallback(sharedElementCallback)
        // Native ads load only once per process: the shared NativeAdsManager state blocks a second
        // request while one is running or after one has finished.
        if (getLayoutMode() == 1) {
            val adState = NativeAdsManager.getInstance()
            val context = view.context
            if (!adState.isLoading && !adState.isLoaded) {
                val application = context.applicationContext as? Application
                if (application != null) {
                    adState.isLoading = true
                    val helper = AdsHelper.getInstance(application)
                    val callback = NativeAdsLoadCallback(adState)
                    if (!helper.adSources.isEmpty()) {
                        val min = Math.min(5, 1)
                        helper.loadNativeAds(context, helper.adSources.listIterator(), 305, min, "", 0, callback)
                    }
                }
            }
            val liveData = adState.nativeAdsLiveData
            // Each ad list from the shared LiveData replaces the adapter's ads and redraws every
            // row.
            liveData.observe(viewLifecycleOwner) { list ->
                adapter.nativeAds.clear()
                adapter.nativeAds.addAll(list)
                adapter.refreshAll()
            }
        }
        // Restores the selection saved in onSaveInstanceState and pushes it to privateDataLiveData
        // and the selection listeners.
        if (isPickerMode()) {
            val liveData = selectViewModel.mediaItemsLiveData
            // The observer removes itself after the first value. notifySelectionChanged writes
            // this same LiveData, and without the removal it would feed the selection back into
            // this observer.
            val firstDelivery: (List<MediaItem>) -> Unit = { list ->
                selectedItems.clear()
                selectedItems.addAll(list)
                GalleryLiveDataHolder.privateDataLiveData.value = selectedItems
                notifySelectionChanged()
                onDataUpdated()
                liveData.removeObservers(viewLifecycleOwner)
            }
            liveData.observe(viewLifecycleOwner, Observer(firstDelivery))
        }
    }

    /**
     * Connects DragSelectTouchListener to the selection. Adding is refused once the limit is
     * reached, while removing is always allowed. Only MediaItem rows can be selected, so group
     * headers and other row types are skipped during a drag.
     */
    private val dragSelectCallback = object : DragSelectCallback {
        override fun setSelected(index: Int, selected: Boolean) {
            if (selected && isSelectionLimitReached()) return
            setItemSelected(index, selected)
        }
        override fun isSelected(index: Int): Boolean = isItemSelected(this@BaseMediaFragment, index)
        override fun isIndexSelectable(index: Int): Boolean = adapter.getItem(index) is MediaItem
    }

    /** Null leaves the grid without pinch-to-change columns. */
    open fun createScaleListener(): ScaleRecyclerView.OnScaleListener? = ScaleListener(this)

    /** Pinch on the grid: changes the column count of [fragment] by one. */
    class ScaleListener(private val fragment: BaseMediaFragment) : ScaleRecyclerView.OnScaleListener {
        // Adds a column; for example, 4 becomes 5. changeColumnCount drops any result outside its
        // allowed range.
        override fun onScaleDown() {
            val count = fragment.layoutManager?.spanCount ?: 0
            fragment.changeColumnCount(count + 1)
        }
        // Removes a column; for example, 2 would become 1, which changeColumnCount rejects.
        override fun onScaleUp() {
            val count = fragment.layoutManager?.spanCount ?: 0
            fragment.changeColumnCount(count - 1)
        }
    }

    /**
     * Starts disabled, so back presses pass through until select mode begins on a long press or
     * from restored state.
     */
    private val backPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            exitSelectMode()
            isEnabled = false
        }
    }

    /**
     * For example, 6 columns in portrait sets isFullRow and 5 does not. In landscape the cutoff is
     * resolveSpanCount(5). requireContext throws IllegalStateException when the fragment is
     * detached, and then the portrait rule is used.
     */
    fun updateFullRowFlag(newCount: Int) {
        isFullRow = try {
            if (requireContext().resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                newCount > SpanLayout.resolveSpanCount(5)
            } else newCount > 5
        } catch (e: IllegalStateException) {
            newCount > 5
        }
    }

    open protected fun onDataUpdated() {}

    /**
     * The selection is cleared before the broadcast, so listeners see a size of 0; refreshAll then
     * redraws every row's check state.
     */
    fun clearSelection() {
        selectedItems.clear()
        notifySelectionChanged()
        onSelectionCleared()
        adapter.refreshAll()
    }

    fun setNoPhotosVisible(visible: Boolean) {
        if (visible) noPhotosLayout.setVisibility(View.VISIBLE) else noPhotosLayout.setVisibility(View.GONE)
    }

    open fun postSelectModeEvent(inSelectMode: Boolean) {
        if (shouldPostEvents()) EventBus.getDefault().post(SelectModeEvent(inSelectMode))
    }

    /**
     * Before launching, the adapter's current list and the tapped position are published through
     * GalleryLiveDataHolder. The launch passes the item, this class's simple name and the
     * selection cap. The shared element is named by the item's mediaId as text, the same value
     * onMapSharedElements looks up as a view tag. Non-media rows are ignored.
     */
    open fun openDetail(view: View, position: Int) {
        val fromFragment = this::class.simpleName
        val activity = activity
        if (activity != null) {
            val item = adapter.getItem(position)
            if (item is MediaItem) {
                if (isPickerMode() && getMaxSelectCount() != 1) {
                    GalleryLiveDataHolder.privateDataLiveData.value = selectedItems
                }
                val intent = Intent(activity, SelectDetailActivity::class.java)
                saveDetailItems(item)
                saveDetailPosition(position)
                val extras = arguments ?: Bundle()
                extras.putParcelable("args-items", item)
                extras.putString("args-from-fragment", fromFragment)
                extras.putInt("args-max-select-count", getMaxSelectCount())
                intent.putExtras(extras)
                val sharedElements = arrayOfNulls<Pair<View, String>>(1)
                sharedElements[0] = Pair(view, item.mediaId.toString())
                // Request code 1; results may also arrive through HomeActivityResultEvent, which
                // goes to onActivityResult.
                startActivityForResult(intent, 1, ActivityOptionsCompat.makeSceneTransitionAnimation(activity, *sharedElements).toBundle())
            }
        }
    }

    /**
     * Deferred to a later main-loop turn, so a caller such as the back callback returns before the
     * selection is cleared and the rows redraw.
     */
    fun exitSelectMode() {
        mainHandler.post {
            postSelectModeEvent(false)
            backPressedCallback.isEnabled = false
            clearSelection()
        }
    }

    /**
     * The holder LiveData that gets the list depends on picker mode. isDetailOpened is set here,
     * which blocks onItemClick until a finish event clears it.
     */
    open fun saveDetailItems(item: MediaItem?) {
        val list = adapter.getCurrentList() as List<MediaItem>
        if (isPickerMode()) {
            GalleryLiveDataHolder.recycleBinDataLiveData.value = list
        } else {
            GalleryLiveDataHolder.favoriteDataLiveData.value = list
        }
        isDetailOpened = true
    }

    open fun saveDetailPosition(position: Int) {
        if (isPickerMode()) {
            GalleryLiveDataHolder.mediaTypeLiveData.value = position
        } else {
            GalleryLiveDataHolder.countLiveData.value = position
        }
    }

    /**
     * Each remaining item is redrawn because the adapter shows selection order through
     * getMediaType, and removing one shifts the index of every item after it.
     */
    fun removeSelectedItem(mediaItem: MediaItem) {
        if (selectedItems.contains(mediaItem)) {
            selectedItems.remove(mediaItem)
            selectViewModel.mediaItemsLiveData.value = ArrayList(selectedItems)
            adapter.notifyItemChanged(adapter.indexOfMediaItem(mediaItem))
            for (item in selectedItems) {
                adapter.notifyItemChanged(adapter.indexOfMediaItem(item))
            }
        }
    }

    /**
     * Every selection change ends here: an EventBus broadcast when enabled, then a fresh copy of
     * the list in the ViewModel, so observers never hold the live selectedItems list.
     */
    open protected fun notifySelectionChanged() {
        if (shouldPostEvents()) {
            EventBus.getDefault().post(SelectSizeChangeEvent(selectedItems.size, isAllSelected()))
        }
        val liveData = selectViewModel.mediaItemsLiveData
        val list = ArrayList<MediaItem>()
        list.addAll(selectedItems)
        liveData.value = list
    }

    /**
     * Only MediaItem rows are collected, so headers and other row types never enter the selection.
     */
    fun selectAll() {
        selectedItems.clear()
        for (i in 0 until adapter.itemCount) {
            val item = adapter.getItem(i)
            if (item is MediaItem) {
                selectedItems.add(item)
            }
        }
        notifySelectionChanged()
        onAllSelected()
        adapter.refreshAll()
    }

    /**
     * Acts only when the state actually changes, so a drag that reports the same index again posts
     * no duplicate MediaItemPositionEvent. The event uses 0 for added and 1 for removed.
     */
    fun setItemSelected(position: Int, selected: Boolean) {
        val item = adapter.getItem(position)
        if (item is MediaItem) {
            var changed = false
            val contains = selectedItems.contains(item)
            if (selected && !contains) {
                selectedItems.add(item)
                EventBus.getDefault().post(MediaItemPositionEvent(0, item))
                changed = true
            } else if (!selected && contains) {
                selectedItems.remove(item)
                EventBus.getDefault().post(MediaItemPositionEvent(1, item))
                changed = true
            }
            if (changed) {
                adapter.notifyItemChanged(position)
                notifySelectionChanged()
            }
        }
    }

    /**
     * Portrait accepts 2 to 8 columns. Landscape accepts the range from SpanLayout.spanMap[2] to
     * spanMap[8], and rejects everything if either entry is missing. A valid change recomputes the
     * sizes, replaces the Glide preloader, updates the span count and rebinds every row. Only
     * portrait changes reach onColumnChanged.
     */
    fun changeColumnCount(newCount: Int) {
        val inRange = if (orientation == 0) {
            2 <= newCount && newCount < 9
        } else {
            val spanMap = SpanLayout.spanMap
            val min = spanMap[2]
            val max = spanMap[8]
            min != null && max != null && min <= newCount && newCount <= max
        }
        if (inRange && columnCount != newCount) {
            columnCount = newCount
            gridSize = SpanLayout.calcItemWidth(newCount, orientation)
            spanCount = SpanLayout.calcPhotoSize(gridSize, orientation)
            gridItemDecoration.itemSize = gridSize
            adapter.overrideSize = gridSize
            recyclerView?.removeOnScrollListener(preloader)
            val sizeProvider = FixedPreloadSizeProvider<FileItem>(gridSize, gridSize)
            preloader = RecyclerViewPreloader(Glide.with(this), adapter, sizeProvider, columnCount * 10)
            recyclerView?.addOnScrollListener(preloader)
            recyclerView?.setItemViewCacheSize(columnCount * 10)
            layoutManager?.spanCount = newCount
            updateFullRowFlag(newCount)
            adapter.notifyItemRangeChanged(0, adapter.itemCount)
            recyclerView?.invalidateItemDecorations()
            if (orientation == 0) {
                onColumnChanged(newCount)
            }
            if (currentLayoutMode == 1) {
                // In layout mode 1 the media is reloaded one second later; the delayed post is
                // attached to the view.
                view?.postDelayed({ loadMedia() }, 1000L)
            }
        }
    }

    /**
     * Applies selection events posted by another fragment, in picker mode only. A fragment that
     * posts while resumed skips its own event through the isResumed check. The event's position is
     * 0 for add and 1 for remove. The row is redrawn only when the item is present in this
     * adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onSelectedChangedEvent(event: MediaItemPositionEvent) {
        if (isResumed || !isPickerMode()) return
        if (event.position == 0) {
            selectedItems.add(event.mediaItem)
        } else {
            val indexOf = selectedItems.indexOf(event.mediaItem)
            if (indexOf >= 0 && indexOf < selectedItems.size) {
                selectedItems.removeAt(indexOf)
            }
        }
        val position = adapter.indexOfMediaItem(event.mediaItem)
        if (position < 0 || position >= adapter.itemCount) return
        adapter.notifyItemChanged(position)
        notifySelectionChanged()
    }

    open fun isScrollLabelHidden(): Boolean = false

    /**
     * Implemented by a parent fragment to take over showBackTop and hideBackTop while its detail
     * view is open.
     */
    interface OnMediaFragmentListener {
        fun isDetailOpen(): Boolean
        fun closeDetail()
    }

    /**
     * The adapter host: each query answers from fragment state as shown, and the click paths lead
     * into selection or openDetail.
     */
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

        // The zero-based position in selection order, or -1 when the item is not selected; for
        // example, the third item picked answers 2.
        override fun getMediaType(item: MediaItem): Int = selectedItems.indexOf(item)

        // Screens that answer false (search results) never enter selection by long-press. The
        // limit is checked before select mode starts, so a full selection cannot begin a drag.
        override fun onItemLongClick(view: View, position: Int) {
            if (!selectsOnLongPress()) return
            if (isSelectionLimitReached()) return
            if (!isPickerMode()) {
                postSelectModeEvent(true)
                toggleSelectAt(this@BaseMediaFragment, position)
                backPressedCallback.isEnabled = true
                adapter.refreshAll()
            }
            // Start drag selection from the long-pressed item
            val dragListener = selectTouchListener
            // Drag state is reset only when no drag is running. The start index goes through
            // receiver.setSelected, which re-checks the limit. In the non-picker path the item was
            // already selected, so setItemSelected sees no change and posts nothing more.
            if (!dragListener.isActive) {
                dragListener.lastDraggedIndex = -1
                dragListener.minReached = -1
                dragListener.maxReached = -1
                dragListener.autoScrollHandler.removeCallbacks(dragListener.autoScrollRunnable)
                dragListener.notifyAutoScroll(false)
                dragListener.inTopHotspot = false
                dragListener.inBottomHotspot = false
                // A long press on a header or other non-media row leaves the drag inactive.
                if (!dragListener.receiver.isIndexSelectable(position)) {
                    dragListener.isActive = false
                    dragListener.initialSelection = -1
                } else {
                    dragListener.receiver.setSelected(position, true)
                    dragListener.isActive = true
                    dragListener.initialSelection = position
                    dragListener.lastDraggedIndex = position
                }
            }
        }

        // In picker mode a tap toggles selection; otherwise the subclass decides through
        // onItemClicked. Both are skipped while the detail activity is open.
        override fun onItemClick(view: View, position: Int) {
            if (isDetailOpened) return
            if (isPickerMode()) {
                toggleSelectAt(this@BaseMediaFragment, position)
            } else {
                clickedPosition = position
                onItemClicked(view, position)
            }
        }

        // Records the position first, because onMapSharedElements reads clickedPosition when the
        // transition runs.
        override fun onItemTouch(view: View, position: Int) {
            clickedPosition = position
            openDetail(view, position)
        }

        override fun onPositionChanged(i: Int) = this@BaseMediaFragment.onPositionChanged(i)
    }

    /**
     * While this returns false, scroll-bar setup and label building are skipped and the scroll-bar
     * fields stay unset.
     */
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
        // For example, with 4 columns the jump happens only when the first fully visible position
        // is past 40.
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
            // The labels' vertical room is the bar height minus its padding and one label's
            // height. A zero or negative room, such as before layout, or an empty list produces no
            // labels.
            val track = bar.height - bar.paddingTop - bar.paddingBottom - bar.labelHeight
            if (list.isEmpty() || track <= 0) return
            var lastTop = Int.MIN_VALUE
            for ((index, item) in list.withIndex()) {
                if (item !is GroupItem) continue
                // A header's top is scaled by its index in the list. For example, a room of 1000
                // px, 200 items and a header at index 50 gives 250 px, raised to
                // labelFirstMinMarginTop if that is larger.
                val top = maxOf(bar.labelFirstMinMarginTop, track * index / list.size)
                // With a labelHeight of 40, a label placed at 250 means the next one needs a top
                // of at least 290, or it is dropped.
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
        // Forces full opacity before the snapshot is taken, so the captured image is not faded.
        override fun onCaptureSharedElementSnapshot(view: View?, matrix: Matrix?, screenBounds: RectF?): Parcelable {
            if (view != null) {
                view.setAlpha(1.0f)
            }
            return super.onCaptureSharedElementSnapshot(view, matrix, screenBounds)
        }
        // Replaces the system's mapping with the iv_image of the row at clickedPosition, found by
        // its mediaId tag. If that row has no view or no transition name, the mapping passed in is
        // kept.
        override fun onMapSharedElements(names: MutableList<String>, sharedElements: MutableMap<String, View>) {
            val item = adapter.getItem(clickedPosition)
            if (item is MediaItem) {
                val view: View? = recyclerView?.findViewWithTag<View>(item.mediaId)
                if (view != null) {
                    val image = view.findViewById<View>(R.id.iv_image)
                    if (image.getTransitionName() != null) {
                        names.clear()
                        names.add(image.getTransitionName())
                        sharedElements.clear()
                        sharedElements.put(image.getTransitionName(), image)
                    }
                }
            }
        }
    }

    /**
     * Handles a return from the detail activity that was opened by this class, matched by simple
     * name. The transition is postponed. It starts at once when the item is already on screen;
     * otherwise the list scrolls to it, and LayoutReadyListener is registered on the next global
     * layout.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onActivityReenterEvent(event: ActivityReenterEvent<MediaItem>) {
        if (Objects.equals(event.fromFragment, this::class.simpleName)) {
            val position = adapter.indexOfMediaItem(event.data)
            if (position >= 0 && position < adapter.getCurrentList().size) {
                clickedPosition = position
                val firstVisible = layoutManager?.findFirstVisibleItemPosition() ?: 0
                val lastVisible = layoutManager?.findLastVisibleItemPosition() ?: 0
                activity?.setExitSharedElementCallback(sharedElementCallback)
                activity?.let { ActivityCompat.postponeEnterTransition(it) }
                if (position >= firstVisible && position <= lastVisible) {
                    activity?.supportStartPostponedEnterTransition()
                } else {
                    recyclerView?.scrollToPosition(position)
                    recyclerView?.requestLayout()
                    val recycler = recyclerView
                    if (recycler != null) {
                        val viewTreeObserver = recycler.getViewTreeObserver()
                        if (viewTreeObserver != null) {
                            viewTreeObserver.addOnGlobalLayoutListener(LayoutReadyListener(this))
                        }
                    }
                }
            }
        }
    }

    /**
     * Tells the remaining fragments to reinstall their own exit callback, because the activity
     * still holds the one this fragment installed.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().post(SharedElementRefreshEvent())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshSharedElementCallback(event: SharedElementRefreshEvent) {
        activity?.setExitSharedElementCallback(sharedElementCallback)
    }

    /**
     * Any MemoryUpdatedEvent reloads through the subclass's loadMedia.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdatedEvent(event: MemoryUpdatedEvent) {
        loadMedia()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onActivityResultEvent(event: HomeActivityResultEvent) {
        onActivityResult(event.requestCode, event.resultCode, event.data)
    }

    /**
     * After any result, the adsFlag of the shared AdsHelper is set.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        activity?.run { AdsHelper.getInstance(application).adsFlag = true }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDetailActivityFinishEvent(event: PathFlagEvent) {
        if (Objects.equals(event.path, this::class.simpleName) && !event.flag) {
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
        @JvmStatic
        fun animateScrollBar(layout: BaseMediaFragment) {
            if (!layout.isResumed) {
                layout.scrollBarLayout.setVisibility(View.GONE)
                return
            }
            val distance = Ref.IntRef()
            distance.element = layout.scrollBarLayout.getWidth()
            if (layout.context != null) {
                distance.element = layout.scrollBarLayout.getWidth() * (if (ConnectivityChecker.isRtl(layout.requireContext())) -1 else 1)
            }
            val animator = ValueAnimator.ofFloat(0.0f, distance.element.toFloat())
            animator.addUpdateListener(ScrollBarFadeListener(layout, distance))
            animator.setDuration(500L)
            animator.start()
        }

        @JvmStatic
        fun hideBackTop(layout: BaseMediaFragment) {
            if (layout.isBackTopShowing) {
                layout.isBackTopShowing = false
                val listener = layout.mediaListener
                if (listener != null && listener.isDetailOpen()) {
                    layout.mediaListener?.closeDetail()
                } else {
                    layout.backTopBtn.setVisibility(View.GONE)
                }
            }
        }

        @JvmStatic
        fun isItemSelected(layout: BaseMediaFragment, position: Int): Boolean {
            val item = layout.adapter.getItem(position)
            return item is MediaItem && layout.selectedItems.contains(item)
        }

        @JvmStatic
        fun toggleSelectAt(layout: BaseMediaFragment, position: Int) {
            val item = layout.adapter.getItem(position)
            if (item is MediaItem) {
                if (layout.canSelect(item)) {
                    if (layout.selectedItems.contains(item)) {
                        layout.selectedItems.remove(item)
                        EventBus.getDefault().post(MediaItemPositionEvent(1, item))
                        if (layout.shouldSyncRemoval()) {
                            for (selected in layout.selectedItems) {
                                layout.adapter.notifyItemChanged(layout.adapter.indexOfMediaItem(selected))
                            }
                        }
                    } else if (!layout.isSelectionLimitReached()) {
                        layout.selectedItems.add(item)
                        EventBus.getDefault().post(MediaItemPositionEvent(0, item))
                    }
                    layout.adapter.notifyItemChanged(position)
                    layout.notifySelectionChanged()
                }
            }
        }

        @JvmStatic
        fun showBackTop(layout: BaseMediaFragment) {
            if (!layout.isBackTopShowing) {
                layout.isBackTopShowing = true
                val listener = layout.mediaListener
                if (listener != null && listener.isDetailOpen()) {
                    layout.mediaListener?.closeDetail()
                } else {
                    layout.backTopBtn.setVisibility(View.VISIBLE)
                }
            }
        }
    }
}
