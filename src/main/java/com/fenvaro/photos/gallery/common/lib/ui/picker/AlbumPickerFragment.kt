/*
 * A fragment that shows a grid of albums and does one of two things when an album is tapped: in
 * select-album mode it returns that album to the calling activity, and otherwise it opens an
 * AlbumPickerFragment2 child for picking media from the album. The running selection lives in
 * selectedItems. It is copied into the child whenever the child opens. It changes through
 * MediaItemPositionEvent messages from EventBus, and it is mirrored into the activity-scoped
 * SelectViewModel so it survives recreation. The lifecycle order matters. onAttach registers the
 * back callback and EventBus and loads the sort preferences, onCreate reads the arguments and
 * saved state, onCreateView builds the views, and onViewCreated starts loading and restores the
 * child state. The OK button opens a copy/move dialog, and PickerDialogClickListener handles the
 * chosen item.
 */
package com.fenvaro.photos.gallery.common.lib.ui.picker

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.albums.AlbumListAdapter
import app.gallery.callback.AlbumSelectionListener
import app.gallery.listeners.TimeItemDecoration
import app.gallery.viewmodel.DetailViewModel
import home.events.MediaItemPositionEvent
import app.ui.gallery.runTransaction
import app.ui.gallery.forEachFragment
import app.gallery.detail.LiveDataObserver
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.gallery.picker.AlbumListCallback
import app.gallery.picker.FunctionObserver
import app.gallery.picker.PickerDialogClickListener
import app.gallery.picker.ProgressCallback
import app.dialog2.ProgressDialog2
import app.security.SecurePreferences
import sort.SortManager
import app.util.ThemeManager
import simple.viewmodel.SelectViewModel
import simple.viewmodel.AlbumDataCoroutine
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import android.app.Application

import com.fenvaro.photos.gallery.common.lib.R
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import java.lang.ref.WeakReference

class AlbumPickerFragment : Fragment(), View.OnClickListener {
    private lateinit var albumTitle: AppCompatTextView
    private lateinit var title: AppCompatTextView
    private lateinit var tips: AppCompatTextView
    private lateinit var cancelButton: AppCompatImageView
    private lateinit var okButton: AppCompatTextView

    /**
     * Read from "key-album-name". When it is non-null and select-album mode is off, the multi-pick
     * layout is used. It also fills the tip strings and is the target of move2NewAlbum.
     */
    @JvmField
    var albumName: String? = null
    /**
     * Holds 1 until onCreate reads "args-media-type". It is passed to the child as default and to
     * AlbumDataCoroutine.
     */
    private var mediaType = 1
    private var supportMovies = true
    /**
     * When true, tapping an album finishes the activity with that album as the result instead of
     * opening the child picker.
     */
    private var selectAlbumMode = false
    lateinit var albumAdapter: AlbumListAdapter
    lateinit var mProgressDialog: ProgressDialog2
    /**
     * Created on the first album tap and reused after that. pickerListAdded records whether it
     * exists yet.
     */
    private lateinit var pickerListFragment: AlbumPickerFragment2
    private var pickerListAdded = false
    /**
     * True while the child picker is on the back stack. It decides whether back and the cancel
     * button pop the child or leave the screen, and it is saved across recreation.
     */
    private var showingChild = false
    /**
     * The last tapped album. It is saved in onSaveInstanceState so the title can be restored.
     */
    private var selectedAlbum: AlbumItem? = null
    private var detailViewModel: DetailViewModel? = null

    val viewModel by activityViewModels<SelectViewModel>()
    @JvmField
    val selectedItems = ArrayList<MediaItem>()
    @JvmField
    val itemBuffer = ArrayList<MediaItem>()
    /**
     * Sort type and order are filled in onAttach, before onViewCreated passes them to the album
     * loading coroutine.
     */
    private var sortOptions = SortManager()
    /**
     * Passed only to AlbumDataCoroutine. The list's own grid uses 6 or 3 columns chosen by
     * orientation.
     */
    private var spanCount = 3

    /**
     * Picks a tip string from the counts of ImageItem and VideoItem in the selection. For example,
     * 2 images and no videos give the plural image string with 2, and 1 image plus 2 videos gives
     * the mixed string with the total of 3. An empty selection shows the plain tip. If the
     * selection holds only items of other types, both counts stay zero and the text is left
     * unchanged.
     */
    fun updateSelectTips(textView: TextView) {
        if (selectedItems.size == 0) {
            textView.text = getString(
                R.string.cgallery_multi_picker_select_tips,
                albumName
            )
            return
        }
        var imageCount = 0
        var videoCount = 0

        selectedItems.forEach {
            when (it) {
                is ImageItem -> imageCount++
                is VideoItem -> videoCount++
            }
        }

        if (imageCount == 0 && videoCount != 0) {
            if (videoCount == 1) {
                textView.text =
                    getString(R.string.cgallery_multi_picker_select_video, videoCount, albumName)
            } else {
                textView.text =
                    getString(R.string.cgallery_multi_picker_select_videos, videoCount, albumName)
            }
            return
        }

        if (imageCount != 0 && videoCount == 0) {
            if (imageCount == 1) {
                textView.text =
                    getString(R.string.cgallery_multi_picker_select_image, imageCount, albumName)
            } else {
                textView.text =
                    getString(R.string.cgallery_multi_picker_select_images, imageCount, albumName)
            }
            return
        }

        // Reached only when both counts are non-zero, because the single-type cases have already
        // returned.
        if (imageCount != 0) {
            textView.text =
                getString(
                    R.string.cgallery_multi_picker_select_project,
                    selectedItems.size,
                    albumName
                )
        }
    }

    /**
     * Only onItemTouch does anything. The other callbacks return fixed values, so the album list
     * never enters its own selection mode.
     */
    private val albumClickListener = object : AlbumSelectionListener {
        override fun isSelectionMode() = false

        override fun clearSelection() = Unit

        override fun onAlbumSelected(item: AlbumItem) = false

        override fun onPositionChanged(position: Int) = Unit

        override fun onItemTouch(view: View, position: Int) {
            // A position with no item is ignored.
            val albumItem = albumAdapter.getItem(position) ?: return
            if (!selectAlbumMode) {
                selectedAlbum = albumItem
                // While the child is already showing, a tap only records the album and does not
                // open a second child.
                if (showingChild) {
                    return
                }

                showingChild = true
                backPressedCallback.isEnabled = true

                when {
                    // Reuse path: point the existing child at the new album and media type, then
                    // reload its media.
                    pickerListAdded -> {
                        with(pickerListFragment) {
                            this.albumItem = albumItem
                            default = mediaType
                            loadMedia()
                        }
                    }

                    else -> {
                        // First-open path: the child gets this fragment's arguments, a maxCount of
                        // -1 and the tapped album.
                        pickerListFragment = AlbumPickerFragment2().apply {
                            arguments = this@AlbumPickerFragment.arguments
                            maxCount = -1
                            this.albumItem = this@AlbumPickerFragment.selectedAlbum
                            default = mediaType
                        }
                        pickerListAdded = true
                    }
                }

                // Replaces the child's selection with this fragment's selection, so items already
                // picked in other albums stay selected there.
                with(pickerListFragment.selectedItems) {
                    clear()
                    addAll(selectedItems)
                }

                // The back-stack entry is what exitMultiPick later pops with popBackStack.
                childFragmentManager.runTransaction(true) {
                    add(R.id.container, pickerListFragment, null)
                    addToBackStack(AlbumPickerFragment2::class.java.simpleName)
                }
                title.text = albumItem.getDisplayName(title.context)
                cancelButton.setImageResource(R.drawable.common_btn_back)
                return
            }

            // Select-album mode returns the album under "key-result-pick-album" with RESULT_OK and
            // closes the activity.
            val resultIntent = Intent().apply {
                putExtra("key-result-pick-album", albumItem)
            }
            activity?.also { activity ->
                activity.setResult(Activity.RESULT_OK, resultIntent)
                activity.finish()
            }
        }
    }

    /**
     * Created disabled and enabled only while the child is showing, so otherwise back presses go
     * to the activity's normal handling.
     */
    private val backPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            if (showingChild) {
                exitMultiPick()
            }
        }
    }

    /**
     * Undoes what onItemTouch set up: it pops the child, restores the title and cancel icon, and
     * stops intercepting back.
     */
    fun exitMultiPick() {
        backPressedCallback.isEnabled = false
        showingChild = false
        childFragmentManager.popBackStack()
        title.text = getString(R.string.cgallery_multi_picker_select_photo)
        cancelButton.setImageResource(R.drawable.common_ic_cancel)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // On request code 8 with RESULT_OK, moves the selection into albumName through the
        // ViewModel. Nothing happens when albumName is null.
        if (requestCode == 8 && resultCode == Activity.RESULT_OK) {
            albumName?.let { viewModel.move2NewAlbum(it, selectedItems) }
        }
    }

    /**
     * The back callback is tied to this fragment's lifecycle. EventBus registration lets
     * onSelectSizeChange receive events. The sort settings default to type 3 and order 2 when they
     * are not stored.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity?.apply {
            onBackPressedDispatcher.addCallback(this@AlbumPickerFragment, backPressedCallback)
        }
        EventBus.getDefault().register(this)
        detailViewModel = DetailViewModel(context.applicationContext as Application)

        val securePreferences = SecurePreferences.getInstance(context)

        securePreferences.run {
            sortOptions.sortType = defaultPrefs.getInt("key-album-sort-mode", 3)
            sortOptions.sortOrder = defaultPrefs.getInt("key-album-sort-order", 2)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.run {
            mediaType = getInt("args-media-type")
            albumName = getString("key-album-name")
            supportMovies = getBoolean("supportMoviesDir")
            selectAlbumMode = getBoolean("key-select-album")
        }

        // The keys are prefixed with the class simple name and must match the ones written in
        // onSaveInstanceState.
        savedInstanceState?.run {
            val simpleName = AlbumPickerFragment::class.java.simpleName
            showingChild = getBoolean("${simpleName}key-picker-show-child")
            selectedAlbum = getParcelable("${simpleName}key-album-item")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Builds the header, OK and cancel controls, and the album grid. The OK button starts
        // disabled until the selection is non-empty.
        val layout = inflater.inflate(R.layout.fragment_picker, container, false)
        // Shown by the copy/move progress (ProgressCallback, PickerDialogClickListener).
        mProgressDialog = ProgressDialog2(layout.context)
        albumTitle = layout.findViewById(R.id.cgallery_album_picker_title)
        title = layout.findViewById(R.id.cgallery_multi_picker_title)
        tips = layout.findViewById(R.id.cgallery_multi_picker_tips)
        cancelButton = layout.findViewById(R.id.cgallery_multi_picker_back_btn)
        cancelButton.setOnClickListener(this)
        okButton = layout.findViewById(R.id.cgallery_multi_picker_ok)
        okButton.setOnClickListener(this)
        okButton.isEnabled = false

        val albumListView = layout.findViewById<RecyclerView>(R.id.album_list)
        albumAdapter = AlbumListAdapter(layoutInflater, albumClickListener)
        albumListView.adapter = albumAdapter
        val albumListContext = layout.context
        // Landscape uses 6 columns, and every other orientation uses 3.
        when (layout.context.resources.configuration.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                albumListView.layoutManager = GridLayoutManager(albumListContext, 6)
            }
            else -> {
                albumListView.layoutManager = GridLayoutManager(albumListContext, 3)
            }
        }
        albumListView.addItemDecoration(
            TimeItemDecoration(
                albumListContext,
                R.dimen.album_margin_size,
                R.dimen.album_margin_top,
                R.dimen.album_margin_bottom
            )
        )

        // Multi-pick layout. Otherwise the album-select layout shows the album title, hides the
        // title and OK button, and uses the back icon.
        if (albumName != null && !selectAlbumMode) {
            tips.text = getString(R.string.cgallery_multi_picker_select_tips, albumName)
            tips.isSelected = true
            title.text = getString(R.string.cgallery_multi_picker_select_photo)
            title.isSelected = true

        } else {
            albumTitle.visibility = View.VISIBLE
            title.visibility = View.GONE
            okButton.visibility = View.GONE
            cancelButton.setImageResource(R.drawable.common_btn_back)
        }
        return layout
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Writes a copy of the selection into the activity-scoped ViewModel, where onViewCreated reads
     * it back after recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        val simpleName = AlbumPickerFragment::class.java.simpleName
        outState.run {
            putBoolean("${simpleName}key-picker-show-child", showingChild)
            selectedAlbum?.also { putParcelable("${simpleName}key-album-item", it) }
        }
        viewModel.mediaItemsLiveData.value = ArrayList(selectedItems)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Album and progress updates reach this fragment through the callback objects, which
        // receive this fragment.
        viewModel.albumsLiveData
            .observe(viewLifecycleOwner, FunctionObserver(AlbumListCallback(this), 0))
        viewModel.progressLiveData
            .observe(viewLifecycleOwner, FunctionObserver(ProgressCallback(this), 1))
        // Starts loading albums with the span count, media type, sort options and movie-folder
        // flag.
        viewModel.viewModelScope.launch { viewModel.AlbumDataCoroutine(spanCount, mediaType, sortOptions, supportMovies) }

        // After recreation with the child showing, this block reloads the selection from the
        // ViewModel. It then finds the child restored by the child fragment manager and shares the
        // selection with it again. Finally it restores the title, back handling, tips and OK
        // state.
        if (showingChild) {
            viewModel.mediaItemsLiveData.value?.let { items ->
                selectedItems.clear()
                selectedItems.addAll(items)
            }
            childFragmentManager.forEachFragment {
                if (it is AlbumPickerFragment2) {
                    pickerListFragment = it
                    with(pickerListFragment.selectedItems) {
                        clear()
                        addAll(selectedItems)
                    }
                }
            }
            selectedAlbum?.also { title.text = it.getDisplayName(title.context) }
            backPressedCallback.isEnabled = true
            updateSelectTips(tips)
            updateOkButton()
        }

        // Restores the selection once, then stops listening.
        val liveData = viewModel.mediaItemsLiveData
        liveData.observe(viewLifecycleOwner, LiveDataObserver({ items: List<MediaItem> ->
            selectedItems.run {
                clear()
                addAll(items)
            }
            liveData.removeObservers(viewLifecycleOwner)
            updateOkButton()
        }, 1))
    }

    /**
     * The back button pops the child picker if it is shown, and otherwise forwards to the
     * activity's back handling.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cgallery_multi_picker_back_btn -> {
                if (showingChild) {
                    exitMultiPick()
                } else {
                    activity?.onBackPressed()
                }
            }
            R.id.cgallery_multi_picker_ok -> {
                // Acts only with a non-empty selection. A ThemeManager is created if none exists,
                // with theme mode from "key_theme" defaulting to -1, so isDarkTheme can choose the
                // dialog style.
                if (selectedItems.size > 0) {
                    val context = context ?: return
                    val themeManager = ThemeManager.instance
                    if (themeManager == null) {
                        ThemeManager().also {
                            it.preferences = SecurePreferences.getInstance(context)
                            it.themeMode = it.preferences.defaultPrefs.getInt("key_theme", -1)
                            it.contextRef = WeakReference(context)
                            ThemeManager.instance = it
                        }
                    } else {
                        themeManager.contextRef = WeakReference(context)
                    }
                    val builder = MaterialAlertDialogBuilder(
                        context,
                        if (ThemeManager.instance!!.isDarkTheme()) {
                            R.style.CGallery_MaterialComponents_MaterialAlertDialog_Dark
                        } else {
                            R.style.CGallery_MaterialComponents_MaterialAlertDialog_Light
                        }
                    )
                    val dialogTitle = layoutInflater.inflate(
                        R.layout.cgallery_create_album_dialog_title,
                        null
                    )
                    // A local view that shadows the tips field. The dialog title shows the same
                    // counts as the header.
                    val tips = dialogTitle.findViewById<AppCompatTextView>(
                        R.id.cgallery_create_album_dialog_tips
                    )
                    tips.isSelected = true
                    updateSelectTips(tips)

                    builder.setCustomTitle(dialogTitle)
                    val commandArray = arrayOf<String>(
                        getString(R.string.fenvaro_copy),
                        getString(R.string.simple_gallery_move)
                    )
                    // Item 0 is copy and item 1 is move. PickerDialogClickListener receives the
                    // tapped index.
                    builder.setItems(commandArray, PickerDialogClickListener(this))
                    builder.setNegativeButton(android.R.string.cancel, null)

                    val dialog = builder.create()
                    dialog.show()
                    // This comes after show(), because an AlertDialog's buttons are only available
                    // once the dialog has been shown.
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.app_theme_color
                        )
                    )
                    dialog.window?.setBackgroundDrawableResource(R.drawable.dialog_control_bg)
                }
            }
        }
    }

    // Event position 0 adds the item to the selection, 1 removes it.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectSizeChange(event: MediaItemPositionEvent) {
        // The contains check keeps duplicates out and makes a repeated add or remove harmless. Any
        // other position changes nothing but still refreshes the UI and republishes the selection.
        val item = event.mediaItem
        val selected = selectedItems.contains(item)
        when (event.position) {
            0 -> {
                if (!selected) {
                    selectedItems.add(item)
                }
            }

            1 -> {
                if (selected) {
                    selectedItems.remove(item)
                }
            }
            else -> {}
        }

        updateSelectTips(tips)
        updateOkButton()
        // Publishes a copy, so later edits to selectedItems do not change the value already held
        // by the LiveData.
        viewModel.mediaItemsLiveData.value = ArrayList(selectedItems)
    }

    fun updateOkButton() {
        // Enabled exactly when at least one item is selected.
        okButton.isEnabled = selectedItems.size != 0
    }

    companion object {

    }
}
