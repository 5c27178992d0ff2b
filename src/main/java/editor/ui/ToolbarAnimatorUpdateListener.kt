package editor.ui

import android.animation.ValueAnimator
import com.google.android.material.textfield.l_2

/**
 * 布局面板位移与图标透明度动画回调。
 */
class ToolbarAnimatorUpdateListener(
    private val target: Any,
    private val mode: Int // 0：平移布局面板，其他：改变透明度
) : ValueAnimator.AnimatorUpdateListener {
    /**
     * In mode 0 the target must be an EditorMainFragment, otherwise an l_2. The animated value must be
     * a Float, or the cast throws.
     */
    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (mode) {
            0 -> {
                val f = target as EditorMainFragment
                f.llLayoutsMain.setTranslationY(animation.getAnimatedValue() as Float)
            }
            else -> {
                val f = target as l_2
                val t = animation.getAnimatedValue() as Float
                f.d.setAlpha(t)
            }
        }
    }
}
