/*
 * Treats each animated Float as an absolute offset and moves the layout only by its difference
 * from lastOffset. For example, if lastOffset is 30 and the frame value is 50, the layout moves by
 * 20.
 */
package app.gallery.dismiss

import android.animation.ValueAnimator
import com.fenvaro.photos.gallery.simple.widget.DismissFrameLayout

/**
 * 描述：按动画值移动布局
 */
class DismissOffsetAnimUpdater(val layout: DismissFrameLayout) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The animator must produce Float values, otherwise the cast below throws.
        val value = animation.animatedValue
        // 减去上一次的偏移量
        layout.moveBy((value as Float - layout.lastOffset))
    }
}
