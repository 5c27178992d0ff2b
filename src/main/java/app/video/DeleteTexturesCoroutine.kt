/*
 * Waits 150 ms, then deletes through GLES20 whatever texture names the shared reference holds at
 * that moment; null deletes nothing.
 */
package app.video

import android.opengl.GLES20
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay

suspend fun RenderContext.deleteTexturesCoroutine(
    pendingDeleteTexture: Ref.ObjectRef<IntArray?>
) {
    delay(150)
    val textures = pendingDeleteTexture.element
    textures?.let { GLES20.glDeleteTextures(it.size, it, 0) }
}
