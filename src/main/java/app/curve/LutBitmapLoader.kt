package app.curve

import android.content.res.Resources
import android.graphics.BitmapFactory
import com.fenvaro.media.matrix.proc.GpuImageProcNativeBridge

/**
 * Decodes a LUT image from resources, unscaled so its cells keep their pixels, and hands it to the
 * native side as an image frame.
 */
class LutBitmapLoader(resources: Resources, lutResId: Int) {
    /** The native image frame of the LUT bitmap. */
    val frame: Long = GpuImageProcNativeBridge.createImageFrameFromBitmap(
        BitmapFactory.decodeResource(resources, lutResId, BitmapFactory.Options().apply { inScaled = false })
    )
}
