/*
 * Waits 350 ms, then releases the output image and deletes any OpenGL textures held in the pending
 * ref.
 */
package app.video

import android.opengl.GLES20
import com.lorvinia.pulse.filter.Image
import kotlinx.coroutines.delay
import kotlin.jvm.internal.Ref

@Suppress("NOTHING_TO_INLINE")
internal suspend inline fun deleteTextures(
    out: Image,
    pendingDeleteTexture: Ref.ObjectRef<IntArray?>
) {
    //延迟后再释放输出图像
    delay(350L)
    out.release()
    //删除需要销毁的OpenGL纹理
    pendingDeleteTexture.element?.let {
        // Does nothing when the ref holds null; otherwise it deletes every texture name in the
        // array, starting at offset 0.
        GLES20.glDeleteTextures(it.size, it, 0)
    }
}
