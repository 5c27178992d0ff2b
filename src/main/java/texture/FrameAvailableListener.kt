/*
 * Forwards each SurfaceTexture frame-available callback to the native bridge. It always passes 0
 * and ignores which SurfaceTexture fired.
 */
package texture

import android.graphics.SurfaceTexture
import com.fenvaro.media.matrix.proc.GpuImageProcNativeBridge

internal class FrameAvailableListener : SurfaceTexture.OnFrameAvailableListener {
    override fun onFrameAvailable(surfaceTexture: SurfaceTexture?) {
        GpuImageProcNativeBridge.onTextureFrameAvailable(0);
    }
}
