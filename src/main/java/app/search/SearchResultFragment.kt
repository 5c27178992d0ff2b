/*
 * Runs the search results screen. The query arrives through updateSearchText or saved state, and
 * performSearch asks the activity-scoped GalleryViewModel to search tasks and albums. Results from
 * searchResults refill resultItems and a vertical list, or an empty result switches to the
 * no-result layout. Tapping a row or the more button stores the chosen item in the view model and
 * adds a SearchAlbumFragment over the activity. A child SearchMediaFragment is added once to show
 * media, and an EventBus subscription reruns the search when a memory update arrives.
 */
package app.search

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.commit
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.gallery.listener.PositionListener
import app.gallery.model.SearchResultItem
import app.gallery.viewmodel.GalleryViewModel
import app.gallery.viewmodel.searchAlbum
import app.ui.gallery.addFragmentWithDefaults
import com.fenvaro.photos.gallery.common.lib.R
import home.events.MemoryUpdatedEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SearchResultFragment : Fragment(), View.OnClickListener {

    lateinit var noResultLayout: RelativeLayout
    lateinit var hasResultLayout: ViewGroup
    lateinit var resultCountView: AppCompatTextView
    private val galleryViewModel: GalleryViewModel by activityViewModels()
    val viewModel: GalleryViewModel
        get() = galleryViewModel

    private var searchText = ""
    /**
     * Holds the rows the result adapter was given; refilled on each non-empty result.
     */
    val resultItems = arrayListOf<SearchResultItem>()
    /**
     * Stays null until something assigns it, and while null the more button does nothing.
     */
    var pendingItem: SearchResultItem? = null

    /**
     * An empty query skips both searches and leaves whatever results are shown in place.
     */
    fun performSearch() {
        if (!TextUtils.isEmpty(searchText)) {
            viewModel.searchTask(searchText)
            viewModel.searchAlbum(searchText)
        }
    }

    /**
     * Searches at once only while visible. Otherwise the text is kept, and the search runs later
     * from onViewCreated or a memory event.
     */
    fun updateSearchText(value: String) {
        searchText = value
        if (isVisible) {
            performSearch()
        }
    }

    /**
     * Hands this fragment's own arguments to the new SearchAlbumFragment. Does nothing when
     * detached or when the host is not an AppCompatActivity.
     */
    fun showResultFragment() {
        val activity = activity ?: return
        if (activity is AppCompatActivity) {
            val bundle = arguments ?: null
            val fragment = SearchAlbumFragment().apply { arguments = bundle }
            activity.addFragmentWithDefaults(
                fragment,
                R.id.child_fragment_container,
                SearchAlbumFragment::class.simpleName
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.fragment_search_result, container, false)
        // Consume clicks so they don't reach the views underneath
        view.setOnClickListener { }
        view.findViewById<View>(R.id.btn_more).setOnClickListener(this)
        noResultLayout = view.findViewById(R.id.cgallery_no_photos_layout)
        hasResultLayout = view.findViewById(R.id.search_has_result_layout)
        resultCountView = view.findViewById(R.id.tv_result_count)
        view.findViewById<TextView>(R.id.btn_more).setOnClickListener(this)
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Registration follows the view in onViewCreated, but unregistering waits for onDestroy.
        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Restores the query before performSearch runs below. If the fragment is already visible,
        // this can search right away as well.
        savedInstanceState?.apply {
            updateSearchText(getString(KEY_SEARCH_TEXT, ""))
        }
        // The isRegistered check keeps a re-created view from registering the same fragment twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        val rvSearchResult: RecyclerView = view.findViewById(R.id.rv_search_result) as RecyclerView
        rvSearchResult.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rvSearchResult.setHasFixedSize(true)
        val resultAdapter =
            SearchResultAdapter(
                layoutInflater, resultItems,
                object : PositionListener {
                    override fun onPositionChanged(position: Int) {
                    }

                    override fun onItemTouch(view: View, position: Int) {
                        // Touch positions outside the current list are ignored.
                        if (position in 0 until resultItems.size) {
                            // The row must be stored before showResultFragment, so it is in place
                            // when the album screen opens.
                            viewModel.searchResultItem.value = resultItems[position]
                            showResultFragment()
                        }
                    }
                }
            )
        rvSearchResult.adapter = resultAdapter

        viewModel.searchResults.observe(viewLifecycleOwner) {
            // Null or empty results only swap the layouts. resultItems keeps its old entries.
            if (it.isNullOrEmpty()) {
                noResultLayout.visibility = View.VISIBLE
                hasResultLayout.visibility = View.GONE
            } else {
                noResultLayout.visibility = View.GONE
                hasResultLayout.visibility = View.VISIBLE
                // The list is rebuilt in place, then the whole adapter is refreshed.
                resultItems.clear()
                resultItems.addAll(it)
                resultAdapter.notifyDataSetChanged()
            }
        }

        viewModel.clickedItem.observe(viewLifecycleOwner, SearchCountUpdater(this))


        performSearch()

        // Added only on first creation. After recreation, the child fragment manager restores the
        // existing child, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            val fragmentManager = childFragmentManager
            fragmentManager.commit {
                add(
                    R.id.item_search_result_container,
                    SearchMediaFragment().apply { arguments = this@SearchResultFragment.arguments })
            }
        }
    }

    override fun onClick(view: View?) {
        val id = view?.id
        if (id == R.id.btn_more) {
            // Same path as a row tap, but uses pendingItem.
            pendingItem?.let {
                viewModel.searchResultItem.value = it
                showResultFragment()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saved so onViewCreated can restore the query after the fragment is recreated.
        outState.putString(KEY_SEARCH_TEXT, searchText)
    }

    /**
     * Delivered on the main thread, so the view model can be called directly. Any memory update
     * reruns the current query.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdatedEvent(event: MemoryUpdatedEvent) {
        performSearch()
    }

    companion object {
        const val INITIAL_STATE = 0
        private const val KEY_SEARCH_TEXT = "key-search-text"
    }
}
