/*
 * Passes the given orientation to the renderer as its rotation in degrees.
 */
package app.video

internal class SetDeviceOrientationTask(
    private val renderer: VideoRender,
    private val orientation: Int
) : VideoRenderTask<Unit> {
    override suspend operator fun invoke() {
        this.renderer.setRotationDegree(this.orientation)
    }
}
