package app.render

import android.opengl.GLES20

/**
 * Pushes the GL commands issued on this thread (such as deleted textures) to the driver.
 */
object RenderCleanup {
    @JvmStatic
    fun flush() {
        GLES20.glFlush()
    }
}
