/*
 * Runs a media picker screen made of three parts: a collapsible album card on top, a child
 * MediaPickerFragment that shows the grid, and a horizontal strip of the items picked so far.
 * onCreate sets the picker type, selection limits and flags from arguments and saved state.
 * onViewCreated then creates or finds the child grid, starts the album load and restores a saved
 * selection from SelectViewModel. Picks and unpicks arrive as EventBus events and update
 * mSelectedItems, a list the strip adapter shares, and dragging in the strip reorders that list
 * and the grid's list together. The Next button, or the first pick when only one item is allowed,
 * hands the selection back through an activity result or ShareLauncher.
 */
package gallery.select

import android.animation.ValueAnimator
import android.app.Activity
import android.content.ClipData
import android.content.ClipDescription
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.gallery.album2.DefaultAlbumListAdapter
import app.gallery.proxy.CGalleryCallbackProxy
import app.gallery.listener.PositionListener
import app.picker.SelectedItemsAdapter
import app.ui.gallery.runTransaction
import app.ui.gallery.forEachFragment
import com.airbnb.lottie.LottieAnimationView
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.R
import com.google.android.material.tabs.TabLayout
import home.events.AlbumSelectEvent
import home.events.MediaItemPositionEvent
import home.events.MemoryUpdatedEvent
import home.events.RestoreAlbumEvent
import java.util.ArrayList
import java.util.Collections
import java.util.Objects
import jp.wasabeef.recyclerview.animators.ScaleInAnimator
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import share.ShareLauncher
import simple.viewmodel.AlbumListCoroutine
import simple.viewmodel.SelectViewModel

/**
 * Acts as its own View.OnClickListener, so clicks on close, the album toggle, the mask and Next
 * all go through onClick, which dispatches on the view id.
 */
class SelectFragment : Fragment(), View.OnClickListener {

    companion object {
        /**
         * Process-wide flag: once the user taps the album toggle while the hint animation plays,
         * it turns false and every later instance hides the Lottie view in onCreateView.
         */
        internal var sShowLottieHint: Boolean = true
    }

    /**
     * Scoped to the activity, so the album list and the copied selection outlive this fragment's
     * view and fragment recreation.
     */
    private val mViewModel by activityViewModels<SelectViewModel>()

    private lateinit var mAlbumCard: ViewGroup
    private lateinit var mAlbumCardMask: View
    private lateinit var mAlbumAdapter: DefaultAlbumListAdapter
    private lateinit var mSelectListFragment: MediaPickerFragment
    private lateinit var mSelectedAdapter: SelectedItemsAdapter
    private lateinit var mSelectedLayoutManager: LinearLayoutManager
    private lateinit var mUpDownImg: ImageView
    private lateinit var mUpDownLayout: ViewGroup
    private lateinit var mLottieAnimator: LottieAnimationView

    private lateinit var mPopupText: TextView
    private lateinit var mMultiLayout: ViewGroup
    private lateinit var mMultiTips: TextView
    private lateinit var mMultiCount: TextView
    private lateinit var mMultiNext: TextView

    /**
     * Gates the album toggle and the mask clicks; nothing in this class sets it to false.
     */
    private var mUpDownEnabled = true

    /**
     * Next is enabled only once at least this many items are picked; see updateMultiCount.
     */
    private var mMinSelectCount = 1
    /**
     * A value of 1 keeps the multi-select bar hidden and makes the first pick finish at once; -1
     * shows the no-limit tips text.
     */
    private var mMaxSelectCount = 9
    /**
     * The same list instance is handed to SelectedItemsAdapter, so every add, remove or swap here
     * must be followed by the matching notify call on mSelectedAdapter.
     */
    private val mSelectedItems = ArrayList<MediaItem>()

    /**
     * Media type the grid currently loads; in the tabbed picker it also sets the tab order,
     * putting the all tab first for 1, the photo tab for 2 and the video tab for 4.
     */
    internal var mSelectMediaType = 1
    /**
     * Picker type derived in onCreate: 1 means the tabbed picker, otherwise it equals the
     * requested media type.
     */
    private var mMediaType = 1
    /**
     * Passed to the grid when it is created and kept across recreation.
     */
    private var mContainVideo4K = true
    /**
     * Chooses how finishWithSelection returns: true sets an activity result and finishes, false
     * goes through ShareLauncher instead.
     */
    private var mFinishActivity = true
    private var mContainCameraBtn = false
    private var mContainSample = false
    private var mFilterOutGif = false

    /**
     * Makes the album card expand automatically only on the first album list delivery.
     */
    private var mFirstLoad = true

    private val viewModel
        get() = mViewModel

    private var mFullScreen = false

    /**
     * Album the grid shows; null until one is picked or restored from saved state.
     */
    private var mAlbumItem: AlbumItem? = null
    /**
     * Caller-supplied bundle, read only for its request code when handing off through
     * ShareLauncher.
     */
    private var mSelectBundle: Bundle? = null

    /**
     * Tapping an album row switches the grid to that album, collapses the card and shows the album
     * name as the title.
     */
    private val mAlbumClickListener = object : PositionListener {
        override fun onItemTouch(view: View, position: Int) {
            // getItem can return null for a position the adapter does not resolve, and then
            // nothing changes.
            val album = mAlbumAdapter.getItem(position)
            if (album != null) {
                mAlbumItem = album
                applyAlbumSelection()
                mUpDownImg.isSelected = false
                animateAlbumCard(false)
                context?.let {
                    mPopupText.text = album.getDisplayName(it)
                }
            }
        }

        override fun onPositionChanged(position: Int) {
            // do nothing.
        }
    }

    /**
     * Tapping a thumbnail in the strip unpicks it: the grid drops it first, then the strip list
     * and its view.
     */
    private val mSelectedClickListener = object : PositionListener {
        override fun onItemTouch(view: View, position: Int) {
            // Guards against NO_POSITION (-1) and stale positions from a row that was already
            // removed.
            if (position <= -1 || position >= mSelectedItems.size) return
            val deselectItem = mSelectedItems[position]
            mSelectListFragment.removeSelectedItem(deselectItem)

            mSelectedItems.removeAt(position)
            mSelectedAdapter.notifyItemRemoved(position)

            updateMultiCount()
        }

        override fun onPositionChanged(position: Int) {
            // do nothing.
        }
    }

    /**
     * Lets the user reorder the picked strip by dragging sideways; a zero swipe flag disables
     * swiping.
     */
    private val mItemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {

        private var fromPosition = 0
        private var toPosition = 0

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            fromPosition = viewHolder.adapterPosition
            toPosition = target.adapterPosition

            if (fromPosition != toPosition) {
                if (!mSelectedItems.isNullOrEmpty()) {
                    // Both lists are swapped at the same indices, so they keep the same order only
                    // while the grid's selectedItems matches mSelectedItems index for index.
                    Collections.swap(mSelectedItems, fromPosition, toPosition)

                    Collections.swap(mSelectListFragment.selectedItems, fromPosition, toPosition)

                    // Refreshes the whole grid so its items reflect the new order.
                    mSelectListFragment.adapter.refreshAll()
                }
                mSelectedAdapter.notifyItemMoved(fromPosition, toPosition)
            }
            // Returning true tells ItemTouchHelper the move was accepted, so dragging continues
            // from the new position.
            return true
        }

        override fun getMovementFlags(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder
        ): Int {
            val dragFlags = ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
            val swipeFlags = 0
            return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags)
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

        }
    })

    /**
     * Expanding slides the card down from one full height above to its place, fades the mask from
     * 0 to 1 and grows the card from scale 0 to 0.9; collapsing runs the same ranges backwards.
     * Example: a 600 px card expands from translationY -600 to 0.
     */
    private fun animateAlbumCard(expand: Boolean) {
        val height = mAlbumCard.height.toFloat()
        val animator = ValueAnimator.ofFloat(
            if (expand) -height else 0f,
            if (expand) 0f else -height
        )
        animator.duration = 500L
        animator.addUpdateListener {
            val value = it.animatedValue as Float
            mAlbumCard.translationY = value
            // Each frame forces the card visible, so after collapsing it stays visible but shifted
            // up and scaled to 0.
            mAlbumCard.visibility = View.VISIBLE
        }

        val alphaAnimator = ValueAnimator.ofFloat(
            if (expand) 0f else 1f,
            if (expand) 1f else 0f
        )
        alphaAnimator.duration = 500L
        alphaAnimator.addUpdateListener {
            val value = it.animatedValue as Float
            mAlbumCardMask.alpha = value
        }
        val scaleAnimator = ValueAnimator.ofFloat(
            if (expand) 0f else 0.9f,
            if (expand) 0.9f else 0f
        )
        scaleAnimator.duration = 500L
        scaleAnimator.addUpdateListener {
            val value = it.animatedValue as Float
            mAlbumCard.scaleX = value
            mAlbumCard.scaleY = value
        }
        // The three animators start together with equal 500 ms durations, so they stay in step
        // without an AnimatorSet.
        animator.start()
        alphaAnimator.start()
        scaleAnimator.start()
    }

    /**
     * Example with min 3: two picks show the badge "2" with Next disabled, and a third pick
     * enables and selects Next. With no picks the badge is hidden.
     */
    private fun updateMultiCount() {
        if (mSelectedItems.size > 0) {
            mMultiCount.text = mSelectedItems.size.toString()
            mMultiCount.visibility = View.VISIBLE
            if (mSelectedItems.size >= mMinSelectCount) {
                mMultiNext.apply {
                    isEnabled = true
                    isSelected = true
                }
            } else {
                mMultiNext.apply {
                    isSelected = false
                    isEnabled = false
                }
            }
        } else {
            mMultiNext.apply {
                isSelected = false
                isEnabled = false
            }
            mMultiCount.visibility = View.GONE
        }
    }

    /**
     * Copies the uri, path and MIME type of each picked item into three parallel lists in strip
     * order, so index i in each list describes the same item.
     */
    private fun finishWithSelection() {
        val resultUris: ArrayList<Uri> = ArrayList()
        val resultPaths: ArrayList<String?> = ArrayList()
        val resultMimeTypes: ArrayList<String?> = ArrayList()

        for (it in mSelectedItems) {
            resultUris.add(it.queryUri)
            resultPaths.add(it.path2)
            resultMimeTypes.add(it.mimeType2)
        }

        if (mFinishActivity) {
            val intent = Intent()
            intent.putParcelableArrayListExtra("key-select-uris", resultUris)
            intent.putStringArrayListExtra("key-select-paths", resultPaths)
            intent.putStringArrayListExtra("key-select-mime-types", resultMimeTypes)
            // One uri also goes into intent.data. Several go into a uri-list ClipData, built from
            // the first item with the rest appended in order. An empty selection sets neither.
            if (resultUris.size == 1) {
                intent.data = resultUris[0]
            } else if (resultUris.size > 1) {
                val clipDataItem = ClipData.Item(resultUris[0])
                val clipData = ClipData(ClipDescription("text/uri-list", arrayOf(ClipDescription.MIMETYPE_TEXT_URILIST)), clipDataItem)
                for (index in 1 until resultUris.size) {
                    clipData.addItem(ClipData.Item(resultUris[index]))
                }
                intent.clipData = clipData
            }
            activity?.setResult(Activity.RESULT_OK, intent)
            // Zero transition resources turn off the window animation for the finish.
            activity?.overridePendingTransition(0, 0)
            activity?.finish()
        } else {
            // Hand the selection to the registered gallery callback, if any
            if (CGalleryCallbackProxy.getGenerated() != null) {
                // The request code comes from the caller's select bundle and falls back to 0 when
                // the bundle or the key is missing.
                ShareLauncher.launch(activity, resultUris, "single", mSelectBundle?.getInt("ARG_REQUEST_CODE") ?: 0, true)
            }

            // In single-pick mode the hand-off clears the pick and unregisters both this fragment
            // and the grid from EventBus. Events are then ignored until onResume registers this
            // fragment again.
            if (mMaxSelectCount == 1) {
                mSelectListFragment.removeSelectedItem(mSelectedItems[0])
                EventBus.getDefault().unregister(mSelectListFragment)

                mSelectedItems.clear()

                EventBus.getDefault().unregister(this)
            }
        }
    }

    /**
     * Points the child grid at mAlbumItem and mSelectMediaType and stores the previous type and
     * album in its last* fields before loading. The camera button is offered only when arguments
     * enable it: in the tabbed picker only on type 1, otherwise whenever the picker type is not 4.
     */
    internal fun applyAlbumSelection() {
        // The local copy shadows the field, so the setting from the arguments is kept for the next
        // call.
        var mContainCameraBtn = this.mContainCameraBtn
        if (mContainCameraBtn) {
            mContainCameraBtn =
                if (mMediaType == 1) {
                    mSelectMediaType == 1
                } else {
                    mMediaType != 4
                }
        }
        // apply returns the grid fragment, so loadMedia runs only after all five fields are set.
        mSelectListFragment.apply {
            lastMediaType = mediaType
            lastAlbumItem = albumItem

            albumItem = mAlbumItem
            mediaType = mSelectMediaType
            containCameraBtn = mContainCameraBtn
        }.loadMedia()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state restores the fields first; the arguments read below overwrite most of them
        // again.
        savedInstanceState?.let {
            val tag = SelectFragment::class.java.simpleName
            mSelectMediaType = it.getInt("key-select-media-type")
            mMediaType = it.getInt(tag + "key-media-type")
            mMinSelectCount = it.getInt(tag + "key-min-select-count")
            mMaxSelectCount = it.getInt(tag + "key-max-select-count")
            mFinishActivity = it.getBoolean(tag + "key-finish-activity")
            mContainVideo4K = it.getBoolean(tag + "key-contain-video-4K")
            mAlbumItem = it.getParcelable(tag + "key-album-item")
            mContainCameraBtn = it.getBoolean(tag + "args-contain-camera-btn")
            mFilterOutGif = it.getBoolean("args-filter-out-gif")
        }

        // Starts from the restored picker type, so with no argument bundle the saved value is
        // kept.
        var mediaType: Int = mMediaType
        arguments?.let {
            mMinSelectCount = it.getInt("args-min-select-count")
            mMaxSelectCount = it.getInt("args-max-select-count")
            mediaType = it.getInt("args-media-type")
            mContainVideo4K = it.getBoolean("args-contain-video-4K")
            mFinishActivity = it.getBoolean("args-finish-activity")
            mSelectBundle = it.getBundle("args-select-bundle")
            mFullScreen = it.getBoolean("key-full-screen")
            mContainCameraBtn = it.getBoolean("args-contain-camera-btn")
            mContainSample = it.getBoolean("args-contain-sample")
            mFilterOutGif = it.getBoolean("args-filter-out-gif")
        }
        // Bit 1 set means the tabbed picker; the remaining bits select the initial tab
        val pickerType = if ((mediaType and 1) == 1) 1 else mediaType
        mMediaType = pickerType
        if (pickerType == 1) {
            // Examples: an argument of 5 gives picker type 1 and initial type 5 xor 1 = 4, and 3
            // gives 2. A value of 1 stays 1. An even value such as 2 is used unchanged for both
            // fields and no tabs are shown.
            mediaType = if (mediaType > 1) mediaType xor 1 else 1
        }
        mSelectMediaType = mediaType
    }

    /**
     * Wires views and click handlers, builds the tabs, the album list and the picked strip, and
     * sets the tips text. It relies on mMediaType and the counts that onCreate has already set.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_select, container, false)

        view.findViewById<View>(R.id.select_close).setOnClickListener(this)
        mAlbumCard = view.findViewById(R.id.select_album_card)
        mAlbumCardMask = view.findViewById(R.id.select_album_card_mask)
        mAlbumCardMask.setOnClickListener(this)
        mUpDownImg = view.findViewById(R.id.select_up_down)
        mUpDownLayout = view.findViewById(R.id.select_up_down_layout)
        mUpDownLayout.setOnClickListener(this)
        mLottieAnimator = view.findViewById(R.id.select_lottie_animation)
        if (sShowLottieHint) {
            mLottieAnimator.playAnimation()
        } else {
            mLottieAnimator.visibility = View.GONE
        }
        mPopupText = view.findViewById(R.id.select_popup_txt_single)
        mMultiNext = view.findViewById(R.id.cgallery_select_multi_next)
        mMultiNext.setOnClickListener(this)
        // Starts disabled; the updateMultiCount call at the end of this method sets the real
        // state.
        mMultiNext.isEnabled = false
        if (mMediaType == 1) {
            val tabLayout: TabLayout = view.findViewById(R.id.select_tab_layout)
            tabLayout.visibility = View.VISIBLE

            // The tab order puts the current type first; an unknown type adds no tabs.
            val tabItems = when (mSelectMediaType) {
                1 -> listOf(
                    R.string.cgallery_all,
                    R.string.cgallery_video_edit_picker_photo,
                    R.string.cgallery_video_edit_picker_video
                )
                2 -> listOf(
                    R.string.cgallery_video_edit_picker_photo,
                    R.string.cgallery_video_edit_picker_video,
                    R.string.cgallery_all
                )
                4 -> listOf(
                    R.string.cgallery_video_edit_picker_video,
                    R.string.cgallery_video_edit_picker_photo,
                    R.string.cgallery_all
                )
                else -> emptyList()
            }
            tabItems.forEach { title ->
                val tab: TabLayout.Tab = tabLayout.newTab()
                tab.setId(title)
                tab.setText(title)
                tabLayout.addTab(tab)
            }
            tabLayout.addOnTabSelectedListener(MediaTypeTabListener(this))
        }
        mAlbumItem?.let {
            mPopupText.text = it.getDisplayName(mPopupText.context)
        }
        mMultiLayout = view.findViewById(R.id.select_multi_layout)
        // The multi-select bar is made visible only when more than one pick is allowed.
        if (mMaxSelectCount != 1) {
            mMultiLayout.visibility = View.VISIBLE
            mMultiNext.visibility = View.VISIBLE
        }
        mMultiTips = view.findViewById(R.id.cgallery_select_multi_tips)
        mMultiCount = view.findViewById(R.id.select_multi_count)

        val albumRecyclerView: RecyclerView = view.findViewById(R.id.album_recycler_view)
        mAlbumAdapter = DefaultAlbumListAdapter(layoutInflater, mAlbumClickListener)
        albumRecyclerView.adapter = mAlbumAdapter
        albumRecyclerView.layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.VERTICAL, false)

        val selectedItemsRecyclerView: RecyclerView = view.findViewById(R.id.cgallery_select_picked_list)
        mSelectedLayoutManager = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
        selectedItemsRecyclerView.layoutManager = mSelectedLayoutManager
        mSelectedAdapter = SelectedItemsAdapter(layoutInflater, mSelectedItems, mSelectedClickListener)
        selectedItemsRecyclerView.adapter = mSelectedAdapter

        // Attaching the drag helper is what enables reordering in the strip.
        mItemTouchHelper.attachToRecyclerView(selectedItemsRecyclerView)

        val interpolator = OvershootInterpolator(1f)
        selectedItemsRecyclerView.itemAnimator = ScaleInAnimator(interpolator)
        // A max of -1 selects the no-limit text. Otherwise the text follows the picker type: the
        // single-count form when min equals max, and both counts when they differ. Example: min 1
        // and max 9 in the tabbed picker format both numbers into the text.
        when (mMaxSelectCount) {
            -1 -> mMultiTips.setText(R.string.cgallery_select_multi_tips_no_select)
            else -> when (mMediaType) {
                1 -> {
                    if (mMinSelectCount == mMaxSelectCount) {
                        mMultiTips.text = getString(R.string.cgallery_multi_select_tips_n_all, mMinSelectCount)
                    } else {
                        mMultiTips.text = getString(R.string.cgallery_multi_select_tips_n_alls, mMinSelectCount, mMaxSelectCount)
                    }
                }
                2 -> {
                    if (mMinSelectCount == mMaxSelectCount) {
                        mMultiTips.text = getString(R.string.cgallery_multi_select_tips_image, mMinSelectCount)
                    } else {
                        mMultiTips.text = getString(R.string.cgallery_multi_select_tips_images, mMinSelectCount, mMaxSelectCount)
                    }
                }
                4 -> {
                    if (mMinSelectCount == mMaxSelectCount) {
                        mMultiTips.text = getString(R.string.cgallery_multi_select_tips_video, mMinSelectCount)
                    } else {
                        mMultiTips.text = getString(R.string.cgallery_multi_select_tips_videos, mMinSelectCount, mMaxSelectCount)
                    }
                }
                else -> {
                    // do nothing.
                }
            }
        }
        updateMultiCount()

        // In full screen neither the root nor the list container reserves space for the system
        // bars.
        view.fitsSystemWindows = !mFullScreen

        val listContainerLayout = view.findViewById<ViewGroup>(R.id.select_list_container)
        listContainerLayout.fitsSystemWindows = !mFullScreen

        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Balances the registrations made in onViewCreated and onResume.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Besides saving the fields, pushes a copy of the picked items into the activity-scoped view
     * model, which onViewCreated reads back once after recreation. Copying keeps later edits to
     * mSelectedItems from changing the stored value.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        val tag = SelectFragment::class.java.simpleName
        outState.apply {
            putInt("key-select-media-type", mSelectMediaType)
            putInt(tag + "key-media-type", mMediaType)
            putInt(tag + "key-min-select-count", mMinSelectCount)
            putInt(tag + "key-max-select-count", mMaxSelectCount)
            putBoolean(tag + "key-finish-activity", mFinishActivity)
            putBoolean(tag + "key-contain-video-4K", mContainVideo4K)
            putParcelable(tag + "key-album-item", mAlbumItem)
            putBoolean(tag + "args-contain-camera-btn", mContainCameraBtn)
            putBoolean(tag + "args-filter-out-gif", mFilterOutGif)
        }
        viewModel.mediaItemsLiveData.setValue(
            ArrayList<MediaItem>().also {
                it.addAll(mSelectedItems)
            }
        )
    }

    override fun onResume() {
        super.onResume()
        view?.run {
            // Reads the mask colour from the theme attribute on every resume, falls back to the
            // given constant when the attribute is unset, and recycles the TypedArray before the
            // colour is used.
            context.obtainStyledAttributes(intArrayOf(R.attr.selectFragmentCardShowMask)).also {
                val mask = it.getColor(0, 0xFFFF00FF.toInt())
                it.recycle()

                mAlbumCardMask.setBackgroundColor(mask)
            }
        }
        // onViewCreated registers first; a later resume (back from the preview, or after a
        // single pick's hand-off unregistered) registers only when not registered.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        // On a fresh start the grid is built from the current fields and added. After recreation
        // the fragment manager has already restored the grid, so it is looked up instead of being
        // added a second time.
        if (savedInstanceState == null) {
            val bundle = arguments
            val maxSelectCount = mMaxSelectCount
            val containVideo4K = mContainVideo4K
            val albumItem = mAlbumItem
            val mediaType = mSelectMediaType
            val containCameraBtn = mContainCameraBtn
            val containSample = mContainSample
            val filterOutGif = mFilterOutGif
            // Values are copied into locals first because, inside apply, names such as
            // maxSelectCount refer to the grid's own properties.
            mSelectListFragment = MediaPickerFragment().apply {
                arguments = bundle

                this.maxSelectCount = maxSelectCount
                this.containVideo4K = containVideo4K
                this.albumItem = albumItem
                this.mediaType = mediaType
                this.containCameraBtn = containCameraBtn
                this.containSample = containSample
                this.sampleSelected = filterOutGif
            }
            childFragmentManager.runTransaction(true) {
                add(R.id.select_list_container, mSelectListFragment, null)
            }
        } else {
            childFragmentManager.forEachFragment {
                if (it is MediaPickerFragment) {
                    mSelectListFragment = it
                }
            }
        }
        // Each album delivery refreshes the list, and only the first one expands the card. The
        // expand is posted so it runs after the card is laid out and animateAlbumCard can read a
        // real height.
        viewModel.albumsLiveData.observe(viewLifecycleOwner) { t ->
            mAlbumAdapter.setAlbums(t)
            if (mFirstLoad) {
                mFirstLoad = false
                mAlbumCard.post {
                    animateAlbumCard(true)
                    mUpDownImg.isSelected = true
                }
            }
        }
        // Calling the subscriber directly with null starts the first album load without waiting
        // for an event.
        onMemoryUpdatedEvent(null)

        // One-shot observer: the first value, such as the copy saved in onSaveInstanceState,
        // replaces mSelectedItems. The observer then removes itself, so later setValue calls from
        // this fragment do not feed back into the list.
        viewModel.mediaItemsLiveData.apply {
            observe(viewLifecycleOwner) { t ->
                mSelectedItems.clear()
                mSelectedItems.addAll(t)
                removeObservers(viewLifecycleOwner)
                updateMultiCount()
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Close defers to the activity's back handling.
            R.id.select_close -> activity?.onBackPressed()
            R.id.select_up_down_layout -> {
                // Tapping the toggle while the hint plays stops the hint for this instance and all
                // later ones.
                if (mLottieAnimator.isAnimating) {
                    mLottieAnimator.cancelAnimation()
                    mLottieAnimator.visibility = View.GONE
                    sShowLottieHint = false
                }
                if (mUpDownEnabled) {
                    // The selected state of mUpDownImg doubles as the flag for whether the card is
                    // expanded.
                    val isExpand = !mUpDownImg.isSelected
                    animateAlbumCard(isExpand)
                    mUpDownImg.isSelected = isExpand
                }
            }
            // Tapping the dimmed mask collapses the card.
            R.id.select_album_card_mask -> {
                if (!mUpDownEnabled) return
                mUpDownImg.isSelected = false
                animateAlbumCard(false)
            }
            R.id.cgallery_select_multi_next -> {
                finishWithSelection()
            }
        }
    }

    @Suppress("UNUSED_PARAMETER")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdatedEvent(e: MemoryUpdatedEvent?) {
        // Reloads the album list for the picker type on the view model's scope, so the work is not
        // tied to this fragment's lifecycle. Results arrive through albumsLiveData.
        viewModel.viewModelScope.launch { viewModel.AlbumListCoroutine(mMediaType) }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSampleItemSelected(event: AlbumSelectEvent) {
        Objects.requireNonNull(event.album)
    }

    /**
     * Position 0 means the item was picked, and any other value means it was unpicked. In
     * single-pick mode the first pick ends the screen at once instead of adding a strip row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectedChangedEvent(event: MediaItemPositionEvent) {
        if (event.position == 0) {
            mSelectedItems.add(event.mediaItem)
            if (mMaxSelectCount == 1) {
                finishWithSelection()
            } else {
                mSelectedAdapter.notifyItemInserted(mSelectedItems.size - 1)
            }
        } else {
            // Removal matches by equality through indexOf, and an item not in the strip is
            // ignored.
            val indexItem = mSelectedItems.indexOf(event.mediaItem)
            if (indexItem >= 0 && indexItem < mSelectedItems.size) {
                mSelectedItems.removeAt(indexItem)
                mSelectedAdapter.notifyItemRemoved(indexItem)
            }
        }
        // Keeps the newest pick in view at the end of the strip.
        mSelectedLayoutManager.scrollToPosition(mSelectedItems.size - 1)
        updateMultiCount()
        // Publishes a copy so the view model always holds the current selection for recreation.
        viewModel.mediaItemsLiveData.setValue(
            ArrayList<MediaItem>().also {
                it.addAll(mSelectedItems)
            }
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun restoreSelectAlbumToRecent(event: RestoreAlbumEvent) {
        // Falls back to the first album in the adapter's list, and changes nothing when no albums
        // are loaded. Unlike an album tap, this does not collapse the card.
        val recentAlbum = mAlbumAdapter.getItem(0)
        if (recentAlbum != null) {
            mAlbumItem = recentAlbum
            applyAlbumSelection()
            context?.let {
                mPopupText.text = recentAlbum.getDisplayName(it)
            }
        }
    }
}
