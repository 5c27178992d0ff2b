/*
 * Suspends for 150 milliseconds, then releases the given image.
 */
package app.video

import com.lorvinia.pulse.filter.Image
import kotlinx.coroutines.delay

suspend fun PreviewImageReleaseTask(input: Image) {
    delay(150L)
    input.release()
}
