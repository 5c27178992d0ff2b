/*
 * Module-internal accessors that let other files read or set VideoRender's pipeline, aspect ratio,
 * display rectangle and rotation degree.
 */
package app.video

import android.graphics.RectF
import org.lasque.tusdkpulse.cx.hardware.utils.TuCameraAspectRatio

/**
 * The renderer's VideoRecorder, reached under the name pipeline.
 */
internal fun VideoRender.getPipeline(): VideoRecorder = pipeline

internal fun VideoRender.getAspectRatio(): TuCameraAspectRatio? = aspectRatio

internal fun VideoRender.setAspectRatio(value: TuCameraAspectRatio?) {
    aspectRatio = value
}

internal fun VideoRender.setDisplayRect(value: RectF?) {
    displayRect = value
}

internal fun VideoRender.setRotationDegree(value: Int) {
    rotationDegree = value
}
