/*
 * Shows every item of one kind, time groups or locations as chosen by timeType, in a grid under
 * its own toolbar. It subscribes to MemoryUpdatedEvent for as long as its view exists. It reloads
 * through the activity-scoped view model, whose timeLocationDetailList LiveData refills the grid.
 * Tapping a cell stores the item in timeLocationItem and adds a TimeFragment with this fragment's
 * arguments. In portrait it shows a banner ad in gallery_bannerAd and destroys it when the view
 * goes away.
 */
package app.gallery.time

import android.app.Application
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.gallery.listener.PositionListener
import app.gallery.listeners.TimeItemDecoration
import app.gallery.viewmodel.GalleryViewModel
import app.ui.gallery.addFragmentWithDefaults
import app.ui.gallery.isLandscape
import com.fenvaro.photos.gallery.common.lib.R
import com.fenvaro.photos.gallery.data.bean.TimeLocationItem
import com.fenvaro.promotion.ads.helper.AdsHelper
import home.events.MemoryUpdatedEvent
import kotlinx.coroutines.launch
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import promotion.AdsChecker
import promotion.ConnectivityChecker

class TimeLocationMoreFragment : Fragment() {
    private val viewModel: GalleryViewModel by activityViewModels()

    /**
     * Chosen by the caller before the fragment is added, as TIME_TYPE_TIME (0) or
     * TIME_TYPE_LOCATION (1). On recreation, onViewCreated replaces it with the saved value,
     * falling back to TIME_TYPE_TIME.
     */
    var timeType=TIME_TYPE_TIME
    private val list = ArrayList<TimeLocationItem>()

    private lateinit var bannerAdLayout: FrameLayout
    override fun onCreateView(inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_time_location_more, container, false)
        // The empty listener makes the root consume taps, so they do not fall through to views
        // beneath it.
        view.setOnClickListener { }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        val context = context
        // Repeats the portrait test used by the show call in onViewCreated. When there is no
        // context, or the application context is not an Application, nothing is released.
        if (context != null && !context.isLandscape()) {
            val application = context.applicationContext as? Application
            if (application != null) {
                AdsHelper.getInstance(application)
                    .destroyBannerAd(bannerAdLayout)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            // Restored before the event registration and the first load, so both use the saved
            // kind.
            timeType = savedInstanceState.getInt(KEY_TIME_LOCATION_TYPE, TIME_TYPE_TIME)
        }
        EventBus.getDefault().register(this)
        val toolBar = view.findViewById<Toolbar>(R.id.more_toolbar)
       toolBar.setNavigationOnClickListener { activity?.onBackPressed() }
        val giftLayout = layoutInflater.inflate(R.layout.layout_toolbar_gift_item, null)
        val giftSwitch = giftLayout.findViewById<GiftSwitchView>(R.id.iv_gift_cover)
        // The gift view observes the view lifecycle, so a recreated view drops the old one.
        viewLifecycleOwner.lifecycle.addObserver(giftSwitch)
        val menuItem = toolBar.menu.findItem(R.id.menu_gift_switch)
        // The gift switch is shown and bound to the menu item only when both checks pass.
        // Otherwise it is hidden and never bound.
        if (ConnectivityChecker.isConnected() && !AdsChecker.isAdsRemoved()) {
            giftSwitch.visibility = View.VISIBLE
            AdsChecker.bindGiftView(activity, giftSwitch, menuItem)
        } else {
            giftSwitch.visibility = View.GONE
        }

        val more_List = view.findViewById<RecyclerView>(R.id.more_list)
        // The column count follows orientation. A 14-item list fills 3 rows in landscape (6+6+2)
        // and 5 rows in portrait (3+3+3+3+2).
        val layoutManager = if (view.context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            GridLayoutManager(view.context, 6)
        } else {
            GridLayoutManager(view.context, 3)
        }
        more_List.layoutManager = layoutManager

        val adapter = TimeLocationAdapter(
            layoutInflater, list,
            object : PositionListener {
                override fun onItemTouch(v: View, position: Int) {
                    // Guards against NO_POSITION (-1) and against indexes that no longer exist
                    // after the list was refilled.
                    if (position < 0 || position >= list.size) {
                        return
                    }
                    viewModel.timeLocationItem.value = list[position]
                    activity?.let {
                        if (it is AppCompatActivity) {
                            val timeFragment = TimeFragment()
                            timeFragment.arguments = arguments
                            it.addFragmentWithDefaults(
                                timeFragment,
                                R.id.child_fragment_container,
                                TimeFragment::class.simpleName,
                            )
                        }
                    }
                }

                override fun onPositionChanged(position: Int) {

                }
            }
        )
        more_List.setHasFixedSize(true)
        more_List.addItemDecoration(
            TimeItemDecoration(
                more_List.context,
                R.dimen.album_margin_size,
                R.dimen.cgallery_time_margin_top,
                R.dimen.album_margin_bottom
            )
        )
        more_List.adapter = adapter
        // Refills the list in place and redraws every cell. Observing with viewLifecycleOwner
        // stops delivery once the view is gone.
        viewModel.timeLocationDetailList.observe(viewLifecycleOwner) {
            list.clear()
            list.addAll(it)
            adapter.notifyDataSetChanged()
        }

        // Loads with the current timeType in the view model's scope, so destroying this view does
        // not cancel the request.
        viewModel.viewModelScope.launch {
            viewModel.loadTimeLocationItems(timeType)
        }
        bannerAdLayout = view.findViewById(R.id.gallery_bannerAd)
        // The banner is shown only in portrait, and onDestroyView applies the same test before
        // destroying it.
        if (!view.context.isLandscape()) {
            val application = bannerAdLayout.context.applicationContext as? Application
            if (application != null) {
                AdsHelper.getInstance(application)
                    .showBannerAd(bannerAdLayout.context, bannerAdLayout)
            }
        }
    }

    /**
     * Delivered on the main thread. It reloads the same kind of items the grid was opened with.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdatedEvent(event: MemoryUpdatedEvent) {
        viewModel.viewModelScope.launch {
            viewModel.loadTimeLocationItems(timeType)
        }
    }

    companion object {
        private const val INITIAL_VALUE = 0
        private const val KEY_TIME_LOCATION_TYPE = "key-time-location-type"
        /**
         * Public so callers can pick which kind to list. These values are also what gets saved
         * under KEY_TIME_LOCATION_TYPE.
         */
        const val TIME_TYPE_TIME = 0
        const val TIME_TYPE_LOCATION = 1
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(KEY_TIME_LOCATION_TYPE,timeType)
    }
}
