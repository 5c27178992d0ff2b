package app.video

/**
 * Sets up the renderer's GL context, output surface and filter pipe, then the recorder's GL
 * context. Runs on the render thread.
 */
suspend fun InitRenderContinuation(renderer: VideoRender) {
    renderer.init()
}
