/*
 * Drives an animation frame by frame. In mode 0 the target must be an EditorMainFragment, and its
 * layouts panel's translationY is set from the animated value, whose cast throws if it is not a
 * Float. In other modes the target must be a View, and non-Float values are ignored.
 */
package editor.ui

import android.animation.ValueAnimator
import android.view.View

/**
 * 布局面板位移与视图透明度动画回调。
 */
class PanelAnimatorUpdateListener(
    private val target: Any,
    private val mode: Int // 0：平移布局面板，其他：改变透明度
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (mode) {
            0 -> {
                val f = target as EditorMainFragment
                f.llLayoutsMain.setTranslationY(animation.getAnimatedValue() as Float)
            }
            else -> {
                val v = target as View
                val value = animation.getAnimatedValue()
                if (value is Float) {
                    v.setAlpha(value)
                }
            }
        }
    }
}
