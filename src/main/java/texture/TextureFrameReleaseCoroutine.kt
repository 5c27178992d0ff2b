package texture

import kotlinx.coroutines.CoroutineScope

/**
 * Called as an extension operator, so callers need a CoroutineScope receiver.
 */
internal class TextureFrameReleaseCoroutine(
    private val owner: TypedNativeHandle<Any>
) {
    suspend operator fun CoroutineScope.invoke() {
        // No release target is available here, so releasing always fails.
        throw NullPointerException()
    }

}
