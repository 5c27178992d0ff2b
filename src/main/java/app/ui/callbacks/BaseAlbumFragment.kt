package app.ui.callbacks

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import album.AlbumListState
import app.albums.AlbumListAdapter
import app.dialog2.InputDialog
import app.gallery.callback.AlbumSelectionListener
import app.gallery.listener.QueryListener
import app.gallery.ui2.AlbumChildFragment
import app.ui.gallery.addFragmentWithDefaults
import com.fenvaro.photos.gallery.common.lib.R
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.OtherAlbumItem
import sort.SortManager

/**
 * Base of the album lists: inflates getLayoutId(), shows the albums of getAlbumLiveData() in a
 * grid of getSpanCount() columns and keeps the selection. applySort loads the list; it runs once
 * when the view is made and again for each sort choice.
 */
abstract class BaseAlbumFragment : Fragment(), AlbumSelectionListener {

    var sortManager = SortManager()
    /** The number of albums selection can count, the select-all target. */
    var totalCount = 0
    val selectedItems = ArrayList<AlbumItem>()
    var isSelectMode = false
    private var albumAdapter: AlbumListAdapter? = null

    abstract fun getLayoutId(): Int

    abstract fun getAlbumLiveData(): LiveData<AlbumListState>

    /** Reloads the albums in the given order. */
    abstract fun applySort(sortManager: SortManager)

    /** Binds the subclass's own views after the list is set up. */
    open fun initViews(view: View) {}

    open fun getSpanCount() = 3

    /** The album type this list shows. */
    open fun getAlbumType() = 0

    fun albumAdapter(): AlbumListAdapter = albumAdapter!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = AlbumListAdapter(layoutInflater, this)
        albumAdapter = adapter
        val recyclerView = view.findViewById<RecyclerView>(R.id.album_recycler_view)
        recyclerView.layoutManager = GridLayoutManager(view.context, getSpanCount())
        recyclerView.adapter = adapter
        initViews(view)
        getAlbumLiveData().observe(viewLifecycleOwner) { MediaSelectionCallback(this).invoke(it) }
        applySort(sortManager)
    }

    override fun isSelectionMode() = isSelectMode

    override fun onAlbumSelected(item: AlbumItem) = selectedItems.contains(item)

    override fun clearSelection() {
        selectedItems.clear()
        albumAdapter?.notifyDataSetChanged()
    }

    open fun selectAll() {
        selectedItems.clear()
        albumAdapter?.albumItems?.filterTo(selectedItems) { it.selectable }
        albumAdapter?.notifyDataSetChanged()
    }

    open fun exitSelectMode() {
        isSelectMode = false
        clearSelection()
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
    }

    /**
     * In selection mode a tap toggles the album's selection; otherwise it opens the album's media
     * (AlbumChildFragment) in the host's child_fragment_container. The "more albums" card, the
     * recycle bin (type 4) and the private album (type 8) open their own screens (MoreAlbumFragment,
     * RecycleBinFragment, PrivateFragment), which are not built yet.
     */
    override fun onItemTouch(view: View, position: Int) {
        val item = albumAdapter?.getItem(position) ?: return
        if (isSelectMode) {
            if (!item.selectable) return
            if (!selectedItems.remove(item)) selectedItems.add(item)
            albumAdapter?.notifyItemChanged(position)
        } else if (item !is OtherAlbumItem && item.type != 4 && item.type != 8) {
            val host = activity as? AppCompatActivity ?: return
            val fragment = AlbumChildFragment().apply { arguments = Bundle().apply { putParcelable("key-album-item", item) } }
            host.addFragmentWithDefaults(fragment, R.id.child_fragment_container, AlbumChildFragment::class.java.simpleName)
        }
    }
}
