/*
 * Shows two horizontal strips, one for time groups and one for locations, each fed by its own
 * view-model LiveData. A load is launched when the view is created and again whenever a
 * MemoryUpdatedEvent arrives. The view model is obtained at activity scope, so fragments added to
 * the same activity share the instance. Tapping an item stores it in timeLocationItem and then
 * adds a TimeFragment. The "more" links add a TimeLocationMoreFragment told which kind to list.
 * Both go into child_fragment_container with the same arguments bundle this fragment received.
 */
package app.gallery.time

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.gallery.listener.PositionListener
import app.gallery.viewmodel.GalleryViewModel
import app.search.SearchItemDecoration
import app.ui.gallery.addFragmentWithDefaults
import com.fenvaro.photos.gallery.common.lib.R
import com.fenvaro.photos.gallery.data.bean.TimeLocationItem
import home.events.MemoryUpdatedEvent
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TimeLocationFragment : Fragment(), View.OnClickListener {
    private val viewModel: GalleryViewModel by activityViewModels()

    private lateinit var timeLayout: RelativeLayout
    private lateinit var locationLayout: RelativeLayout
    /**
     * Owned here and handed to the adapters by reference. The observers clear and refill them in
     * place and then call notifyDataSetChanged, so the adapters never need replacing.
     */
    private val timeList = ArrayList<TimeLocationItem>()
    private val locationList = ArrayList<TimeLocationItem>()

    /**
     * The host can set this to false before the view is created to hide both "more" links. It is
     * saved and restored across recreation, and true is assumed when no saved value exists.
     */
    var showMoreButtons = true

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_time_location, container, false)
        // An empty listener makes the root clickable, so taps on blank areas are consumed here
        // instead of reaching views laid out underneath this fragment.
        view.setOnClickListener { }
        timeLayout = view.findViewById(R.id.tv_title_time_layout)
        locationLayout = view.findViewById(R.id.tv_title_location_layout)

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Ties the subscription to the view's lifetime. When the view is recreated, the next
        // onViewCreated can register again, which EventBus would reject if the earlier
        // registration were still active.
        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        if (savedInstanceState != null) {
            showMoreButtons = savedInstanceState.getBoolean(KEY_SHOW_MORE_BTN, true)
        }
        val timeMore = view.findViewById<AppCompatTextView>(R.id.time_more)
        val locationMore = view.findViewById<AppCompatTextView>(R.id.location_more)
        // When the links are hidden they get no listener at all, so onClick only sees them while
        // they are shown.
        if (showMoreButtons) {
            timeMore.setOnClickListener(this)
            locationMore.setOnClickListener(this)
        } else {
            timeMore.visibility = View.GONE
            locationMore.visibility = View.GONE
        }

        val timeRecyclerView = view.findViewById<RecyclerView>(R.id.rv_time)
        timeRecyclerView.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        timeRecyclerView.setHasFixedSize(true)
        timeRecyclerView.addItemDecoration(SearchItemDecoration())
        val timeRvAdapter = TimeLocationAdapter(
            layoutInflater, timeList,
            object : PositionListener {
                override fun onItemTouch(v: View, position: Int) {
                    // Rejects NO_POSITION (-1) and any index made stale by a refresh of the list.
                    if (position < 0 || position >= timeList.size) {
                        return
                    }
                    // The selection is published in the shared view model before the detail screen
                    // is added.
                    viewModel.timeLocationItem.value = timeList[position]
                    openTimeDetail(this@TimeLocationFragment)
                }

                override fun onPositionChanged(position: Int) {

                }
            }
        )
        timeRecyclerView.adapter = timeRvAdapter
        // Observed with viewLifecycleOwner, so updates stop when the view is destroyed and each
        // recreated view attaches a fresh observer.
        viewModel.timeLocationList.observe(viewLifecycleOwner) {
            timeList.clear()
            timeList.addAll(it)
            timeRvAdapter.notifyDataSetChanged()
        }

        // Runs in the view model's scope rather than the fragment's, so a configuration change
        // does not cancel it. The result comes back only through the LiveData observed above.
        viewModel.viewModelScope.launch {
            viewModel.loadTimeItems()
        }


        val locationRecyclerView = view.findViewById<RecyclerView>(R.id.rv_location)
        locationRecyclerView.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        locationRecyclerView.setHasFixedSize(true)
        locationRecyclerView.addItemDecoration(SearchItemDecoration())
        val locationRvAdapter = TimeLocationAdapter(
            layoutInflater, locationList,
            object : PositionListener {
                override fun onItemTouch(v: View, position: Int) {
                    if (position < 0 || position >= locationList.size) {
                        return
                    }
                    viewModel.timeLocationItem.value = locationList[position]
                    openTimeDetail(this@TimeLocationFragment)
                }

                override fun onPositionChanged(position: Int) {

                }
            }
        )
        locationRecyclerView.adapter = locationRvAdapter
        viewModel.timeLocationSearchList.observe(viewLifecycleOwner) {
            locationList.clear()
            locationList.addAll(it)
            locationRvAdapter.notifyDataSetChanged()
        }
        viewModel.viewModelScope.launch {
            viewModel.loadLocationItems()
        }
    }

    override fun onClick(view: View?) {
        // A null view, or any other id, matches no branch and does nothing. Each branch acts only
        // when the host is an AppCompatActivity. It tags the new fragment with
        // TimeLocationMoreFragment's simple class name.
        when (view?.id) {
            R.id.time_more -> {
                activity?.let {

                    if (it is AppCompatActivity) {
                        val timeLocationMoreFragment = TimeLocationMoreFragment()
                        timeLocationMoreFragment.arguments = arguments
                        // Set on the instance before it is added. The new fragment saves this
                        // value itself, so it survives recreation there.
                        timeLocationMoreFragment.timeType = TimeLocationMoreFragment.TIME_TYPE_TIME
                        it.addFragmentWithDefaults(
                            timeLocationMoreFragment,
                            R.id.child_fragment_container, TimeLocationMoreFragment::class.simpleName
                        )
                    }
                }
            }

            R.id.location_more -> {
                activity?.let {
                    if (it is AppCompatActivity) {
                        val timeLocationMoreFragment = TimeLocationMoreFragment()
                        timeLocationMoreFragment.arguments = arguments
                        timeLocationMoreFragment.timeType = TimeLocationMoreFragment.TIME_TYPE_LOCATION
                        it.addFragmentWithDefaults(
                            timeLocationMoreFragment,
                            R.id.child_fragment_container, TimeLocationMoreFragment::class.simpleName
                        )
                    }
                }
            }
        }
    }

    /**
     * Delivered on the main thread. The two reloads are separate coroutines, so neither waits for
     * the other to finish.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdatedEvent(event: MemoryUpdatedEvent) {
        viewModel.viewModelScope.launch {
            viewModel.loadLocationItems()
        }
        viewModel.viewModelScope.launch {
            viewModel.loadTimeItems()
        }
    }

    companion object {
        private const val INITIAL_VALUE = 0
        private const val KEY_SHOW_MORE_BTN = "key-time-location-show-more-btn"

        /**
         * Lives in the companion, so it takes the fragment explicitly to reach its activity and
         * arguments. With no activity attached it does nothing.
         */
        private fun openTimeDetail(fragment: TimeLocationFragment) {
            fragment.activity?.let {
                if (it is AppCompatActivity) {
                    val timeFragment = TimeFragment()
                    timeFragment.arguments = fragment.arguments
                    it.addFragmentWithDefaults(
                        timeFragment,
                        R.id.child_fragment_container,
                        TimeFragment::class.simpleName,
                    )
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saves the flag under KEY_SHOW_MORE_BTN, which onViewCreated reads back when the fragment
        // is recreated.
        outState.putBoolean(KEY_SHOW_MORE_BTN,showMoreButtons)
    }

}
