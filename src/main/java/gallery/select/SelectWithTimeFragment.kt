/*
 * Runs a media picker in which each slot stands for one requested video duration, and the user
 * fills the slots from a child MediaGridFragment. onCreate decodes the arguments and builds
 * selectItems, one SelectedItem per duration. onCreateView wires the album card, the tabs and the
 * horizontal slot strip. onViewCreated registers for EventBus, attaches or recovers the grid,
 * observes albumsLiveData and asks for the first album load. Grid events and slot callbacks then
 * fill or clear slots, and each change reposts selectItems to the activity-scoped view model and
 * re-evaluates the next button, which returns the chosen URIs, paths and MIME types as the
 * activity result.
 */
package gallery.select

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.R
import com.google.android.material.tabs.TabLayout
import java.text.DecimalFormat
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.picker.SelectedTimeAdapter
import app.gallery.album2.DefaultAlbumListAdapter
import app.gallery.listener.PositionListener
import app.ui.gallery.runTransaction
import app.ui.gallery.disableChangeAnimations
import app.ui.gallery.forEachFragment
import home.events.MediaItemPositionEvent
import home.events.MediaSelectedEvent
import home.events.MemoryUpdatedEvent
import home.events.RestoreAlbumEvent
import model.selected.SelectedItem
import simple.viewmodel.AlbumListCoroutine
import simple.viewmodel.SelectViewModel

class SelectWithTimeFragment : Fragment(), View.OnClickListener {

    private val albumClickListener = object : PositionListener{
        override fun onPositionChanged(position: Int) {
        }

        // Touching an album row makes it the current album and reloads the grid with it. It also
        // collapses the card and retitles the popup. A null item from the adapter leaves
        // everything unchanged.
        override fun onItemTouch(view: View, position: Int) {
            albumAdapter.getItem(position)?.let { newAlbum ->
                selectedAlbum = newAlbum
                applyAlbumToSelectList()
                // upDownImage.isSelected is the expanded flag that the toggle reads, so clearing
                // it makes the next toggle tap expand the card again.
                upDownImage.isSelected = false
                animateAlbumCard(false)
                context?.let {
                    popupText.text = newAlbum.getDisplayName(it)
                }
            }
        }
    }

    private val selectedListener = object : SelectedTimeAdapter.SelectionCallback {

        // Selecting a slot makes its minimum video duration the grid's filter and refreshes the
        // grid, then broadcasts the same duration. The strip scrolls to the position even when no
        // item exists there.
        override fun onItemSelected(position: Int) {
            val selectItem = selectedAdapter.getItemAt(position)
            selectItem?.let {
                selectListFragment.minVideoDuration = it.minVideoDuration
                selectListFragment.adapter.notifyDataSetChanged()
                EventBus.getDefault().post(MediaSelectedEvent(it.minVideoDuration))
            }
            selectedLayoutManager.scrollToPosition(position)
        }

        // A position is selectable only when some slot carries that value as its position; when no
        // slot matches, the result is false.
        override fun canSelect(position: Int): Boolean {
            for (item in selectItems) {
                if (item.position == position) {
                    return true
                }
            }
            return false
        }

        // Removing media from a slot deselects it in the grid and clears only the first slot whose
        // mediaId matches. The button state is then recomputed.
        override fun onMediaClicked(mediaItem: MediaItem) {
            selectListFragment.removeSelectedItem(mediaItem)

            for (item in selectItems) {
                val mediaItem2 = item.mediaItem
                if (mediaItem2 != null) {
                    if (mediaItem.mediaId == mediaItem2.mediaId) {
                        item.mediaItem = null
                        break
                    }
                }
            }

            updateMultiNextButton()
        }
    }


    /**
     * Assigned in onViewCreated, either newly created or recovered from the child fragment
     * manager, so callbacks that run earlier would hit an uninitialized lateinit.
     */
    private lateinit var selectListFragment: MediaGridFragment
    internal lateinit var albumCard: ViewGroup
    private lateinit var popupText: TextView
    private lateinit var upDownImage: ImageView
    private lateinit var upDownLayout: ViewGroup
    internal lateinit var albumCardMask: View
    private lateinit var lottieAnimator : LottieAnimationView
    private val viewModel: SelectViewModel by activityViewModels()

    private lateinit var multiNextButton: TextView
    private lateinit var multiTips: TextView
    private lateinit var albumAdapter: DefaultAlbumListAdapter
    private lateinit var selectedAdapter: SelectedTimeAdapter

    /**
     * Stays null until the user picks an album or a RestoreAlbumEvent arrives; it is handed to the
     * grid as its albumItem.
     */
    private var selectedAlbum: AlbumItem? = null

    /**
     * Both values are decoded from "args-media-type" in onCreate. mediaCategory picks the tab set
     * and the album query, while mediaType is passed to the grid.
     */
    private var mediaCategory = 1
    internal var mediaType = 1
    /**
     * Replaced by the number of durations when any are given; the next button needs this many
     * filled slots.
     */
    private var maxSelectCount: Int = 9

    private var containsVideo4K = true
    private var containsCameraButton = false
    private var fullScreen = false
    /**
     * Per-slot durations in milliseconds. A value of -1 gives that slot an empty title.
     */
    private var selectVideoTimes = longArrayOf()

    private val selectItems = arrayListOf<SelectedItem>()

    /**
     * When false, taps on the mask and the toggle no longer move the card, although a toggle tap
     * still dismisses the Lottie hint.
     */
    private var upDownEnabled = true
    /**
     * Makes the collapse animation run only on the first album delivery, not on every update.
     */
    private var firstAlbumPending = true

    private lateinit var selectedLayoutManager: LinearLayoutManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { args ->
            containsVideo4K = args.getBoolean("args-contain-video-4K")
            fullScreen = args.getBoolean("key-full-screen")
            containsCameraButton = args.getBoolean("args-contain-camera-btn")
            args.getLongArray("key-select-video-times")?.let {
                selectVideoTimes = it
            }
            // With bit 1 set the category is 1 and the other bits give the media type
            args.getInt("args-media-type").let {
                // Worked cases: 5 is odd and greater than 1, so the category is 1 and the type is
                // 5 xor 1 = 4. An input of 1 gives category 1 and type 1, and 2 gives category 2
                // and type 2.
                if ((it and 1) == 1) {
                    mediaCategory = 1
                    mediaType = if (it > 1) it xor 1 else 1
                } else {
                    mediaCategory = it
                    mediaType = it
                }
            }
        }

        // Slots exist only when durations were passed. Without them selectItems stays empty,
        // maxSelectCount stays 9, and the filled count in updateMultiNextButton stays 0.
        if (selectVideoTimes.isNotEmpty()) {
            maxSelectCount = selectVideoTimes.size
            for (i in selectVideoTimes.indices) {
                // Duration title such as "1.50m" or "3s", empty for -1
                val video4KTitle = run {
                    val time = selectVideoTimes[i]
                    val sb = StringBuilder()
                    if (time != -1L) {
                        // For example, 90000 ms gives 90 s and 1 minute, and the 30 remaining
                        // seconds make 1.50m. 120000 gives 2m, 3000 gives 3s and 2500 gives 2.50s.
                        // The separator follows the default locale of DecimalFormat.
                        val seconds = (time / 1000).toInt()
                        val minutes = seconds / 60

                        val decimalFormat = DecimalFormat("0.00")
                        if (minutes > 0) {
                            val residueSeconds = seconds % 60
                            // In this branch the fraction is of a minute, and leftover
                            // milliseconds are dropped, so 61500 becomes 1.02m.
                            val floatSecond = residueSeconds * 1.0f / 60
                            if (floatSecond == 0.0f) {
                                sb.append(minutes)
                                sb.append("m")
                            } else {
                                sb.append(decimalFormat.format(minutes + floatSecond))
                                sb.append("m")
                            }
                        } else {
                            val residueMilliseconds = time % 1000
                            val floatSecond = residueMilliseconds * 1.0f / 1000
                            if (floatSecond == 0.0f) {
                                sb.append(seconds)
                                sb.append("s")
                            } else {
                                sb.append(decimalFormat.format(seconds + floatSecond))
                                sb.append("s")
                            }
                        }
                    }
                    sb.toString()
                }

                // Indexes are added in ascending order, so the insert at i appends.
                selectItems.add(i, SelectedItem(i, selectVideoTimes[i], video4KTitle))
            }
            viewModel.albumItemsLiveData.setValue(selectItems)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_select_with_time, container, false)
        rootView.findViewById<View>(R.id.select_close).setOnClickListener(this)

        albumCard = rootView.findViewById(R.id.select_album_card)

        albumCardMask = rootView.findViewById(R.id.select_album_card_mask)
        albumCardMask.setOnClickListener(this)

        upDownImage = rootView.findViewById(R.id.select_up_down)
        upDownLayout = rootView.findViewById(R.id.select_up_down_layout)
        upDownLayout.setOnClickListener(this)

        lottieAnimator = rootView.findViewById(R.id.select_lottie_animation)
        // The hint plays only while the shared flag on SelectFragment is set; the first toggle tap
        // clears it, so later screens skip the hint.
        if(SelectFragment.sShowLottieHint) {
            lottieAnimator.playAnimation()
        } else {
            lottieAnimator.visibility = View.GONE
        }

        // Tabs appear only for category 1, and the order of the three tabs depends on mediaType.
        // Each tab's id is the string resource id used for its text. Any other mediaType leaves
        // the tab layout visible but empty.
        if (mediaCategory == 1) {
            rootView.findViewById<TabLayout>(R.id.select_tab_layout).also { tabLayout ->
                tabLayout.visibility = View.VISIBLE
                val tabTextList = when (mediaType) {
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
                for (index in tabTextList) {
                    val tab = tabLayout.newTab()
                    tab.setId(index)
                    tab.setText(index)
                    tabLayout.addTab(tab)
                }
                tabLayout.addOnTabSelectedListener(AlbumSheetTabListener(this))
            }
        }

        popupText = rootView.findViewById(R.id.select_popup_txt_single)
        // Null on first creation; after the view is recreated, the popup is given back the title
        // of the album already chosen.
        selectedAlbum?.let {
            popupText.text = it.getDisplayName(popupText.context)
        }

        multiNextButton = rootView.findViewById(R.id.cgallery_select_multi_next)
        multiNextButton.setOnClickListener(this)
        // Starts disabled; updateMultiNextButton below sets the real state from the slots.
        multiNextButton.isEnabled = false
        multiTips = rootView.findViewById(R.id.cgallery_select_multi_tips)

        // albums recycler view
        rootView.findViewById<RecyclerView>(R.id.album_recycler_view).also { recyclerView ->
            albumAdapter = DefaultAlbumListAdapter(layoutInflater, albumClickListener)
            recyclerView.adapter = albumAdapter
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
        }

        val selectListRecyclerView = rootView.findViewById<RecyclerView>(R.id.cgallery_select_picked_list)
        selectedLayoutManager = LinearLayoutManager(selectListRecyclerView.context, LinearLayoutManager.HORIZONTAL, false)
        selectListRecyclerView.layoutManager = selectedLayoutManager
        selectListRecyclerView.disableChangeAnimations()
        selectedAdapter = SelectedTimeAdapter(layoutInflater, selectItems, selectedListener)
        selectListRecyclerView.adapter = selectedAdapter

        // The tip text is formatted with the required number of selections.
        multiTips.text = getString(R.string.cgallery_multi_select_tips_n_all, maxSelectCount)

        updateMultiNextButton()
        // In full-screen mode the root ignores system window insets.
        rootView.fitsSystemWindows = !fullScreen
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistered in onDestroy rather than per view, because onViewCreated only registers
        // when not yet registered, so the registration spans view recreations.
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        view?.run {
            // The mask color is read from the theme on each resume, with magenta used when the
            // attribute does not resolve.
            val ta = context.obtainStyledAttributes(intArrayOf(R.attr.selectFragmentCardShowMask))
            val maskColor = ta.getColor(0, Color.MAGENTA)
            ta.recycle()
            albumCardMask.setBackgroundColor(maskColor)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)

        // A fresh start creates and configures the grid. After recreation the child fragment
        // manager already holds one, so it is looked up instead of adding a second one.
        if (savedInstanceState == null) {
            selectListFragment = MediaGridFragment().apply {
                maxSelectCount = this@SelectWithTimeFragment.maxSelectCount
                containVideo4K = containsVideo4K
                albumItem = selectedAlbum
                mediaType = this@SelectWithTimeFragment.mediaType
                containCameraBtn = containsCameraButton
            }
            if (selectVideoTimes.isNotEmpty()) {
                // The grid starts filtered by the first slot's duration, matching the slot that is
                // initially current.
                selectListFragment.minVideoDuration = selectVideoTimes[0]
            }
            childFragmentManager.runTransaction(true) {
                add(R.id.select_list_container, selectListFragment, null)
            }
        } else {
            // When several MediaGridFragment children exist, the last one visited is kept.
            childFragmentManager.forEachFragment {
                if (it is MediaGridFragment) {
                    selectListFragment = it
                }
            }
        }

        viewModel.albumsLiveData
            .observe(viewLifecycleOwner) { albums ->
                albumAdapter.setAlbums(albums)
                if (firstAlbumPending) {
                    firstAlbumPending = false
                    // Posted so that it runs later on the main thread rather than inside the
                    // observer; animateAlbumCard reads albumCard.height at that point.
                    albumCard.post { animateAlbumCard(false) }
                }
            }

        // Called directly with null to trigger the first album load, since the handler ignores its
        // event.
        onMemoryUpdatedEvent(null)
    }

    override fun onClick(view: View?) {
        when {
            view?.id == R.id.select_close -> {
                activity?.finish()
            }
            view?.id == R.id.select_album_card_mask -> {
                // While toggling is disabled, a tap on the mask is ignored entirely.
                if (!upDownEnabled) return
                animateAlbumCard(false)
                upDownImage.isSelected = false
            }
            view?.id == R.id.select_up_down_layout -> {
                if (upDownEnabled) {
                    // The image's selected state is the current expanded flag, so a tap inverts it
                    // and animates to match.
                    val expand = !upDownImage.isSelected
                    animateAlbumCard(expand)
                    upDownImage.isSelected = expand
                }
                if(lottieAnimator.isAnimating) {
                    lottieAnimator.cancelAnimation()
                    lottieAnimator.visibility = View.GONE
                    SelectFragment.sShowLottieHint = false
                }
            }
            view?.id == R.id.cgallery_select_multi_next -> {
                // The result is built from filled slots in slot order, skipping empty ones. The
                // three lists stay index-aligned, and paths or MIME types may be null entries.
                val selectedUris = arrayListOf<Uri>()
                val selectedPaths = arrayListOf<String?>()
                val mimeTypes = arrayListOf<String?>()
                for (item in selectItems) {
                    val mediaItem = item.mediaItem ?: continue
                    selectedUris.add(mediaItem.queryUri)
                    selectedPaths.add(mediaItem.path2)
                    mimeTypes.add(mediaItem.mimeType2)
                }

                val resultData = Intent().apply {
                    putParcelableArrayListExtra("key-select-uris", selectedUris)
                    putStringArrayListExtra("key-select-paths", selectedPaths)
                    putStringArrayListExtra("key-select-mime-types", mimeTypes)
                    // A single selection is also put in the intent's data, next to the list
                    // extras.
                    if (selectedUris.size == 1) data = selectedUris[0]
                }
                activity?.setResult(Activity.RESULT_OK, resultData)
                // Passing zeros removes the transition animation for this finish.
                activity?.overridePendingTransition(0, 0)
                activity?.finish()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdatedEvent(event: MemoryUpdatedEvent?) {
        // Runs in the view model's scope, so the load is tied to the activity-scoped view model
        // rather than to this view. The album list is read back through albumsLiveData, observed
        // in onViewCreated.
        viewModel.viewModelScope.launch { viewModel.AlbumListCoroutine(mediaCategory) }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectedChangedEvent(event: MediaItemPositionEvent) {
        // Position 0 puts the event's media into the current slot; any other value clears the slot
        // holding the same mediaId.
        val currentPosition = selectedAdapter.selectedPosition

        when (event.position) {
            0 -> {
                selectedAdapter.getItemAt(currentPosition)?.let {
                    // The media previously in this slot is first deselected in the grid, so it
                    // does not stay marked there.
                    it.mediaItem?.let { selectMediaItem -> selectListFragment.removeSelectedItem(selectMediaItem) }
                    it.mediaItem = event.mediaItem
                    var emptyFound = false
                    // After filling, the first empty slot becomes current. If none is left, only
                    // the current slot is redrawn.
                    for (i in 0 until selectItems.size) {
                        if (selectItems[i].mediaItem == null) {
                            selectedAdapter.selectPosition(i)
                            emptyFound = true
                            break
                        }
                    }
                    if (!emptyFound) {
                        selectedAdapter.notifyItemChanged(currentPosition)
                    }
                }
            }

            else -> {
                // The matching slot is cleared and made current, so the next pick refills the same
                // slot.
                for (i in 0 until selectItems.size) {
                    val mediaItem = selectItems[i].mediaItem ?: continue
                    if (event.mediaItem.mediaId == mediaItem.mediaId) {
                        selectItems[i].mediaItem = null
                        selectedAdapter.selectPosition(i)
                        break
                    }
                }
            }
        }
        // Every path reposts the slots and recomputes the button.
        updateMultiNextButton()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun restoreSelectAlbumToRecent(event: RestoreAlbumEvent) {
        // The first album in the adapter is used as the reset target; an empty list leaves the
        // state unchanged.
        albumAdapter.getItem(0)?.let {
            selectedAlbum = it
            applyAlbumToSelectList()
            context?.let { c ->
                popupText.text = it.getDisplayName(c)
            }
        }
    }

    internal fun applyAlbumToSelectList() {
        // The camera button is shown only when allowed by the arguments and mediaType is 1.
        val showCameraBtn = if (containsCameraButton)
            mediaType == 1
        else
            false
        selectListFragment.run {
            // The grid's previous type and album are recorded before they are overwritten, and
            // only then does loadMedia run.
            lastMediaType = mediaType
            lastAlbumItem = albumItem
            albumItem = selectedAlbum
            mediaType = this@SelectWithTimeFragment.mediaType
            containCameraBtn = showCameraBtn
            loadMedia()
        }
    }

    private fun animateAlbumCard(expand: Boolean) {
        // The height is read when the call happens; an unmeasured card gives 0, so the slide has
        // no distance.
        val cardHeight = albumCard.height.toFloat()

        // Three 500 ms animators run together: the card slides between -height and 0, its alpha
        // moves between 0 and 1, and the mask alpha moves between 0 and 0.9. Each direction is
        // reversed when collapsing.
        ValueAnimator.ofFloat(
            if (expand) -cardHeight else 0f,
            if (expand) 0f else -cardHeight
        ).apply {
            duration = 500
            addUpdateListener(AlbumSheetCardSlideListener(this@SelectWithTimeFragment, cardHeight, expand))
        }.start()

        ValueAnimator.ofFloat(
            if (expand) 0f else 1f,
            if (expand) 1f else 0f
        ).apply {
            this.duration = 500
            addUpdateListener(AlbumSheetCardAlphaListener(this@SelectWithTimeFragment))
        }.start()

        ValueAnimator.ofFloat(
            if (expand) 0f else 0.9f,
            if (expand) 0.9f else 0f
        ).apply {
            this.duration = 500
            addUpdateListener(AlbumSheetCardMaskAlphaListener(this@SelectWithTimeFragment, expand))
        }.start()
    }

    private fun updateMultiNextButton() {
        // The slots are reposted on every change, so observers of albumItemsLiveData see the
        // latest fill state.
        viewModel.albumItemsLiveData.setValue(selectItems)

        var selectedCount = 0
        for (item in selectItems) {
            selectedCount = item.mediaItem?.let {
                selectedCount + 1
            } ?: selectedCount
        }

        // The button is enabled only once the filled count reaches maxSelectCount. For example,
        // with three durations and two slots filled, it stays disabled.
        if (selectedCount > 0) {
            if (selectedCount >= maxSelectCount) {
                multiNextButton.isEnabled = true
                multiNextButton.isSelected = true
            } else {
                multiNextButton.isSelected = false
                multiNextButton.isEnabled = false
            }
        } else {
            multiNextButton.isSelected = false
            multiNextButton.isEnabled = false
        }
    }

}
