/*
 * Runs PopFragmentTask on the recorder's single-thread context and returns the Long it produces.
 * The scope passed to invoke is not used.
 */
package app.video

import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

internal class PopFragmentCoroutine(private val processor: VideoProcessor) : suspend (CoroutineScope) -> Long {
    suspend fun run(): Long {
        val recorder = processor.renderer.pipeline
        return withContext(recorder.scope) { PopFragmentTask(recorder)() }
    }

    constructor(processor: VideoProcessor, completion: Continuation<*>?) : this(processor)

    override suspend fun invoke(p1: CoroutineScope): Long = run()
}
