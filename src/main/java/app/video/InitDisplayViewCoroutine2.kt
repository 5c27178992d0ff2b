package app.video

import android.view.ViewGroup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class InitDisplayViewCoroutine2(
    private val parent: ViewGroup
) {
    suspend fun VideoProcessor.run() {
        val renderer = renderer

        // View setup runs on the main thread because it touches the parent ViewGroup.
        withContext(Dispatchers.Main) {
            InitDisplayViewCoroutine(renderer, parent)
        }
    }
}
