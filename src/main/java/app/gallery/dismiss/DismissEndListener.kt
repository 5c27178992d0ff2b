/*
 * Sets the layout's drag state to 11 when the animator ends. onAnimationEnd also runs after a
 * cancel, so a cancelled animation sets the same state.
 */
package app.gallery.dismiss

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.fenvaro.photos.gallery.simple.widget.DismissFrameLayout

/**
 * 描述：动画结束时更新状态
 */
class DismissEndListener(val layout: DismissFrameLayout) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        layout.dragInfo.state = 11
    }
}
