/*
 * Fades a view in by driving values from 0 to 1 over 300 ms into PanelAnimatorUpdateListener, and
 * builds a SRC_ATOP color filter that tints only pixels the drawable already covers.
 */
package app.ui.gallery

import android.animation.ValueAnimator
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import androidx.annotation.ColorInt
import editor.ui.PanelAnimatorUpdateListener

fun View.fadeIn() {
    val animator = ValueAnimator.ofFloat(0.0f, 1.0f).apply {
        duration = 300L
        addUpdateListener(PanelAnimatorUpdateListener(this@fadeIn, 1))
    }
    animator.start()
}

fun createTintFilter(@ColorInt color: Int) = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
