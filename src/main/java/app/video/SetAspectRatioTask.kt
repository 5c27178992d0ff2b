/*
 * Applies a new aspect ratio to the renderer and marks its textures dirty. It does this only when
 * the ratio differs from the current one.
 */
package app.video

import java.util.Objects

import org.lasque.tusdkpulse.cx.hardware.utils.TuCameraAspectRatio

class SetAspectRatioTask(
    private val ratio: TuCameraAspectRatio,
    private val renderer: VideoRender) : VideoRenderTask<Unit>{
    override suspend operator fun invoke() {
        if (this.ratio != this.renderer.getAspectRatio()) {
            Objects.toString(this.renderer.getAspectRatio())

            this.renderer.setAspectRatio(this.ratio)
            renderer.setTexturesDirty(true)
        }
    }
}
