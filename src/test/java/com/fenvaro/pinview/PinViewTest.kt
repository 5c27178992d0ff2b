/*
 * Opens the private album's PIN page in a fresh AppCompatActivity and types whole PINs through the
 * page's InputLayout edit text. The tests read the title and message texts and the PIN stored in
 * SecurePreferences. The caller's PageController only counts show() calls. Letting the caller
 * through means shown becomes 1 and no PinViewFragment is left in the fragment manager.
 * Preferences are cleared before each test, so with no saved PIN the page opens in its
 * set-and-confirm flow. Saving a PIN before openPinPage opens it in its check flow.
 */
package com.fenvaro.pinview

import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.security.SecurePreferences
import app.ui.gallery.addFragmentWithDefaults
import app.ui.host.PageController
import com.fenvaro.photos.gallery.common.lib.R
import com.fenvaro.pinview.fragment.InputLayout
import com.fenvaro.pinview.fragment.PinViewFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The private album's PIN page, added as GallerySelectFragment's "move to private" adds it: into a
 * container of an AppCompatActivity, on the back stack, with a PageController whose show() is the
 * caller going on.
 */
@RunWith(RobolectricTestRunner::class)
class PinViewTest {
    /**
     * The application context serves both SecurePreferences and the string lookups the asserts
     * compare against.
     */
    private val context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use calls getInstance again instead of holding an instance from
     * construction.
     */
    private val prefs get() = SecurePreferences.getInstance(context)
    /**
     * Assigned by openPinPage; pinPageShown reads it, so it may only be called after a page was
     * opened.
     */
    private lateinit var activity: AppCompatActivity
    /**
     * Counts calls to caller.show(); tests expect 0 until the page lets the caller through and 1
     * after.
     */
    private var shown = 0

    /**
     * Only show() has an effect here: getFragment returns null, isVisible returns false and hide
     * does nothing.
     */
    private val caller = object : PageController {
        override fun getFragment(): Fragment? = null
        override fun isVisible(): Boolean = false
        override fun show() {
            shown++
        }
        override fun hide() {}
    }

    @Before
    fun clearPin() {
        // commit writes synchronously, so the cleared state is in place before the page reads it;
        // with everything cleared no PIN is stored.
        prefs.securePrefs.edit().clear().commit()
    }

    /**
     * Runs the main looper's pending work, so fragment transactions and the page's reaction to
     * typed text have happened before the asserts.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun openPinPage(): PinViewFragment {
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The container must carry R.id.child_fragment_container before the fragment is added into
        // that id.
        activity.setContentView(FrameLayout(activity).apply { id = R.id.child_fragment_container })
        val fragment = PinViewFragment.newInstance()
        // The controller is set before the fragment is added, so the page has it from its first
        // lifecycle call.
        fragment.pageController = caller
        activity.addFragmentWithDefaults(fragment, R.id.child_fragment_container, PinViewFragment::class.simpleName)
        idle()
        return fragment
    }

    /**
     * Sets the whole PIN in one step, then idles; each test's asserts show the page acting on the
     * text as set.
     */
    private fun PinViewFragment.type(pin: String) {
        requireView().findViewById<InputLayout>(R.id.pin_input).editText.setText(pin)
        idle()
    }

    private fun PinViewFragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    /**
     * True while any fragment in the activity's manager is a PinViewFragment; false once the page
     * has removed itself.
     */
    private fun pinPageShown() = activity.supportFragmentManager.fragments.any { it is PinViewFragment }

    @Test
    fun aPinTypedTwiceIsStoredAndDoneLetsTheCallerThrough() {
        val page = openPinPage()
        page.type("1234")
        // The first entry stores nothing and only moves the page to its confirm title.
        assertNull(prefs.getPrivatePassword())
        assertEquals(context.getString(R.string.pin_title_confirm), page.text(R.id.pin_title))

        page.type("1234")
        assertEquals("1234", prefs.getPrivatePassword())
        // Storing the PIN does not by itself let the caller through; that waits for the Done tap.
        assertEquals(0, shown)

        page.requireView().findViewById<TextView>(R.id.pin_done).performClick()
        idle()
        assertEquals(1, shown)
        assertFalse(pinPageShown())
    }

    @Test
    fun aSecondEntryThatDiffersStoresNothingAndStartsOver() {
        val page = openPinPage()
        page.type("1234")
        // The differing second entry stores nothing, shows the mismatch message, returns to the
        // set title and empties the input. A matching pair afterwards stores normally.
        page.type("4321")
        assertNull(prefs.getPrivatePassword())
        assertEquals(context.getString(R.string.pin_mismatch), page.text(R.id.pin_message))
        assertEquals(context.getString(R.string.pin_title_set), page.text(R.id.pin_title))
        assertEquals("", page.requireView().findViewById<InputLayout>(R.id.pin_input).editText.text.toString())

        page.type("5678")
        page.type("5678")
        assertEquals("5678", prefs.getPrivatePassword())
    }

    @Test
    fun withAPinSetOnlyTheRightPinLetsTheCallerThrough() {
        // Saving a PIN before the page opens makes it open with the check title.
        prefs.savePrivatePassword("2580")
        val page = openPinPage()
        assertEquals(context.getString(R.string.pin_title_check), page.text(R.id.pin_title))

        // A wrong PIN keeps the page, shows the wrong-PIN message and leaves the stored PIN
        // untouched.
        page.type("1111")
        assertEquals(0, shown)
        assertTrue(pinPageShown())
        assertEquals(context.getString(R.string.pin_wrong), page.text(R.id.pin_message))
        assertEquals("2580", prefs.getPrivatePassword())

        // The right PIN lets the caller through and closes the page without any Done tap.
        page.type("2580")
        assertEquals(1, shown)
        assertFalse(pinPageShown())
    }

    @Test
    fun forgotPinOpensTheForgotPageWhichCloseFinishes() {
        prefs.savePrivatePassword("2580")
        val page = openPinPage()
        page.requireView().findViewById<TextView>(R.id.pin_forgot).performClick()
        // nextStartedActivity takes the intent Robolectric recorded from the forgot-PIN tap; its
        // component names ForgotPinActivity.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ForgotPinActivity::class.java.name, started.component?.className)

        // The activity is built from that recorded intent, so it starts with whatever the page put
        // in it.
        val forgot = Robolectric.buildActivity(ForgotPinActivity::class.java, started).setup().get()
        forgot.findViewById<TextView>(R.id.pin_forgot_close).performClick()
        // Close finishes the forgot page and never calls the caller's show().
        assertTrue(forgot.isFinishing)
        assertEquals(0, shown)
    }
}
