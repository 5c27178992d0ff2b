/*
 * Sets status and navigation bar appearance for an activity and adds fragments through
 * runTransaction. applySystemBarStyle merges layout flags into the decor view's current system UI
 * bits, picks icon contrast, resolves both bar colors and, from API 28, lets content extend into
 * the display cutout.
 */
package app.ui.gallery

import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager
import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.fenvaro.photos.gallery.simple.R

/**
 * Int.MAX_VALUE marks that the theme's systemBarBg color should be used, so that exact ARGB value
 * cannot be requested as a color.
 */
fun AppCompatActivity.applySystemBarStyle(lightStatusBar: Boolean, @ColorInt statusBarColor: Int = Int.MAX_VALUE,
                            systemBarsEdgeToEdge: Boolean = false,
                            lightNavigationBar: Boolean = lightStatusBar,
                            @ColorInt navigationBarColor: Int = Int.MAX_VALUE) {
    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
    window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
    val decorView = window.decorView
    // Starts from the current systemUiVisibility, so bits set elsewhere are kept.
    var flag = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    if (!systemBarsEdgeToEdge)
        flag = flag or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
    flag = flag or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    // lightStatusBar true clears SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, which gives light icons, and
    // false sets it for dark icons; the navigation bar follows the same rule only from API 26.
    if (lightStatusBar) {
        flag = flag and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    } else {
        flag = flag or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        if (lightNavigationBar) {
            flag = flag and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
        } else {
            flag = flag or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        }
    }
    decorView.systemUiVisibility = flag
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    val ta = obtainStyledAttributes(intArrayOf(R.attr.systemBarBg))
    // Magenta is used when the theme lacks systemBarBg, and the TypedArray must be recycled once
    // read.
    @ColorInt val defaultColor = ta.getColor(0, Color.MAGENTA)
    ta.recycle()
    val finalTransparentNavigationBar = navigationBarColor == Int.MAX_VALUE
    val finalTransparentStatusBar = statusBarColor == Int.MAX_VALUE
    val finalNavigationBarColor = if (finalTransparentNavigationBar) defaultColor else navigationBarColor
    val finalStatusBarColor = if (finalTransparentStatusBar) defaultColor else statusBarColor
    window.navigationBarColor = finalNavigationBarColor
    window.statusBarColor = finalStatusBarColor
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        val lp = window.attributes
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        window.attributes = lp
    }
}


/**
 * Unlike AddFragmentAction, this adds on top of the container's current fragments instead of
 * replacing them.
 */
fun AppCompatActivity.addFragment(fragment: Fragment, containerViewId: Int, tag: String?, addToBackStack: Boolean = true, animate: Boolean = true) {
    supportFragmentManager.runTransaction(animate) {
        add(containerViewId, fragment, tag)
        if (addToBackStack)
            addToBackStack(null)
    }
}

/**
 * addFragment with its defaults: added to the back stack, animated.
 */
fun AppCompatActivity.addFragmentWithDefaults(fragment: Fragment, containerViewId: Int, tag: String?) {
    addFragment(fragment, containerViewId, tag)
}
