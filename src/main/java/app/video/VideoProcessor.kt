package app.video

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class VideoProcessor(applicationContext: Context) {
    val renderer = VideoRender(applicationContext)

    fun summitOnCoroutine(block:suspend VideoProcessor.() -> Unit) {
        scope.launch {
            block()
        }
    }

    companion object ProcessorCompanion{
        /**
         * Shared by all instances. SupervisorJob keeps one failed block from cancelling the
         * others, and blocks start on the main thread.
         */
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    }
}
