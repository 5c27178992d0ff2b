package app.video

import java.util.Objects

import org.lasque.tusdkpulse.core.struct.TuSdkSize

internal class SetViewWrapSizeTask(
    private val size: TuSdkSize?,
    private val renderer: VideoRender
) : VideoRenderTask<Unit> {

    override suspend operator fun invoke() {
        Objects.toString(this.size)
        // Textures are always marked dirty, even if the size is unchanged.
        // The view's wrap size is the size the preview is drawn at.
        this.size?.let { this.renderer.previewSize = it }
        renderer.setTexturesDirty(true)
    }
}
