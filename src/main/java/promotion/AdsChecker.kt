package promotion

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Handler
import android.view.MenuItem
import android.view.View
import androidx.preference.PreferenceManager
import net.fenvaro.android.xmlparser.application.AbstractApplication
import net.fenvaro.android.xmlparser.gift.GiftWithGameActivity
import net.fenvaro.android.xmlparser.update.UpdateManager
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView
import java.lang.ref.WeakReference

/**
 * The app's promotion state. Ads are removed for good once the "remove_ads" preference is set;
 * the ad helper asks for no ad after that. The gift list (the apps that the maker promotes) comes
 * from the maker's promotion server, which is not served here: every request answers an empty list.
 */
object AdsChecker {
    const val KEY_REMOVE_ADS = "remove_ads"

    /**
     * There is no billing here, so nothing sets it.
     */
    private const val KEY_PREMIUM = "premium"

    /**
     * MainActivity's default preferences; null until its first resume or back press.
     */
    @JvmField
    var preferences: SharedPreferences? = null

    @JvmField
    var isInitialized = false

    @JvmField
    var isLoaded = false

    @JvmField
    var isAdsStarted = false

    @JvmField
    var isRunning = false

    @JvmField
    var appOpenTimes = 0

    @JvmField
    var exitDialogShowedCount = 0

    @JvmField
    var playIconIndex = 0

    @JvmField
    var startDialogTimes = 0

    /**
     * The gift that MainActivity's exit looks at in giftList.
     */
    @JvmField
    var giftIndex = 0

    @JvmField
    var countryPath = ""

    @JvmField
    var appListPath = ""

    @JvmField
    var iconDir = ""

    @JvmField
    var flashImageDir = ""

    @JvmField
    var appList: ArrayList<GiftItem>? = null

    @JvmField
    var adList: ArrayList<GiftItem>? = null

    /**
     * The last list given to setGiftList; null before that.
     */
    @JvmField
    var giftList: ArrayList<GiftItem>? = null

    @JvmField
    var updateManager: UpdateManager? = null

    private class Binding(view: GiftSwitchView, menuItem: MenuItem?) {
        val view = WeakReference(view)
        val menuItem = menuItem?.let { WeakReference(it) }
    }

    /**
     * The gift views that bindGiftView bound, held weakly.
     */
    private val bindings = ArrayList<Binding>()

    @JvmStatic
    @JvmOverloads
    fun isAdsRemoved(context: Context = AbstractApplication.getApplication()): Boolean =
        PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_REMOVE_ADS, false)

    /**
     * Whether premium was bought. There is no billing here, so this stays false.
     */
    @JvmStatic
    @JvmOverloads
    fun isPremium(context: Context = AbstractApplication.getApplication()): Boolean =
        PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_PREMIUM, false)

    /**
     * The gift views and the recommend count hide once ads are removed or premium was bought.
     */
    @JvmStatic
    @JvmOverloads
    fun isRecommendHidden(context: Context = AbstractApplication.getApplication()): Boolean =
        isAdsRemoved(context) || isPremium(context)

    /**
     * The number of gifts in giftList; 0 while it is null.
     */
    @JvmStatic
    fun getRecommendCount(): Int = giftList?.size ?: 0

    /**
     * Back leaves MainActivity without the exit dialog when premium was bought.
     */
    @JvmStatic
    fun canExitDirectly(context: Context): Boolean = isPremium(context)

    /**
     * Posts listener.onAdsResult with an empty list to the main thread: the promotion server is not
     * served here.
     */
    @JvmStatic
    fun requestGiftList(context: Context, listener: AdsResultListener) {
        Handler(context.mainLooper).post { listener.onAdsResult(ArrayList()) }
    }

    @JvmStatic
    fun setGiftList(list: ArrayList<GiftItem>) {
        giftList = list
    }

    /**
     * A click on view opens the gift screen from activity. A menuItem without an action view gets
     * the detached layout that view was inflated in. refresh later shows or hides both.
     */
    @JvmStatic
    @JvmOverloads
    fun bindGiftView(activity: Activity?, view: GiftSwitchView?, menuItem: MenuItem? = null) {
        if (activity == null || view == null) {
            return
        }
        if (menuItem != null && menuItem.actionView == null) {
            menuItem.actionView = view.rootView
        }
        view.setOnClickListener { activity.startActivity(Intent(activity, GiftWithGameActivity::class.java)) }
        bindings.removeAll { it.view.get() == null || it.view.get() === view }
        bindings.add(Binding(view, menuItem))
    }

    /**
     * Shows the bound gift views and their menu items while giftList holds a gift and
     * isRecommendHidden is false, and hides them otherwise.
     */
    @JvmStatic
    fun refresh(context: Context) {
        val show = getRecommendCount() > 0 && !isRecommendHidden(context)
        bindings.removeAll { it.view.get() == null }
        for (binding in bindings) {
            binding.view.get()?.visibility = if (show) View.VISIBLE else View.GONE
            binding.menuItem?.get()?.isVisible = show
        }
    }
}
