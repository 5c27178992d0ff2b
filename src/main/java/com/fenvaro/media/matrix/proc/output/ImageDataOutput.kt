/*
 * Base for image outputs that receive bytes through writeBytes; its timestamp is the handle the
 * native bridge returns for this object.
 */
package com.fenvaro.media.matrix.proc.output

import com.fenvaro.media.matrix.proc.GpuImageProcNativeBridge
import app.timestamp.TimestampedItem

abstract class ImageDataOutput : TimestampedItem() {
    abstract fun writeBytes(data: ByteArray?, offset: Int, length: Int)

    final override fun getTimestamp(): Long {
        return GpuImageProcNativeBridge.createImageDataOutput(this)
    }
}
