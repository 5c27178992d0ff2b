/*
 * A themed, non-cancellable progress dialog with a title, a count text and a horizontal progress
 * bar. The constructor turns off cancelling by back key and by outside touch, resolves the dark or
 * light progress style through the shared ThemeManager, then inflates and binds the views. The
 * setters below only forward to those views, so the caller drives max, progress and count text and
 * must dismiss the dialog itself. onStart sizes the window relative to the screen.
 */
package app.dialog2

import android.content.Context
import android.view.ContextThemeWrapper
import android.content.res.Resources
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import app.security.SecurePreferences
import app.util.ThemeManager
import com.fenvaro.photos.gallery.simple.R
import java.lang.ref.WeakReference

class ProgressDialog2(context: Context) : BaseDialog(context, 0) {

    val titleView: AppCompatTextView
    val countView: AppCompatTextView
    val progressBar: ProgressBar

    init {
        setCanceledOnTouchOutside(false)
        setCancelable(false)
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
            R.style.CGallery_Dialog_Progress_Dark
        } else {
            R.style.CGallery_Dialog_Progress_Light
        }
        val contextThemeWrapper = ContextThemeWrapper(context, dialogTheme)
        val inflaterWithTheme = layoutInflater.cloneInContext(contextThemeWrapper)
        val contentLayId = R.layout.cgallery_horizontal_progressbar
        val contentLayView = inflaterWithTheme.inflate(contentLayId, null)
        setContentView(contentLayView)
        titleView = contentLayView.findViewById(R.id.cgallery_album_dialog_title)
        countView = contentLayView.findViewById(R.id.cgallery_deleting_count)
        progressBar = contentLayView.findViewById(R.id.progress)
    }

    public override fun onStart() {
        super.onStart()
        val windowLayout = window
        windowLayout?.let { window ->
            val layoutParams = window.attributes
            // Width is 90% of the shorter screen side and height 20% of the longer, taken from the
            // system display metrics, so the size is the same in either orientation; a 1080 by
            // 2400 pixel screen gives 972 by 480.
            layoutParams.width = (Math.min(Resources.getSystem().displayMetrics.widthPixels, Resources.getSystem().displayMetrics.heightPixels) * 0.9).toInt()
            layoutParams.height = (Math.max(Resources.getSystem().displayMetrics.widthPixels, Resources.getSystem().displayMetrics.heightPixels) * 0.2).toInt()
            window.attributes = layoutParams
        }
    }

    fun setCountText(count: String) {
        countView.text = count
    }

    /**
     * ProgressBar clamps progress into its range, so set the max before the progress value.
     */
    fun setMaxProgress(i: Int) {
        progressBar.max = i
    }

    fun setProgressValue(i: Int) {
        progressBar.progress = i
    }

    fun setTitleText(resId: Int) {
        titleView.setText(resId)
    }
}
