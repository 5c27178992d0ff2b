/*
 * Tears down the renderer in order: the recorder, the display views on the main thread, the GL
 * textures, the output surface and the filter pipe. The GL context is handled last.
 */
package app.video

import android.opengl.GLES20
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun VideoRender.releaseResources() {
    pipeline.releaseRecorder()
    withContext(Dispatchers.Main) {
        releaseDisplayViews()
    }
    textures?.let {
        GLES20.glDeleteTextures(it.size, it, 0)
        textures = null
    }
    outputSurface?.release()
    outputSurface = null
    surfaceTexture = null

    filterPipe?.let {
        it.clearFilters()
        it.destroy()
        filterPipe = null
    }
    // The context is unmade and destroyed only after the textures and pipe that used it are gone.
    glContext?.let {
        it.unMakeCurrent()
        it.destroy()
        glContext = null
    }
}
