/*
 * Non-cancelable dialog that shows the private-area uninstall tip. It creates the shared
 * ThemeManager if none exists, reading the theme mode with -1 as the default, and otherwise points
 * the existing one at this context. It then picks the dark or light control style and inflates the
 * layout with it.
 */
package app.privacy.ui

import android.content.Context
import android.view.View
import androidx.appcompat.view.ContextThemeWrapper
import app.dialog2.BaseDialog
import app.util.ThemeManager
import app.security.SecurePreferences
import com.fenvaro.photos.gallery.common.lib.R
import java.lang.ref.WeakReference

class UninstallTipsDialog(context: Context) : BaseDialog(context, 0) {

    init {
        if (ThemeManager.instance == null) {
            ThemeManager.instance = ThemeManager().apply {
                preferences = SecurePreferences.FACTORY.getInstance(context)
                themeMode = preferences.defaultPrefs.getInt("key_theme", -1)
                contextRef = WeakReference(context)
            }
        } else {
            // A weak reference keeps the shared manager from holding the dialog's context alive.
            ThemeManager.instance?.contextRef = WeakReference(context)
        }
        val controlContextThemeWrapper = ContextThemeWrapper(context, if (ThemeManager.instance!!.isDarkTheme()) {
            R.style.CGallery_Dialog_Control_Dark
        } else {
            R.style.CGallery_Dialog_Control_Light
        })

        // The cloned inflater makes views inflate with the chosen control style instead of the
        // dialog's own theme.
        val contentView = layoutInflater.cloneInContext(controlContextThemeWrapper).inflate(R.layout.dialog_private_uninstall_tips, null)
        setContentView(contentView)
        contentView.findViewById<View>(R.id.tips_ok).setOnClickListener(UninstallTipsOkListener(context, this))
        setCanceledOnTouchOutside(false)
    }

}
