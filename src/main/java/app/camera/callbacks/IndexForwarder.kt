package app.camera.callbacks

import animation.Animation
import animation.OutputFile

class IndexForwarder(listener: Function1<Int, Unit>) : Animation.UpdateListener {
    private val listener: Function1<Int, Unit> = listener
    override fun onChanged(action: Animation) {
        // The cast throws ClassCastException unless this listener is attached to an OutputFile
        // animation.
        val targets = (action as OutputFile).values
        // Forwards the first holder's current value; a missing value fails the Int cast
        listener((if (targets != null && targets.isNotEmpty()) targets[0].value else null) as Int)
    }
}
