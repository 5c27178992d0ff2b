package base

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

/**
 * The base of the camera, home and settings screens: an AppCompat activity whose action bar is
 * the toolbar of its layout.
 */
open class BaseActivity : AppCompatActivity() {
    fun setToolbar(toolbar: Toolbar) {
        setSupportActionBar(toolbar)
    }
}
