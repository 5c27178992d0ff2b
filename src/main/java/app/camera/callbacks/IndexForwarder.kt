package app.camera.callbacks

import android.animation.ValueAnimator

class IndexForwarder(listener: Function1<Int, Unit>) : ValueAnimator.AnimatorUpdateListener {
    private val listener: Function1<Int, Unit> = listener
    override fun onAnimationUpdate(action: ValueAnimator) {
        val targets = action.values
        // Forwards the first holder's current value; a missing value fails the Int cast
        listener((if (targets != null && targets.isNotEmpty()) action.animatedValue else null) as Int)
    }
}
