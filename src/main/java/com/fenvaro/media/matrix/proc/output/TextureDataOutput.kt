/*
 * Base for texture outputs whose timestamp is the handle the native bridge returns for this
 * object.
 */
package com.fenvaro.media.matrix.proc.output

import com.fenvaro.media.matrix.proc.GpuImageProcNativeBridge
import app.timestamp.TimestampedItem

abstract class TextureDataOutput : TimestampedItem() {
    final override fun getTimestamp(): Long {
        return GpuImageProcNativeBridge.createTextureDataOutput(this)
    }
}
