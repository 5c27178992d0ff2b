/*
 * Stores the GL context on the recorder and then makes it current on the calling thread.
 */
package app.video

import com.lorvinia.pulse.utils.gl.GLContext

internal class InitRecorderTask(
    private val recorder: VideoRecorder,
    private val context: GLContext
) : VideoRecorderTask<Unit> {
    override suspend operator fun invoke() {
        recorder.setGlContext(context)
        context.makeCurrent()
    }
}
