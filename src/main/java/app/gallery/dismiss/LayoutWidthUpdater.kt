/*
 * On each frame, writes the animated Int into the shared params' width and assigns the params back
 * to the view, which makes the view lay out again.
 */
package app.gallery.dismiss

import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView

/**
 * 描述：更新 width
 */
class LayoutWidthUpdater(val params: ViewGroup.MarginLayoutParams, val view: View) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The animator must yield Int values and the view must be an AppCompatImageView, otherwise
        // a cast throws.
        params.width = animation.animatedValue as Int
        (view as AppCompatImageView).layoutParams =  params
    }
}
