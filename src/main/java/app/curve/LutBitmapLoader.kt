package app.curve

import android.content.res.Resources
import android.graphics.BitmapFactory
import com.fenvaro.media.matrix.proc.GpuImageProcNativeBridge

/**
 * Decodes a LUT image from resources, unscaled so its cells keep their pixels, and hands it to the
 * native side as an image frame.
 */
class LutBitmapLoader(resources: Resources, lutResId: Int) {
    /**
     * The native image frame of the LUT bitmap; 0, no table, where the id holds no picture (a LUT
     * layer's lut is 0 until a preset is chosen).
     */
    val frame: Long = BitmapFactory.decodeResource(resources, lutResId, BitmapFactory.Options().apply { inScaled = false })
        ?.let { GpuImageProcNativeBridge.createImageFrameFromBitmap(it) } ?: 0L
}
