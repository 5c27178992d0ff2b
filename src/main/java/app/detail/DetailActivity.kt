/*
 * Hosts a detail fragment and handles the screen's theme, its result and the back button. onCreate
 * applies the theme before super.onCreate and builds the fragment from the intent extras. After
 * recreation it uses the fragment the fragment manager already holds instead. On back press
 * AdsHelper is asked to show an interstitial. If one is shown, its onClosed calls
 * finishAfterTransition, which puts the fragment's current item into the result. That ad flag is
 * kept in saved state, and onResume finishes the activity when it is set. Destroy, restart and
 * pause are posted to the default EventBus as PathFlagEvent, RestartEvent and PauseEvent.
 */
package app.detail

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.base.BaseActivity
import app.base.DetailScreen
import app.security.SecurePreferences
import app.ui.gallery.applySystemBarStyle
import app.util.ThemeManager
import com.fenvaro.photos.gallery.simple.R
import com.fenvaro.photos.gallery.simple.widget.video.PlayerController
import com.fenvaro.promotion.ads.helper.AdsHelper
import promotion.PromotionConfig
import home.events.PathFlagEvent
import home.events.PauseEvent
import home.events.RestartEvent
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.EventBus

/**
 * Subclasses supply the fragment through createDetailFragment and apply the theme through
 * applyTheme.
 */
abstract class DetailActivity : BaseActivity(), DetailScreen {
    lateinit var mDetailFragment: DetailBaseFragment
    /**
     * Set when a back press showed an ad. It is restored from saved state, so a recreated activity
     * still finishes on resume.
     */
    var mShowInterstitialAd = false
    /**
     * Comes from the args-from-fragment extra. When it is null, the result is always
     * RESULT_CANCELED and the activity finishes without the shared transition.
     */
    var mFromFragment: String? = null
    var mRestoredFromState = false
    abstract fun createDetailFragment(args: Bundle?): DetailBaseFragment
    abstract fun applyTheme(isDark: Boolean)
    open val isDarkTheme: Boolean
        get() {
            // Creates the shared theme manager on first use, otherwise rebinds it to this activity
            val instance = ThemeManager.instance
            if (instance == null) {
                val manager = ThemeManager()
                val preferences = SecurePreferences.getInstance(this)
                manager.preferences = preferences
                manager.themeMode = preferences.defaultPrefs.getInt("key_theme", -1)
                manager.contextRef = WeakReference(this)
                ThemeManager.instance = manager
            } else {
                instance.contextRef = WeakReference(this)
            }
            // The !! holds because the branch above sets the instance whenever it was null.
            return ThemeManager.instance!!.isDarkTheme
        }
    /**
     * True from onSaveInstanceState until the next onResume; it is sent in PathFlagEvent on
     * destroy.
     */
    var mStateSaved = false
    override fun onCreate(savedInstanceState: Bundle?) {
        // applyTheme runs before super.onCreate and setContentView, so what it sets is in place
        // before any view is inflated.
        val isDarkTheme = isDarkTheme
        applyTheme(isDarkTheme)
        super.onCreate(savedInstanceState)

        // Adds the shared player controller as an observer of this activity's lifecycle.
        val controller = PlayerController.getInstance(applicationContext)
        lifecycle.addObserver(controller)
        setContentView(R.layout.activity_detail)
        val args = intent.extras
        if (args != null) {
            mFromFragment = args.getString("args-from-fragment")
        }
        // A new fragment is always built here. With saved state, the loop below replaces it with
        // the attached fragment.
        mDetailFragment = createDetailFragment(args)
        mDetailFragment.setArguments(intent.extras)

        if (savedInstanceState != null) {
            // Retrieves already attached fragment
            val fragments: List<Fragment> =
                supportFragmentManager.fragments
            // If several DetailBaseFragments are attached, the last one in the list is kept.
            for (fragment in fragments) {
                if (fragment is DetailBaseFragment) {
                    mDetailFragment = fragment
                }
            }
        }
        applySystemBarStyle(isDarkTheme, Int.MAX_VALUE)
        mRestoredFromState = savedInstanceState != null
    }

    final override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        mShowInterstitialAd =
            savedInstanceState.getBoolean("key-show-interstitial-ad")
    }

    final override fun onResume() {
        super.onResume()
        mStateSaved = false
        // With the ad flag set, coming back to this activity finishes it, so the back press that
        // showed the ad still closes the screen.
        if (mShowInterstitialAd) {
            finishAfterTransition()
        }
    }

    final override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("key-show-interstitial-ad", mShowInterstitialAd)
        mStateSaved = true
    }

    public override fun onDestroy() {
        super.onDestroy()
        // Sends the caller's name and whether state had been saved before the destroy.
        EventBus.getDefault().post(PathFlagEvent(mFromFragment, mStateSaved))
    }

    public final override fun onRestart() {
        super.onRestart()
        EventBus.getDefault().post(RestartEvent())
    }

    final override fun onPause() {
        super.onPause()
        EventBus.getDefault().post(PauseEvent())
    }

    fun showDetailFragment() {
        val fm: FragmentManager = supportFragmentManager
        // FragmentTransaction.commit throws IllegalStateException if it is called after
        // onSaveInstanceState, which is the point mStateSaved records.
        fm.beginTransaction().replace(R.id.select_detail_container, detailFragment, null)
            .commit()
    }

    val detailFragment: DetailBaseFragment
        get() = mDetailFragment

    final override fun finishAfterTransition() {
        val item =
            detailFragment.getCurrentItem2()
        val data = Intent()
        // The result is OK only when both a current item and a caller exist. For example, an item
        // with no caller gives RESULT_CANCELED with an empty intent.
        if (item != null && mFromFragment != null) {
            data.putExtra("key-result-shared", item)
            data.putExtra("args-from-fragment", mFromFragment)
            setResult(RESULT_OK, data)
        } else {
            setResult(RESULT_CANCELED, data)
        }
        // With no caller, or after recreation, the activity skips the shared-element return and
        // closes with no window animation.
        if (mFromFragment == null || mRestoredFromState) {
            overridePendingTransition(0, 0)
            finish()
        } else {
            super.finishAfterTransition()
        }
    }

    final override fun onBackPressed() {
        // The return value says whether an ad is shown. If one is, finishing waits for onClosed.
        mShowInterstitialAd = AdsHelper.getInstance(application).showInterstitialAd(this, "",
            object : PromotionConfig {
                override fun onShown() {}

                override fun onClosed() {
                    finishAfterTransition()
                }
            })
        if (!mShowInterstitialAd) {
            super.onBackPressed()
        }
    }
}
