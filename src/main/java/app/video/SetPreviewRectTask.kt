/*
 * Passes the given rectangle to the renderer as its display rectangle.
 */
package app.video

import android.graphics.RectF

internal class SetPreviewRectTask(
    private val renderer: VideoRender,
    private val rectF: RectF
) : VideoRenderTask<Unit> {
    override suspend operator fun invoke() {
        this.renderer.setDisplayRect(this.rectF)
    }
}
