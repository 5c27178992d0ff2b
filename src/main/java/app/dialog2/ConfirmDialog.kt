/*
 * Builds a themed confirmation dialog with a title, body text, a cancel view and a confirm view,
 * inflated from a layout that subclasses can swap through getLayoutResId. The constructor first
 * makes sure the shared ThemeManager exists and points at this context, then uses its dark or
 * light decision to pick the dialog style before inflating. Title and body start hidden and appear
 * only after setTitle or setContentText. A confirm tap runs onConfirm and then closes the dialog;
 * subclasses override onConfirm to report something other than a dismissal to listener.
 */
package app.dialog2

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.TextView
import app.gallery.listener.ToggleListener
import app.security.SecurePreferences
import app.util.ThemeManager
import com.fenvaro.photos.gallery.simple.R
import java.lang.ref.WeakReference

open class ConfirmDialog(context: Context, style: Int) : BaseDialog(context, style) {

    val titleView: TextView
    val contentView: TextView
    val confirmView: TextView

    var listener: ToggleListener? = null

    companion object {
        const val INITIAL_VALUE = 0
    }

    init {
        // Create the theme singleton on first use, otherwise only refresh its context
        val currentInstance = ThemeManager.instance
        if (currentInstance == null) {
            val themeMgr = ThemeManager()
            val prefs = SecurePreferences.getInstance(context)
            themeMgr.preferences = prefs
            themeMgr.themeMode = prefs.defaultPrefs.getInt("key_theme", -1)
            themeMgr.contextRef = WeakReference(context)
            ThemeManager.instance = themeMgr
        } else {
            currentInstance.contextRef = WeakReference(context)
        }
        // The !! holds because the block above stores an instance whenever none existed.
        val dialogTheme = if (ThemeManager.instance!!.isDarkTheme()) {
            R.style.CGallery_Dialog_Control_Dark
        } else {
            R.style.CGallery_Dialog_Control_Light
        }
        val contextThemeWrapper = ContextThemeWrapper(context, dialogTheme)
        val inflaterWithTheme = layoutInflater.cloneInContext(contextThemeWrapper)
        val contentLayId = getLayoutResId()
        val contentLayView = inflaterWithTheme.inflate(contentLayId, null)

        titleView = contentLayView.findViewById(R.id.title)
        contentView = contentLayView.findViewById(R.id.content)
        confirmView = contentLayView.findViewById(R.id.confirm)

        titleView.visibility = View.GONE
        contentView.visibility = View.GONE

        setContentView(contentLayView)

        val cancelView: View = contentLayView.findViewById(R.id.cancel)
        cancelView.setOnClickListener { cancel() }
        // onConfirm runs before cancel, so the listener hears of the confirmation before the
        // dialog closes.
        confirmView.setOnClickListener {
            onConfirm()
            cancel()
        }
    }

    /**
     * Called from the constructor, so an override must not depend on subclass state that is set up
     * later.
     */
    open fun getLayoutResId(): Int = R.layout.dialog_control

    override fun setTitle(resId: Int) {
        titleView.setText(resId)
        if (titleView.visibility != View.VISIBLE)
            titleView.visibility = View.VISIBLE
    }

    fun setContentText(resId: Int) {
        contentView.setText(resId)
        if (contentView.visibility != View.VISIBLE)
            contentView.visibility = View.VISIBLE
    }

    fun setConfirmText(resId: Int) {
        confirmView.setText(resId)
    }

    open fun onConfirm() {
        listener?.onDismiss()
    }
}
