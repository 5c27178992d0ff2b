/*
 * Runs the PIN page as a small step machine driven by the input's text watcher. onViewCreated
 * binds the views, reads the stored PIN and picks the first step. Each full entry then moves it
 * on: STEP_ENTER to STEP_CONFIRM to STEP_DONE when setting a PIN, or stays in STEP_CHECK until the
 * PIN matches. showStep redraws the title, message and visible controls for a step, and showError
 * shakes the content. Both clear the field through a posted runnable. The right PIN and the Done
 * button both go through SubmitClickListener.
 */
package com.fenvaro.pinview.fragment

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import app.pinview.ui.SubmitClickListener
import app.pinview.ui.TextSetRunnable
import app.pinview.ui.TranslationUpdateListener
import app.security.SecurePreferences
import app.ui.host.PageController
import com.fenvaro.photos.gallery.common.lib.R
import com.fenvaro.pinview.ForgotPinActivity

/**
 * The private album's PIN page. Without a stored PIN it sets one (typed, then typed again) and
 * keeps it in SecurePreferences; with one it checks the typed PIN. [pageController] hears show()
 * when the new PIN's Done is tapped or the right PIN is typed, and the page leaves the back stack.
 */
class PinViewFragment : Fragment() {
    @JvmField
    var pageController: PageController? = null

    /** The page's content: slides in on each step and shakes on a wrong PIN. */
    lateinit var animatedView: View

    private lateinit var titleView: TextView
    private lateinit var messageView: TextView
    private lateinit var inputLayout: InputLayout
    private lateinit var forgotView: TextView
    private lateinit var doneButton: Button

    /**
     * Null means no PIN is set yet. It is read once in onViewCreated and is not refreshed after a
     * new PIN is saved.
     */
    private var storedPin: String? = null
    /**
     * Holds the first entry between STEP_ENTER and STEP_CONFIRM. A mismatch resets it to null.
     */
    private var firstPin: String? = null
    /**
     * Only a default, since onViewCreated sets the real first step through showStep.
     */
    private var step = STEP_ENTER

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.pin_fragment_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        animatedView = view.findViewById(R.id.pin_content)
        titleView = view.findViewById(R.id.pin_title)
        messageView = view.findViewById(R.id.pin_message)
        inputLayout = view.findViewById(R.id.pin_input)
        forgotView = view.findViewById(R.id.pin_forgot)
        doneButton = view.findViewById(R.id.pin_done)

        storedPin = SecurePreferences.getInstance(view.context.applicationContext).getPrivatePassword()
        // A stored PIN means checking it; none means setting one.
        showStep(if (storedPin == null) STEP_ENTER else STEP_CHECK)
        forgotView.setOnClickListener { startActivity(Intent(it.context, ForgotPinActivity::class.java)) }
        // The Done button is visible only in STEP_DONE, so this listener fires only after a new
        // PIN was saved.
        doneButton.setOnClickListener(SubmitClickListener(this))
        inputLayout.editText.doAfterTextChanged { onPinTyped(it) }
        inputLayout.editText.requestFocus()
        // Posted so the keyboard is asked for after the field is attached and has taken focus.
        inputLayout.editText.post {
            val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(inputLayout.editText, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    fun hideKeyboard() {
        // Returns without doing anything once the fragment has no view.
        val v = view ?: return
        val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(v.windowToken, 0)
    }

    /**
     * Acts once [PIN_LENGTH] digits are typed: keeps the first entry, stores a confirmed one, or
     * lets the caller through on the stored one.
     */
    private fun onPinTyped(text: Editable?) {
        val pin = text?.toString() ?: return
        // Waits for a full entry: "12" does nothing. The empty text from clearInput also stops
        // here, so a clear never re-enters the step logic.
        if (pin.length < PIN_LENGTH) return
        when (step) {
            STEP_CHECK -> {
                if (pin == storedPin) {
                    // A matching PIN takes the same path as tapping Done, with the input as the
                    // clicked view.
                    SubmitClickListener(this).onClick(inputLayout)
                } else {
                    // The step stays STEP_CHECK, so the user simply types again.
                    showError(R.string.pin_wrong)
                }
            }
            STEP_ENTER -> {
                firstPin = pin
                showStep(STEP_CONFIRM)
                // Slides the content in from its right edge, from its full width back to 0.
                animateTranslation(animatedView.width.toFloat(), 0f)
            }
            STEP_CONFIRM -> {
                if (pin == firstPin) {
                    // The PIN is saved before STEP_DONE is shown.
                    SecurePreferences.getInstance(requireContext().applicationContext).savePrivatePassword(pin)
                    hideKeyboard()
                    showStep(STEP_DONE)
                    animateTranslation(animatedView.width.toFloat(), 0f)
                } else {
                    firstPin = null
                    showStep(STEP_ENTER)
                    // Called after showStep, because showStep resets the message to the hint and
                    // would otherwise replace the mismatch text.
                    showError(R.string.pin_mismatch)
                }
            }
        }
    }

    /**
     * step is set first, so the watcher sees the new step when the posted clear runs. Any unknown
     * value gets the set-PIN title.
     */
    private fun showStep(newStep: Int) {
        step = newStep
        titleView.setText(
            when (newStep) {
                STEP_CONFIRM -> R.string.pin_title_confirm
                STEP_CHECK -> R.string.pin_title_check
                STEP_DONE -> R.string.pin_title_done
                else -> R.string.pin_title_set
            }
        )
        messageView.setText(if (newStep == STEP_DONE) R.string.pin_done_message else R.string.pin_hint)
        inputLayout.visibility = if (newStep == STEP_DONE) View.GONE else View.VISIBLE
        forgotView.visibility = if (newStep == STEP_CHECK) View.VISIBLE else View.GONE
        doneButton.visibility = if (newStep == STEP_DONE) View.VISIBLE else View.GONE
        clearInput()
    }

    /**
     * Used for wrong and mismatched PINs alike. It leaves the step unchanged.
     */
    private fun showError(message: Int) {
        messageView.setText(message)
        clearInput()
        // SHAKE_DP in pixels: at density 2.0 that is 24, so the content moves 0, 24, -24, 24, -24
        // and back to 0 within ANIMATION_DURATION.
        val d = resources.displayMetrics.density * SHAKE_DP
        animateTranslation(0f, d, -d, d, -d, 0f)
    }

    /** Posted, as this runs inside the input's own text watcher. */
    private fun clearInput() {
        inputLayout.post(TextSetRunnable(inputLayout, ""))
    }

    private fun animateTranslation(vararg values: Float) {
        val animator = ValueAnimator.ofFloat(*values)
        animator.duration = ANIMATION_DURATION
        // Each frame's value goes to TranslationUpdateListener along with this fragment and the
        // animator.
        animator.addUpdateListener(TranslationUpdateListener(this, animator))
        animator.start()
    }

    companion object {
        /** The PIN's digits; pin_input.xml's maxLength is the same. */
        const val PIN_LENGTH = 4

        /**
         * ENTER and CONFIRM set a new PIN, DONE follows a saved one, and CHECK applies when a PIN
         * is stored.
         */
        private const val STEP_ENTER = 0
        private const val STEP_CONFIRM = 1
        private const val STEP_DONE = 2
        private const val STEP_CHECK = 3
        /**
         * In milliseconds, shared by the slide-in and the shake.
         */
        private const val ANIMATION_DURATION = 250L
        /**
         * In dp; showError scales it by the screen density.
         */
        private const val SHAKE_DP = 12f

        @JvmStatic
        fun newInstance(): PinViewFragment = PinViewFragment()
    }
}
