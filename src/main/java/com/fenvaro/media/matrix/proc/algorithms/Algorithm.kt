package com.fenvaro.media.matrix.proc.algorithms

import com.fenvaro.media.matrix.proc.GpuImageProcNativeBridge
import image.filter.FilterType

abstract class Algorithm(key: FilterType) {

    inner class Parameters(id: Long) {

        /**
         * Fetched once per Parameters instance, and every setter below writes through this handle.
         */
        val nativeHandle = GpuImageProcNativeBridge.getParameter(id)

        fun setFloatParameter(param: String, value: Float) {
            GpuImageProcNativeBridge.setParameterFloat(nativeHandle, param, value)
        }

        fun setByteArrayParameter(param: String, value: ByteArray?) {
            GpuImageProcNativeBridge.setParameterByteArray(nativeHandle, param, value)
        }
    }

    val nativeHandle: Long

    /** This algorithm's settings; each filter builds them from its own nativeHandle. */
    abstract val parameters: Parameters

    var ready: Boolean

    /** True while this algorithm is added to a GpuImageProc; cleared when it is removed. */
    var isAdded: Boolean = false

    init {
        // Native creation receives this instance with the filter key; ready becomes true only
        // after a handle has come back.
        nativeHandle = GpuImageProcNativeBridge.createAlgorithm(key.key, this)
        ready = true
    }
}
