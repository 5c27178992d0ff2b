package app.video

/**
 * What a block run on the render thread gets as its receiver (the renderer).
 */
interface RenderContext
