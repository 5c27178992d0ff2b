package app.video

suspend fun ReleaseProcessorCoroutine(processor: VideoProcessor): Unit
{
    // Only the renderer is released; the processor itself is not cleared.
    processor.renderer.release()
}
