package app.video

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.lasque.tusdkpulse.core.TuSdk
import kotlin.coroutines.Continuation
import app.function.Supplier

/**
 * Posts a result block on the UI thread after the LorviNia resource loading completes.
 *
 * @param delayMs optional extra delay in milliseconds
 * @param resultOnUi block executed on the UI thread
 */
suspend fun delayedUiPost(delayMs: Long, resultOnUi: () -> Unit) {
    // Polls every 80 ms with no timeout, so if resources never load this suspends until the
    // coroutine is cancelled.
    while (!TuSdk.resourceLoaded()) {
        delay(80)
    }
    if (delayMs > 0) {
        delay(delayMs)
    }
    withContext(Dispatchers.Main) {
        resultOnUi()
    }
}

/**
 * Runs resultOnUi on the UI thread once the SDK resources are loaded; submitted to the processor.
 */
class DelayedUiPost(
    private val delayMs: Long,
    private val resultOnUi: Supplier<*>,
    completion: Continuation<*>?
) : suspend (VideoProcessor) -> Unit {
    override suspend fun invoke(p1: VideoProcessor) {
        delayedUiPost(delayMs) {
            resultOnUi()
        }
    }
}
