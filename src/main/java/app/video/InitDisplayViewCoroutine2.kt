/*
 * Switches to the main dispatcher and hands the processor's renderer and the parent view group to
 * InitDisplayViewCoroutine. The constructor that takes a continuation ignores it.
 */
package app.video

import android.view.ViewGroup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

internal class InitDisplayViewCoroutine2(
    private val parent: ViewGroup
) : suspend (VideoProcessor) -> Unit {
    suspend fun VideoProcessor.run() {
        val renderer = renderer

        withContext(Dispatchers.Main) {
            InitDisplayViewCoroutine(renderer, parent)
        }
    }

    constructor(parent: ViewGroup, completion: Continuation<*>?) : this(parent)

    override suspend fun invoke(p1: VideoProcessor) {
        p1.run()
    }
}
