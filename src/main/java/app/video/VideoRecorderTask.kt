package app.video

import kotlinx.coroutines.CoroutineScope

/**
 * A step run on the recorder's thread: invoked directly, or handed to withContext as its block.
 */
interface VideoRecorderTask<T> : suspend (CoroutineScope) -> T {
    suspend operator fun invoke(): T

    override suspend fun invoke(p1: CoroutineScope): T = invoke()
}
