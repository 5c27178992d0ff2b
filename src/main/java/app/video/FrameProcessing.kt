/*
 * Crops, resizes, rotates and optionally mirrors a captured photo on the IO dispatcher. It then
 * runs the photo through the renderer's filter pipe and passes the result to postResult on the
 * main thread, with the rotation that undoes the applied one. data.image is replaced at each
 * stage, and each replaced bitmap is recycled, so callers must not keep a reference to the old
 * one. FrameProcessing is the null-tolerant entry point.
 */
package app.video

import android.graphics.Bitmap
import android.graphics.Matrix
import android.util.Size
import camera.AspectRatio
import com.lorvinia.pulse.filter.Image
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.lasque.tusdkpulse.core.TuSdkResult
import org.lasque.tusdkpulse.core.utils.hardware.InterfaceOrientation
import org.lasque.tusdkpulse.core.utils.image.BitmapHelper
import org.lasque.tusdkpulse.core.utils.image.ImageOrientation
import utils.fitAspectRatio
import utils.toAndroidSize
import utils.toTuSdkSize

/**
 * Returns without calling postResult when inputSize, aspectRatio or filterPipe is null.
 */
suspend fun VideoRender.frameProcessing(data: TuSdkResult, isMirror: Boolean, postResult: (TuSdkResult, Int) -> Unit) {
    val inputSize = inputSize ?: return
    val aspectRatio = aspectRatio ?: return
    if (filterPipe == null) return

    val degree = rotationDegree + InterfaceOrientation.Portrait.degree
    val androidInputSize = inputSize.toAndroidSize()
    // Both the aspect ratio (y, x) and the image size (height, width) are passed swapped.
    val androidAspectRatio = AspectRatio.of(aspectRatio.y, aspectRatio.x)
    val size = androidInputSize.fitAspectRatio(androidAspectRatio, Size(data.image.height, data.image.width))
    // rotation snapped to the nearest quarter turn
    val snappedDegree = (degree + 45) / 90 * 90 % 360
    withContext(Dispatchers.IO) {
        // Any snapped value other than 90, 180 or 270, including 0, keeps the image upright.
        val orientation = when (snappedDegree) {
            90 -> ImageOrientation.Right
            180 -> ImageOrientation.Down
            270 -> ImageOrientation.Left
            else -> ImageOrientation.Up
        }
        // If this returns null, data.image stays as it was and goes to the pipe without cropping
        // or mirroring.
        val newBitmap = BitmapHelper.imageCorpResize(data.image, size.toTuSdkSize(), orientation, false)
        if (isMirror && newBitmap != null) {
            val flip = Matrix()
            // Scaling x by -1 flips the image into negative x, and the translation moves it back.
            // For width 100, x=10 becomes -10 and then 90.
            flip.postScale(-1f, 1f)
            flip.postTranslate(newBitmap.width.toFloat(), 0f)
            try {
                val newBitmap2 = Bitmap.createBitmap(newBitmap, 0, 0, newBitmap.width, newBitmap.height, flip, true)
                // createBitmap can hand back its source, so the source is recycled only when a new
                // bitmap was made.
                if (newBitmap != newBitmap2) {
                    newBitmap.recycle()
                }
                if (data.image != newBitmap2) {
                    data.image.recycle()
                    data.image = newBitmap2
                }
            } catch (e: OutOfMemoryError) {
                newBitmap?.let {
                    if (data.image != it) {
                        data.image.recycle()
                        data.image = it
                    }
                }
            }
        } else {
            newBitmap?.let {
                if (data.image != it) {
                    data.image.recycle()
                    data.image = it
                }
            }
        }
    }

    // filterPipe is read again after the IO step because releaseResources may have cleared it
    // meanwhile. In that case the processed image stays in data, and postResult is never called.
    val pipe = filterPipe ?: return
    val image = Image(data.image, System.currentTimeMillis())
    val process = pipe.process(image)
    image.release()
    data.image.recycle()
    data.image = process.toBitmap()
    withContext(Dispatchers.Main) {
        // report the rotation that undoes the applied one
        postResult(
            data,
            when (snappedDegree) {
                90 -> 270
                180 -> 180
                270 -> 90
                else -> 0
            }
        )
    }
    // The pipe output is released only after postResult has returned on the main thread.
    process.release()
}

/**
 * Processes a shot photo on the renderer; a null result is dropped.
 */
suspend fun FrameProcessing(renderer: VideoRender, data: TuSdkResult?, isMirror: Boolean, postResult: (TuSdkResult, Int) -> Unit) {
    if (data != null) {
        renderer.frameProcessing(data, isMirror, postResult)
    }
}
