package app.video

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

/**
 * The scope the renderer launches its blocks in. SupervisorJob keeps one failed block from
 * cancelling the others; each block names its own dispatcher.
 */
object SingleProcessor {
    val scope = CoroutineScope(SupervisorJob())
}
