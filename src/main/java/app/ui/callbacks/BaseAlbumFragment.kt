package app.ui.callbacks

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import album.AlbumListState
import app.albums.AlbumListAdapter
import app.dialog2.InputDialog
import app.dialog2.ProgressDialog2
import app.gallery.callback.ActionModeListener
import app.gallery.callback.AlbumSelectionListener
import app.gallery.callback.MediaItemsClickListener
import app.gallery.listener.QueryListener
import app.gallery.media.BaseMediaFragment
import app.gallery.ui.GallerySelectFragment
import app.gallery.ui2.AlbumChildFragment
import app.gallery.ui2.RecycleBinFragment
import app.gallery.ui3.RenameDialogHelper
import app.gallery.viewmodel.GalleryViewModel
import app.gallery.viewmodel.MarkAlbumTopJob
import app.gallery.viewmodel.renameAlbumAfterAndroidR
import app.security.SecurePreferences
import app.ui.gallery.addFragmentWithDefaults
import com.fenvaro.photos.gallery.common.lib.R
import com.fenvaro.photos.gallery.common.lib.widget.SelectAlbumControlBar
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.OtherAlbumItem
import com.fenvaro.pinview.fragment.PinViewFragment
import home.events.MemoryUpdatedEvent
import home.events.SelectModeEvent
import home.events.SelectSizeChangeEvent
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import sort.SortManager

/**
 * Base of the album lists: inflates getLayoutId(), shows the albums of getAlbumLiveData() in a
 * grid of getSpanCount() columns and keeps the selection. applySort loads the list; it runs once
 * when the view is made, again for each sort choice and after each data change. In select mode
 * the album bar (album_select_control_bar) renames, deletes or pins the selected albums.
 */
abstract class BaseAlbumFragment : Fragment(), AlbumSelectionListener {

    /** The sort the user last chose, kept where the album picker reads it. */
    var sortManager = SortManager()
    /** The number of albums selection can count, the select-all target. */
    var totalCount = 0
    val selectedItems = ArrayList<AlbumItem>()
    var isSelectMode = false
    /** The albums an action works on, copied from the selection when it starts. */
    val albumItems = ArrayList<AlbumItem>()
    /** The delete dialog's answer: true sends the media to the recycle bin, false deletes them. */
    var deleteToTrash = true
    /** Takes the media of albumItems for the delete (0) or rename (1) that asked for them. */
    val albumDetailListener: MediaItemsClickListener = MediaActionListener(this)
    /** The media a rename moves, kept while the user is asked for write access (request 6). */
    val pendingItems = ArrayList<MediaItem>()
    /** The name a rename gives the album. */
    var newAlbumName: String? = null
    /** Whether the list is scrolled away from its first row (RecyclerScrollListener). */
    var isScrolledAway = false
    /** The parent fragment, when it shows a detail that scrolling closes. */
    var fragmentListener: BaseMediaFragment.OnMediaFragmentListener? = null
    private var albumAdapter: AlbumListAdapter? = null
    private var progressDialog: ProgressDialog2? = null
    private lateinit var controlBar: SelectAlbumControlBar
    private val viewModel: GalleryViewModel by activityViewModels()

    abstract fun getLayoutId(): Int

    abstract fun getAlbumLiveData(): LiveData<AlbumListState>

    /** Reloads the albums in the given order. */
    abstract fun applySort(sortManager: SortManager)

    /** Binds the subclass's own views after the list is set up. */
    open fun initViews(view: View) {}

    open fun getSpanCount() = 3

    /** The album mode (provideAlbumData) of the albums the "more albums" card stands for. */
    open fun getAlbumType() = 0

    fun albumAdapter(): AlbumListAdapter = albumAdapter!!

    fun galleryViewModel(): GalleryViewModel = viewModel

    fun progressDialog(): ProgressDialog2 = progressDialog!!

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (parentFragment as? BaseMediaFragment.OnMediaFragmentListener)?.let { fragmentListener = it }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefs = SecurePreferences.getInstance(requireContext()).defaultPrefs
        sortManager = SortManager(prefs.getInt(KEY_SORT_MODE, 3), prefs.getInt(KEY_SORT_ORDER, 2))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = AlbumListAdapter(layoutInflater, this)
        albumAdapter = adapter
        progressDialog = ProgressDialog2(view.context)
        val recyclerView = view.findViewById<RecyclerView>(R.id.album_recycler_view)
        // 12 spans: the create entry takes a whole row, an album the share AlbumSpanSizeLookup gives.
        recyclerView.layoutManager = GridLayoutManager(view.context, 12).apply {
            spanSizeLookup = AlbumSpanSizeLookup(adapter, getSpanCount())
        }
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(RecyclerScrollListener(this))
        controlBar = view.findViewById(R.id.album_select_control_bar)
        controlBar.mCallback = albumActions
        view.findViewById<View>(R.id.album_sort).setOnClickListener { showSortOptions() }
        initViews(view)
        getAlbumLiveData().observe(viewLifecycleOwner) { MediaSelectionCallback(this).invoke(it) }
        // Progress of the album actions; other screens' progress is left to them.
        viewModel.progressLiveData.observe(viewLifecycleOwner) { if (it != null && isSelectMode) SelectionProgressCallback(this).invoke(it) }
        EventBus.getDefault().register(this)
        applySort(sortManager)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdatedEvent(event: MemoryUpdatedEvent) {
        applySort(sortManager)
    }

    override fun isSelectionMode() = isSelectMode

    override fun onAlbumSelected(item: AlbumItem) = selectedItems.contains(item)

    override fun clearSelection() {
        selectedItems.clear()
        albumAdapter?.notifyDataSetChanged()
        updateSelectionBar()
    }

    open fun selectAll() {
        selectedItems.clear()
        albumAdapter?.albumItems?.filterTo(selectedItems) { it.selectable }
        albumAdapter?.notifyDataSetChanged()
        updateSelectionBar()
    }

    open fun exitSelectMode() {
        isSelectMode = false
        clearSelection()
        setTopBarVisible(false)
    }

    /** Shows or hides the select-mode bars: the host's top bar (SelectModeEvent) and the album bar. */
    open fun setTopBarVisible(visible: Boolean) {
        EventBus.getDefault().post(SelectModeEvent(visible))
        controlBar.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** Tells the host the selection's size; rename takes exactly one album. */
    open fun updateSelectionBar() {
        EventBus.getDefault().post(SelectSizeChangeEvent(selectedItems.size, selectedItems.size == totalCount))
        controlBar.mRenameLayout.isEnabled = selectedItems.size == 1
    }

    /** The create-album entry asks for the new album's name, then opens the picker for its media. */
    override fun onAlbumCreate() {
        val context = context ?: return
        InputDialog(context).apply {
            setTitle(R.string.album_create)
            listener = object : QueryListener {
                override fun onTextChanged(text: String) = PickAlbumLauncher(context, this@BaseAlbumFragment).invoke(text)
                override fun onSubmit(query: String?) = !query.isNullOrBlank()
            }
        }.show()
    }

    /** A long press starts selection with the pressed album. */
    override fun onPositionChanged(position: Int) {
        val item = albumAdapter?.getItem(position) ?: return
        if (isSelectMode || !item.selectable) return
        isSelectMode = true
        selectedItems.add(item)
        albumAdapter?.notifyDataSetChanged()
        setTopBarVisible(true)
        updateSelectionBar()
    }

    /**
     * In selection mode a tap toggles the album's selection; otherwise it opens the album's media
     * (AlbumChildFragment) in the host's child_fragment_container, or for the "more albums" card
     * the albums it stands for (MoreAlbumFragment, album mode getAlbumType()). The recycle bin
     * (type 4) opens RecycleBinFragment; the private album (type 8) asks for the PIN first (set on
     * first use) and opens PrivateFragment once it is given.
     */
    override fun onItemTouch(view: View, position: Int) {
        val item = albumAdapter?.getItem(position) ?: return
        if (isSelectMode) {
            if (!item.selectable) return
            if (!selectedItems.remove(item)) selectedItems.add(item)
            albumAdapter?.notifyItemChanged(position)
            updateSelectionBar()
        } else if (item is OtherAlbumItem) {
            val host = activity as? AppCompatActivity ?: return
            val args = Bundle(arguments ?: Bundle()).apply { putInt("key-album-mode", getAlbumType()) }
            val fragment = MoreAlbumFragment().apply { arguments = args }
            host.addFragmentWithDefaults(fragment, R.id.child_fragment_container, MoreAlbumFragment::class.java.simpleName)
        } else if (item.type == 4) {
            val host = activity as? AppCompatActivity ?: return
            host.addFragmentWithDefaults(RecycleBinFragment(), R.id.child_fragment_container, RecycleBinFragment::class.java.simpleName)
        } else if (item.type == 8) {
            val host = activity as? AppCompatActivity ?: return
            val pinFragment = PinViewFragment.newInstance()
            pinFragment.pageController = PrivateAlbumOpener(host)
            host.addFragmentWithDefaults(pinFragment, R.id.child_fragment_container, PinViewFragment::class.simpleName)
        } else {
            val host = activity as? AppCompatActivity ?: return
            val fragment = AlbumChildFragment().apply { arguments = Bundle().apply { putParcelable("key-album-item", item) } }
            host.addFragmentWithDefaults(fragment, R.id.child_fragment_container, AlbumChildFragment::class.java.simpleName)
        }
    }

    /** The album bar: delete, rename, pin to top (or unpin) the selected albums. */
    private val albumActions = object : ActionModeListener {
        override fun onActionStart() {
            val context = context ?: return
            if (selectedItems.isEmpty()) return
            // The recycle-bin choice shows where the host asks for it, as on the media grid.
            val showTrashCheck = arguments?.getBoolean(GallerySelectFragment.KEY_RECYCLER_CHECK) ?: false
            RenameDialogHelper.confirmDelete(context, showTrashCheck, SelectModeCallback(this@BaseAlbumFragment))
        }

        override fun onActionEnd() {
            val context = context ?: return
            val album = selectedItems.singleOrNull() ?: return
            RenameDialogHelper.showRenameDialog(context, album, RenameAlbumCallback(this@BaseAlbumFragment, album))
        }

        override fun onActionCancel() {
            if (selectedItems.isEmpty()) return
            val albums = ArrayList(selectedItems)
            // Each mark is a data change, after which the list reloads in its new order.
            viewModel.viewModelScope.launch { albums.forEach { MarkAlbumTopJob(viewModel, it).execute() } }
            exitSelectMode()
        }
    }

    /** Asks for the album order (sortType 1 to 4, sortOrder 1 or 2), keeps it and reloads. */
    private fun showSortOptions() {
        val context = context ?: return
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_album_sort, null)
        val types = view.findViewById<RadioGroup>(R.id.album_sort_type)
        val orders = view.findViewById<RadioGroup>(R.id.album_sort_order)
        val typeIds = listOf(R.id.album_sort_name, R.id.album_sort_size, R.id.album_sort_date, R.id.album_sort_length)
        types.check(typeIds.getOrElse(sortManager.sortType - 1) { R.id.album_sort_date })
        orders.check(if (sortManager.sortOrder == 2) R.id.album_sort_descending else R.id.album_sort_ascending)
        AlertDialog.Builder(context)
            .setTitle(R.string.album_sort)
            .setView(view)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val choice = SortManager(typeIds.indexOf(types.checkedRadioButtonId) + 1, if (orders.checkedRadioButtonId == R.id.album_sort_descending) 2 else 1)
                SecurePreferences.getInstance(context).defaultPrefs.edit()
                    .putInt(KEY_SORT_MODE, choice.sortType)
                    .putInt(KEY_SORT_ORDER, choice.sortOrder)
                    .apply()
                SortSelectedCallback(this).invoke(choice)
            }
            .show()
    }

    /**
     * Answers of the media store's consent requests: deleted (2) or sent to the recycle bin (4),
     * the selection ends and the store's change notices reload the data; write access for a
     * rename (6) moves pendingItems into the folder of newAlbumName.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            2, 4 -> exitSelectMode()
            6 -> newAlbumName?.let { viewModel.renameAlbumAfterAndroidR(it, ArrayList(pendingItems), viewModel.progressListener) }
        }
    }

    companion object {
        const val KEY_SORT_MODE = "key-album-sort-mode"
        const val KEY_SORT_ORDER = "key-album-sort-order"
    }
}
