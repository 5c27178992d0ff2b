/*
 * Runs one of several deferred UI actions chosen by an integer code, each using a receiver of its
 * own type cast from Any. The actions are: resuming playback and hiding the video time layout on a
 * detail fragment, raising the keyboard for an input dialog or a search view, playing a countdown
 * sound, or capping the height of a splash screen's terms area. The receiver and the code must
 * match; a mismatch fails the cast with ClassCastException when run executes.
 */
package app.gallery.detail

import android.content.Context
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import app.dialog2.InputDialog
import com.fenvaro.tucamera.views.CountDownView
import com.google.android.material.search.SearchView
import l0.b0_2
import net.fenvaro.promotionsdk.R
import promotion.splash.PromotionSplashActivity

class ViewActionRunnable(
    private val receiver: Any,
    private val action: Int
) : Runnable {
    override fun run() {
        when (action) {
            ACTION_SHOW_BOTTOM_BAR -> {
                val fragment = receiver as BaseGalleryDetailFragment
                // VideoScrollListener keeps isBannerLoaded true while the strip is still moving,
                // so a run posted during a scroll does nothing.
                if (!fragment.isBannerLoaded) {
                    // Only when paused with flipping off: resumes the current page, selects the
                    // play button and swaps both flags.
                    if (fragment.isPaused && !fragment.isFlipEnabled) {
                        fragment.getCurrentPage()?.resume()
                        fragment.mPlayBtn.isSelected = true
                        fragment.isPaused = false
                        fragment.isFlipEnabled = true
                    }
                    // INVISIBLE keeps the layout's space, unlike GONE, so neighbouring views do
                    // not shift.
                    fragment.mVideoTimeLayout.visibility = View.INVISIBLE
                }
            }
            ACTION_SHOW_KEYBOARD_DIALOG -> {
                val dialog = receiver as InputDialog
                val context = dialog.context
                val inputView = dialog.inputView
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // This only takes effect once the dialog's input view is attached and focused,
                // which is why the call runs deferred.
                imm.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT)
            }
            ACTION_PLAY_TWICE_SOUND -> {
                val soundExecutor = receiver as CountDownView.SoundExecutor
                Log.d("CAM_CountDownView", "playSoundTwice ")
                // The arguments are full left and right volume, priority 0, loop 0 (no repeat) and
                // normal rate; soundIdOne must already be loaded into soundPool.
                soundExecutor.soundPool.play(
                    soundExecutor.soundIdOne,
                    1f,
                    1f,
                    0,
                    0,
                    1.0f
                )
            }
            ACTION_SHOW_KEYBOARD_SEARCH -> {
                val searchView = receiver as SearchView
                if (searchView.j.requestFocus()) {
                    searchView.j.sendAccessibilityEvent(8)
                }
                val editText = searchView.j
                // When searchView.F is set and b0_2.j returns non-null, the keyboard goes through
                // that object and the early return skips the code below.
                if (searchView.F) {
                    b0_2.j(editText)?.let {
                        it.a(8)
                        return
                    }
                }
                val context = editText.context
                b0.a_2.d_2.b(context, InputMethodManager::class.java)
                    .showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
            }
            else -> {
                // Every code other than 0 to 3 reaches this branch, so the receiver must be a
                // PromotionSplashActivity.
                val splashActivity = receiver as PromotionSplashActivity
                val terms =
                    splashActivity.resources.getDimensionPixelSize(R.dimen.promotion_term_of_service_height)
                val termsHeight = splashActivity.termsScrollView.height
                // The height only ever shrinks; for example, a view 900 px tall with a 600 px
                // limit becomes 600 px.
                if (termsHeight > terms) {
                    val params = splashActivity.termsScrollView.layoutParams
                    params.height = terms
                    splashActivity.termsScrollView.layoutParams = params
                }
            }
        }
    }

    companion object {

        const val ACTION_SHOW_BOTTOM_BAR = 0
        const val ACTION_SHOW_KEYBOARD_DIALOG = 1
        const val ACTION_PLAY_TWICE_SOUND = 2
        const val ACTION_SHOW_KEYBOARD_SEARCH = 3
    }
}
