/*
 * Slides the scroll bar by each animated translationX value. When the value lands exactly on
 * width, it hides the bar and clears the offset. width is read on every frame. Updates are ignored
 * while isEmptyState is true, which a drag sets.
 */
package app.gallery.media

import android.animation.ValueAnimator
import android.view.View
import kotlin.jvm.internal.Ref

class ScrollBarFadeListener(fragment: BaseMediaFragment,
                            private val width: Ref.IntRef) : ValueAnimator.AnimatorUpdateListener {
    private val fragment: BaseMediaFragment = fragment

    override fun onAnimationUpdate(animation: ValueAnimator) {
        if (!fragment.isEmptyState) {
            val x = animation.animatedValue as Float
            fragment.scrollBarLayout.translationX = x
            if (x == width.element.toFloat()) {
                fragment.scrollBarLayout.visibility = View.GONE
                fragment.scrollBarLayout.translationX = 0f
            }
        }
    }
}
