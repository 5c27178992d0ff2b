/*
 * On construction, asks the native bridge to create a texture buffer, keeps the returned id, and
 * links that buffer to the value of the given output's timestamp.
 */
package texture

import com.fenvaro.media.matrix.proc.GpuImageProcNativeBridge
import com.fenvaro.media.matrix.proc.output.TextureDataOutput

class CacoTextureBuffer(nativeContext: Long, output: TextureDataOutput) {
    /**
     * Stays -1 until init stores the id returned by the native call.
     */
    var textureBufferId = -1L

    init {
        textureBufferId =
            GpuImageProcNativeBridge.createCACOTextureBuffer(nativeContext, "caco")
        GpuImageProcNativeBridge.setCACOTextureBufferDataOutput(textureBufferId, output.timestamp)
    }
}
