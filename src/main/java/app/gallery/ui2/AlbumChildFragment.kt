/*
 * Shows the media of one album, taken from the fragment arguments, in a themed grid with a
 * multi-select top bar, an optional gift button and a banner shown only in portrait. onCreate
 * reads the album before the base class runs, onCreateView builds a themed inflater, and
 * onViewReady binds the views and their visibility. setupViews subscribes mediaObserver, which
 * copies each view-model result into mediaItems, the adapter, the empty view and the subtitle.
 * mediaItems is the shared state that isAllSelected, saveDetailItems and saveDetailPosition read.
 * The observer is added with observeForever and is removed through releaseResources, which
 * onDestroy calls.
 */
package app.gallery.ui2

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import app.gallery.adapter.BaseGalleryAdapter
import app.gallery.listener.SelectCallback
import app.gallery.model.FileItem
import app.gallery.result.ItemsResult
import app.gallery.ui.GallerySelectFragment
import app.filter.ui.FilterMediaAdapter
import app.security.SecurePreferences
import app.util.ThemeManager
import app.ui.gallery.isLandscape
import com.fenvaro.photos.gallery.common.lib.R
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.widget.SelectTopView
import com.fenvaro.promotion.ads.helper.AdsHelper
import gallery.repository.GalleryLiveDataHolder
import java.lang.ref.WeakReference
import promotion.ConnectivityChecker
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView
import promotion.AdsChecker
import org.greenrobot.eventbus.EventBus

open class AlbumChildFragment : GallerySelectFragment() {

    /**
     * Set from the arguments in onCreate. While it is null, loadMedia does nothing and the title
     * keeps its layout text.
     */
    var albumItem: AlbumItem? = null

    lateinit var titleView: TextView
    lateinit var subtitleView: TextView

    lateinit var toolbar: Toolbar
    lateinit var selectTopView: SelectTopView
    lateinit var giftSwitchView: GiftSwitchView
    /**
     * Becomes true once state has been saved; after that, onPause stops clearing the view model's
     * media list.
     */
    var restored = false

    lateinit var bannerAdLayout: FrameLayout
    /**
     * The full media list of the last result, kept apart from the display list the adapter gets;
     * saveDetailPosition binary-searches it.
     */
    var mediaItems: List<MediaItem> = emptyList()

    override fun loadMedia() {
        albumItem?.let { album ->
            val live = getLayoutMode() == 1
            val viewModel = viewModel
            val spanCount = spanCount
            val columnCount = columnCount
            // An album of type 3 loads by media type 1 instead of by its own contents.
            if (album.type == 3) viewModel.loadMediaByType(1, live, spanCount, columnCount)
            else viewModel.loadAlbumMedia(album, live, spanCount, columnCount)
        }
    }

    /**
     * Keeps the top bar's count and select-all state in step after each change the base class
     * reports.
     */
    final override fun notifySelectionChanged() {
        super.notifySelectionChanged()
        selectTopView.setSelectCount(getSelectedCount())
        selectTopView.setAllSelected(isAllSelected())
    }

    override fun setupViews() {
        viewModel.mediaItems.observeForever(mediaObserver)
    }

    /**
     * Hook called with the display list on each result. Outside picker mode it does nothing here.
     */
    open fun onMediaListChanged(list: List<FileItem>) {
        if (isPickerMode()) selectTopView.setAllSelected(isAllSelected())
    }

    /**
     * Picks the text by which counts are zero. For example, 5 images and 0 videos give the
     * images-only text with 5, and 0 and 3 give the videos-only text with 3. Both zero or both
     * nonzero fall to the combined text.
     */
    fun updateSubtitle(imageSize: Int, videoSize: Int) {
        subtitleView.text =
            if (imageSize != 0 && videoSize == 0) {
                getString(R.string.cgallery_album_tips_images, imageSize)
            } else if (imageSize == 0 && videoSize != 0) {
                getString(R.string.cgallery_album_tips_videos, videoSize)
            } else {
                getString(R.string.cgallery_album_tips_all, imageSize, videoSize)
            }
    }

    /**
     * The top bar shows only in select mode, and the gift button is disabled while selecting.
     */
    final override fun postSelectModeEvent(selectMode: Boolean) {
        super.postSelectModeEvent(selectMode)
        selectTopView.visibility = if (selectMode) View.VISIBLE else View.GONE
        giftSwitchView.isEnabled = !selectMode
    }

    final override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate so the album is already set when the base class's creation
        // code runs.
        albumItem = arguments?.getParcelable("key-album-item")
        super.onCreate(savedInstanceState)
    }

    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val context = inflater.context
        // Reuses the shared ThemeManager, pointing it at the current context, or on first use
        // creates one whose theme mode comes from the key_theme preference, defaulting to -1.
        ThemeManager.instance?.apply {
            contextRef = WeakReference(context)
        } ?: run {
            val themeManager = ThemeManager()
            val securePreferences = SecurePreferences.getInstance(context)
            themeManager.preferences = securePreferences
            themeManager.themeMode = securePreferences.defaultPrefs.getInt("key_theme", -1)
            themeManager.contextRef = WeakReference(context)
            ThemeManager.instance = themeManager
        }

        // Wraps the fragment context in the dark or light album-child style. The !! relies on the
        // block above having set instance.
        val themedContext = ThemeManager.instance!!.run {
            if (isDarkTheme()) ContextThemeWrapper(
                this@AlbumChildFragment.context,
                R.style.CGallery_Album_Child_Dark
            ) else ContextThemeWrapper(
                this@AlbumChildFragment.context,
                R.style.CGallery_Album_Child_Light
            )
        }

        val themedInflater = inflater.cloneInContext(themedContext)
        viewInflater = themedInflater

        return themedInflater.inflate(getLayoutRes(), container, false)
    }

    /**
     * Compares sizes only. With 10 media items, any 10 selected items count as all selected, and
     * an empty list with an empty selection also gives true.
     */
    final override fun isAllSelected(): Boolean = selectedItems.size == mediaItems.size


    final override fun createAdapter(): BaseGalleryAdapter {
        return FilterMediaAdapter(layoutInflater, stateObserver, itemListener)
    }

    final override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Records that state was saved; onPause reads this flag.
        restored = true
    }

    override fun onViewReady(view: View) {
        super.onViewReady(view)
        // UI 初始化
        titleView = view.findViewById(R.id.tv_title)
        subtitleView = view.findViewById(R.id.tv_subtitle)
        albumItem?.let { titleView.text = it.getDisplayName(view.context) }
        toolbar = view.findViewById(R.id.children_toolbar)
        toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
        // 初始化多选顶部栏
        selectTopView = view.findViewById(R.id.select_top_bar)
        selectTopView.initView()
        selectTopView.setSelectCallback(selectCallback)
        giftSwitchView = view.findViewById(R.id.iv_gift_cover)
        // The gift button shows only when online, with no premium and ads not removed.
        if (ConnectivityChecker.isConnected(view.context) && !AdsChecker.isPremium() && !AdsChecker.isAdsRemoved(
                view.context
            )
        ) {
            giftSwitchView.visibility = View.VISIBLE
            AdsChecker.bindGiftView(requireActivity(), giftSwitchView)
            // Added as an observer of the view lifecycle, so the gift view follows the view's
            // lifecycle rather than the fragment's.
            viewLifecycleOwner.lifecycle.addObserver(giftSwitchView)
        } else {
            giftSwitchView.visibility = View.GONE
        }
        // In picker mode the top bar is visible from the start with the current counts, not only
        // after entering select mode.
        if (isPickerMode()) {
            selectTopView.visibility = View.VISIBLE
            selectTopView.setSelectCount(getSelectedCount())
            selectTopView.setAllSelected(isAllSelected())
        }
        bannerAdLayout = view.findViewById(R.id.gallery_bannerAd)
        // The banner loads only in portrait. onDestroy checks the same condition before
        // destroying it.
        if (!view.context.isLandscape()) {
            (view.context.applicationContext as? Application)?.let { application ->
                AdsHelper.getInstance(application)
                    .showBannerAd(bannerAdLayout.context, bannerAdLayout)
            }
        }
    }

    /**
     * Publishes the full mediaItems list, not the display list, through a different holder in
     * picker mode than otherwise, and then marks the detail screen as opened.
     */
    override fun saveDetailItems(item: MediaItem?) {
        if (isPickerMode()) GalleryLiveDataHolder.recycleBinDataLiveData.value = mediaItems
        else GalleryLiveDataHolder.favoriteDataLiveData.value = mediaItems
        isDetailOpened = true
    }

    override fun saveDetailPosition(pos: Int) {
        // 将适配器位置转换为媒体列表中的索引
        var realPos = pos
        // The adapter position may not match a media index. A MediaItem is found by binary search
        // with MediaItem.COMPARATOR, which assumes mediaItems is sorted by that comparator.
        adapter.getItem(pos)?.let { item ->
            if (item is MediaItem) {
                realPos = mediaItems.binarySearch(item, MediaItem.COMPARATOR)
            }
        }
        // A search miss gives a negative insertion point, and a non-media entry keeps the raw
        // position, which may be past the end; both fall back to 0. For example, pos 7 with 5
        // media items becomes 0.
        if (realPos < 0 || realPos >= mediaItems.size) realPos = 0
        if (isPickerMode()) GalleryLiveDataHolder.mediaTypeLiveData.value = realPos
        else GalleryLiveDataHolder.countLiveData.value = realPos
    }

    override fun releaseResources() {
        viewModel.mediaItems.removeObserver(mediaObserver)
    }

    final override fun onPause() {
        super.onPause()
        // Clears the view model's media only while state has not been saved. Once
        // onSaveInstanceState has run, the list is kept.
        if (!restored) viewModel.mediaItems.value = null
    }


    final override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        releaseResources()
        // Views are removed first. The banner is then destroyed only in portrait, the same
        // condition under which onViewReady showed it, and not at all without a context.
        bannerAdLayout.removeAllViews()
        context?.let { ctx ->
            if (!ctx.isLandscape()) {
                (ctx.applicationContext as? Application)?.let { application ->
                    AdsHelper.getInstance(application)
                        .destroyBannerAd(bannerAdLayout)
                }
            }
        }
    }

    final override fun shouldPostEvents(): Boolean = false

    override fun getLayoutRes(): Int = R.layout.fragment_album_child

    /**
     * Forwards the top bar's actions to the fragment's own selection methods.
     */
    val selectCallback = object : SelectCallback {
        override fun selectAll() {
            this@AlbumChildFragment.selectAll()
        }

        override fun exitSelectMode() {
            this@AlbumChildFragment.exitSelectMode()
        }

        override fun clearSelection() {
            this@AlbumChildFragment.clearSelection()
        }
    }

    /**
     * One delivery updates the media list, the empty view, the adapter and the counts together.
     * onMediaListChanged runs after mediaItems is replaced, since the select-all state reads it.
     */
    val mediaObserver = Observer<ItemsResult<FileItem>?> { result ->
        if (result != null) {
            mediaItems = result.mediaItems
            onMediaListChanged(result.displayList)
            setNoPhotosVisible(result.displayList.isEmpty())
            adapter.submitList(result.displayList)
            updateSubtitle(result.imageCount, result.videoCount)
        }
    }

    /**
     * Returns 0, so this class always loads with live set to false.
     */
    override fun getLayoutMode(): Int = 0

}
