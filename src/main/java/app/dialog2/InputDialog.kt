/*
 * A themed text-input dialog with a title, an edit field, a clear button, a confirm button and a
 * cancel view. The constructor resolves the dark or light input style through the shared
 * ThemeManager, inflates the layout and routes both delete and confirm clicks to onClick, while
 * InputTextWatcher keeps the clear button and the confirm enabled state in step with whether the
 * field has text. show focuses the field and raises the soft keyboard shortly afterwards. On
 * confirm the dialog closes first and then hands the text to listener.
 */
package app.dialog2

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import app.gallery.listener.QueryListener
import app.security.SecurePreferences
import app.util.ThemeManager
import com.fenvaro.photos.gallery.simple.R
import java.lang.ref.WeakReference

/**
 * Confirm and delete go through onClick; cancel closes the dialog.
 */
class InputDialog(context: Context) : BaseDialog(context, 0), View.OnClickListener {

    val inputView: EditText
    val titleView: TextView
    val deleteButton: View
    val confirmButton: View

    var listener: QueryListener? = null

    companion object {
        const val INITIAL_VALUE = 0
    }

    init {
        // Create the theme singleton on first use, otherwise only refresh its context
        val currentInstance = ThemeManager.instance
        if (currentInstance == null) {
            val mgr = ThemeManager()
            val prefs = SecurePreferences.getInstance(context)
            mgr.preferences = prefs
            mgr.themeMode = prefs.defaultPrefs.getInt("key_theme", -1)
            mgr.contextRef = WeakReference(context)
            ThemeManager.instance = mgr
        } else {
            currentInstance.contextRef = WeakReference(context)
        }
        // The !! holds because the block above stores an instance whenever none existed.
        val styleRes = if (ThemeManager.instance!!.isDarkTheme()) {
            R.style.CGallery_Dialog_Input_Dark
        } else {
            R.style.CGallery_Dialog_Input_Light
        }
        val ctxWrapper = ContextThemeWrapper(context, styleRes)
        val dialogView = layoutInflater.cloneInContext(ctxWrapper).inflate(R.layout.dialog_input, null)
        titleView = dialogView.findViewById(R.id.dialog_input_title)
        inputView = dialogView.findViewById(R.id.dialog_input_edit)
        val confirmBtn = dialogView.findViewById<View>(R.id.dialog_input_confirm)
        confirmButton = confirmBtn
        confirmBtn.setOnClickListener(this)
        setContentView(dialogView)
        dialogView.findViewById<View>(R.id.dialog_input_cancel).setOnClickListener { cancel() }
        val deleteBtn = dialogView.findViewById<View>(R.id.dialog_input_delete)
        deleteButton = deleteBtn
        deleteBtn.setOnClickListener(this)
        // The watcher reads deleteButton and confirmButton from this dialog, so it is added only
        // after both are assigned above.
        inputView.addTextChangedListener(InputTextWatcher(this))
    }

    override fun setTitle(resId: Int) {
        titleView.setText(resId)
    }

    override fun show() {
        super.show()
        // Focus is requested after super.show() so the window exists; the soft keyboard is shown 300
        // ms later.
        inputView.isFocusable = true
        inputView.isFocusableInTouchMode = true
        inputView.requestFocus()
        inputView.postDelayed({
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT)
        }, 300L)
    }

    /**
     * Delete empties the field, which through the watcher hides the delete button and disables
     * confirm. On confirm the dialog is cancelled, then onSubmit gets the text and, only when it
     * returns true, onTextChanged receives the same text; a null listener or null text skips both
     * calls.
     */
    override fun onClick(v: View?) {
        val viewId = v?.id
        if (viewId != null && viewId == R.id.dialog_input_delete) {
            inputView.setText("")
        } else if (viewId != null && viewId == R.id.dialog_input_confirm) {
            cancel()
            listener?.let { nonNullListener ->
                val inputText = inputView.text?.toString() ?: return@let
                if (nonNullListener.onSubmit(inputText))
                    listener?.onTextChanged(inputText)
            }
        }
    }
}
