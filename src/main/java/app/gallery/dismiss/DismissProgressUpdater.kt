/*
 * Passes each animated Float to the layout's callback as drag progress. While callback is null,
 * the frames are dropped without error.
 */
package app.gallery.dismiss

import android.animation.ValueAnimator
import com.fenvaro.photos.gallery.simple.widget.DismissFrameLayout

/**
 * 描述：把动画值通知给回调
 */
class DismissProgressUpdater(val layout: DismissFrameLayout) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The cast requires a Float animator, for example one made with ofFloat.
        val value = animation.animatedValue as Float
        layout.callback?.onDragProgressChanged(value)
    }
}
