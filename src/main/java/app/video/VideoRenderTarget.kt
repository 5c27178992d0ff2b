package app.video

/**
 * The renderer as the target of the blocks it runs on its own thread.
 */
interface VideoRenderTarget : RenderContext
