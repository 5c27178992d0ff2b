/*
 * Shows a swipeable preview of gallery media in which the user marks items for selection, up to a
 * maximum count. The pager's pages come from a shared LiveData list, and an empty list closes the
 * screen. A second shared LiveData carries the current page index across recreation. The local
 * selected set mirrors a third shared list, and each change is posted as a MediaItemPositionEvent:
 * type 0 when an item is added or picked, type 1 when it is removed. With a max count of 1, the
 * check button picks the current item and finishes the screen instead of toggling.
 */
package com.fenvaro.photos.gallery.simple.ui.detail

import android.content.res.Configuration
import android.content.res.Resources
import android.content.res.TypedArray
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.detail.DetailBaseFragment
import app.util.Timestamps
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.simple.R
import gallery.repository.GalleryLiveDataHolder
import home.events.MediaItemPositionEvent
import home.events.MediaSelectedEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SelectDetailFragment : DetailBaseFragment(), View.OnClickListener {
    private lateinit var mCheckBtn: ImageView
    private lateinit var mPlayBtn: AppCompatImageView
    private lateinit var mTitle: TextView
    /**
     * Local copy of the shared selected list. Each LiveData emission replaces it wholesale, and
     * onClick edits it between emissions.
     */
    private val selectedItems: ArrayList<MediaItem> = arrayListOf()
    /**
     * Set by newInstance and restored from the saved bundle. A value of 1 switches to single-pick
     * mode, and -1 removes the limit check in onClick.
     */
    private var maxSelectCount: Int = 0
    /**
     * Distinct from the base class's fullscreen flag. When true, the content layout is pushed
     * below the status bar and hidden while fullscreen is entered.
     */
    private var fullScreen: Boolean = false
    /**
     * A value of 0 or less turns off the duration filter in updateCheckState. MediaSelectedEvent
     * updates it at runtime.
     */
    private var minVideoDuration: Long = 0L
    /**
     * Cleared on recreation, so a restored fragment returns false from useSharedElement.
     */
    private var autoHideEnabled: Boolean = true
    /**
     * Looked up only when fullScreen is true, and stays null otherwise.
     */
    private var mContentLayout: ViewGroup? = null
    override fun canDismissOnDrag(): Boolean = true
    private lateinit var mTopView: ViewGroup
    private lateinit var mTopBar: ViewGroup
    private lateinit var mToolbarTopView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // The key carries the class simple name as a prefix and must match the one written in
            // onSaveInstanceState.
            maxSelectCount = savedInstanceState.getInt("${SelectDetailFragment::class.java.simpleName}key-max-select-count")
            autoHideEnabled = false
        }
        arguments?.let { args ->
            fullScreen = args.getBoolean("key-full-screen", false)
            minVideoDuration = args.getLong("args-min-video-duration", 0L)
        }
        // Stays registered for the whole fragment lifetime, paired with unregister in onDestroy,
        // so MediaSelectedEvent updates arrive even while the view is destroyed.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun getLayoutId() = R.layout.fragment_detail_select

    override fun getToolbarContainer(): ViewGroup = mTopView

    override fun observeData() {
        GalleryLiveDataHolder.recycleBinDataLiveData
            .observe(viewLifecycleOwner) { list ->
                if (!list.isNullOrEmpty()) {
                    // Replaces the pager contents in place, then tells the adapter about the
                    // change.
                    items.clear()
                    items.addAll(list)
                    pagerAdapter.onItemsChanged()
                    pagerAdapter.notifyDataSetChanged()
                } else {
                    // A null or empty list leaves nothing to page through, so the screen closes.
                    activity?.finish()
                }
            }
        GalleryLiveDataHolder.mediaTypeLiveData
            .observe(viewLifecycleOwner) {
                // The index is stored even when it is out of range. The pager only moves when the
                // index falls inside items: index 5 with 3 items is kept but ignored.
                currentIndex = it
                if (items.isNotEmpty() && currentIndex in items.indices) {
                    viewPager.setCurrentItem(currentIndex, false)
                }
            }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("${SelectDetailFragment::class.java.simpleName}key-max-select-count", maxSelectCount)
        // Publishes the current index to the shared LiveData, so the observer in observeData
        // returns the pager to it after recreation.
        GalleryLiveDataHolder.mediaTypeLiveData.value = currentIndex

    }

    override fun setupContentViews(view: View) {
        val backView = view.findViewById<ImageView>(R.id.select_detail_back)
        backView.setOnClickListener(this)
        mTopBar = view.findViewById(R.id.select_detail_toolbar)
        mTopBar.setOnClickListener(this)
        mCheckBtn = view.findViewById(R.id.select_detail_check)
        mCheckBtn.setOnClickListener(this)
        // Single-pick mode shows a finish icon instead of a check mark.
        if (maxSelectCount == 1) {
            mCheckBtn.setImageResource(R.drawable.ic_preview_finish)
        }
        mTitle = view.findViewById(R.id.select_detail_title)
        // Only multi-pick mode tracks the shared selection, so in single-pick mode selectedItems
        // stays empty.
        if (maxSelectCount != 1) {
            GalleryLiveDataHolder.privateDataLiveData
                .observe(viewLifecycleOwner) {
                    selectedItems.run { clear(); addAll(it) }
                    updateCheckState()
                    updateTitle()
                }
        }
        mPlayBtn = view.findViewById(R.id.detail_play_btn)
        // Routes through onClick, so the play and pause toggle lives in one place.
        mPlayBtn.setOnClickListener {
            onClick(it)
        }

        // In landscape, both the pager and the detail layout fit system windows.
        if (viewPager.context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            viewPager.fitsSystemWindows = true
            view.findViewById<ViewGroup>(R.id.detail_layout).fitsSystemWindows = true
        }

        if (fullScreen) { // Chỉ khởi tạo khi fullscreen
            mContentLayout = view.findViewById(R.id.detail_content_layout)
        }
        // In fullScreen mode the content layout is offset by the status bar height, and a filler
        // view of that height is added to the root.
        if (fullScreen) {
            val context = view.context!!
            var statusBarHeight = 0
            val resources: Resources = context.resources
            // Reads the status bar height from the framework dimen resource, or uses 0 when that
            // resource is missing.
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                statusBarHeight = resources.getDimensionPixelSize(resourceId)
            }

            val layoutParams = mContentLayout?.layoutParams
            // The margin is applied only when the parent is a ConstraintLayout.
            if (layoutParams is ConstraintLayout.LayoutParams) {
                layoutParams.topMargin = statusBarHeight
            }
            mContentLayout?.layoutParams = layoutParams
            mContentLayout?.fitsSystemWindows = false

            // Filler view with the system bar color, as tall as the status bar
            val topPaddingView = View(context).apply {
                this.layoutParams =
                    ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight)
                val attrs: TypedArray = context.obtainStyledAttributes(intArrayOf(R.attr.systemBarBg))
                // Falls back to a fixed color when the theme does not define systemBarBg.
                val backgroundColor = attrs.getColor(0, -65281)
                // The TypedArray is recycled once the single color has been read.
                attrs.recycle()
                setBackgroundColor(backgroundColor)
            }

            (view as? ViewGroup)?.addView(topPaddingView)
        }
        mTopView = view.findViewById(R.id.detail_top_view)

        // Unlike the filler, this spacer is sized to the status bar height whether or not
        // fullScreen is set, and becomes 0 tall when the dimen is missing.
        mToolbarTopView = view.findViewById<View>(R.id.toolbar_top_view).apply {
            val resources = context.resources
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            
            // Luôn tính toán chiều cao status bar bất kể fullScreen hay không
            val statusBarHeight = if (resourceId > 0) {
                resources.getDimensionPixelSize(resourceId)
            } else {
                0
            }
            
            // Đặt chiều cao cho toolbar luôn bằng chiều cao của status bar
            val params = layoutParams
            params.height = statusBarHeight
            layoutParams = params
        }
    }
    /**
     * Tests the base class's fullscreen flag, not this class's fullScreen.
     */
    override fun onFullscreenEntered() {
        if (!fullscreen) {
            mTopBar.visibility = View.GONE
            mPlayBtn.visibility = View.GONE
        }
    }
    /**
     * Refreshes the check button for the new page. The play button shows only for videos outside
     * fullscreen, and every video page starts in the not-playing state.
     */
    override fun onMediaChanged(item: MediaItem?) {
        updateCheckState()
        if (item != null) {
            if (item is VideoItem && !fullscreen) {
                mPlayBtn.visibility = View.VISIBLE
            } else {
                mPlayBtn.visibility = View.GONE
            }
            if (item is VideoItem) {
                mPlayBtn.isSelected = false
            }
        }
    }
    override fun onDetailShown() {
        if (!fullscreen) {
            mTopBar.visibility = View.VISIBLE
            mPlayBtn.visibility = if (getCurrentItem2() is VideoItem) View.VISIBLE else View.GONE
        }
    }
    /**
     * The play button follows this class's fullScreen argument rather than the enter flag. When
     * the content layout exists, it hides on enter and shows on exit.
     */
    override fun applyFullscreenState(enter: Boolean) {
        super.applyFullscreenState(enter)
        if (getCurrentItem2() is VideoItem) {
            mPlayBtn.visibility = if (!fullScreen) View.VISIBLE else View.GONE
        }
        if (fullScreen) {
            mContentLayout?.visibility = if (enter) View.GONE else View.VISIBLE
        }
    }
    override fun useSharedElement(): Boolean = autoHideEnabled
    override fun onPlaybackResumed() {
        mPlayBtn.isSelected = true
    }
    override fun onPlaybackStopped() {
        mPlayBtn.isSelected = false
    }
    private fun updateCheckState() {
        val selectedCandidate = getCurrentItem2()
        // Selection is decided by list membership, which depends on how MediaItem defines
        // equality.
        val select: Boolean = (selectedCandidate != null && selectedItems.contains(selectedCandidate))
        val item = getCurrentItem2()
        if (item != null) {
            // The check button is shown when no minimum is set, for non-GIF images, for videos at
            // least minVideoDuration long, or when the item is already selected so it can still be
            // unselected. For example, with a minimum of 3000, an unselected video of duration
            // 2000 fails all four tests and is hidden.
            val shouldShow = minVideoDuration <= 0 || (item is ImageItem && !TextUtils.equals(
                item.mimeType2, "image/gif"
            )) || (item is VideoItem && item.duration >= minVideoDuration) || select
            mCheckBtn.visibility = if (shouldShow) View.VISIBLE else View.GONE
        }
        // When there is no current item, the button state becomes unselected.
        mCheckBtn.isSelected = select
    }

    override fun onClick(v: View?) {
        val id = v?.id ?: return
        if (id == R.id.select_detail_back) {
            activity?.onBackPressed()
        } else if (id == R.id.select_detail_check) {
            // Single-pick mode reports the current item with type 0 and closes at once, without
            // touching selectedItems.
            if (maxSelectCount == 1) {
                getCurrentItem2()?.let { item ->
                    EventBus.getDefault().post(MediaItemPositionEvent(0, item))
                }
                activity?.finish()
            } else {
                getCurrentItem2()?.let { item ->
                    val current = getCurrentItem2()
                    // An item that is already selected is removed locally and reported with type
                    // 1.
                    if (current != null && selectedItems.contains(current)) {
                        selectedItems.remove(item)
                        EventBus.getDefault().post(MediaItemPositionEvent(1, item))
                    } else {
                        // At the limit nothing is added: with a max of 9 and 9 already selected,
                        // the toast shows instead. A limit of -1 skips this check.
                        if (selectedItems.size >= maxSelectCount && maxSelectCount != -1) {
                            context?.let {
                                val limitCount = maxSelectCount
                                val now = System.currentTimeMillis()
                                // Throttle the limit toast
                                if (now - Timestamps.lastTime > 500L) {
                                    Toast.makeText(
                                        it,
                                        it.getString(R.string.toast_limit_decos, limitCount),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    Timestamps.lastTime = now
                                }
                            }
                        } else {
                            selectedItems.add(item)
                            EventBus.getDefault().post(MediaItemPositionEvent(0, item))
                        }
                    }
                    // Refreshes the button and title from the locally edited list.
                    updateCheckState()
                    updateTitle()
                }
            }
        } else if (id == R.id.detail_play_btn) {
            // A selected button means playing: a click pauses the current page, otherwise resumes
            // it. With no current page, neither playback nor the button changes.
            getCurrentPage()?.let { page ->
                if (v.isSelected) page.pause() else page.resume()
                v.isSelected = !v.isSelected
            }
        }
    }

    private fun updateTitle() {
        // The title shows only the number of selected items, passed to the format string as text.
        mTitle.text = getString(R.string.other_project_music_eq_selected_s, selectedItems.size.toString())
    }

    /**
     * Runs on the main thread and changes only the stored minimum. The check button reflects the
     * new minimum on the next updateCheckState call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectMinVideoDurationChanged(mediaSelectedEvent: MediaSelectedEvent) {
        minVideoDuration = mediaSelectedEvent.duration
    }

    companion object {
        @JvmStatic
        fun newInstance(maxSelectCount: Int): SelectDetailFragment {
            val fragment = SelectDetailFragment()
            // maxSelectCount is written straight into the field rather than into the arguments, so
            // onSaveInstanceState is what carries it across recreation.
            fragment.maxSelectCount = maxSelectCount
            fragment.arguments = null
            return fragment
        }
    }
}
