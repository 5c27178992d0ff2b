/*
 * Runs a chain of image effects on a GPU processor and hands each finished bitmap to a
 * FilterResultListener. Each effect's algorithm is attached to the processor, and the effect's
 * type is recorded alongside it. A submitted bitmap is stored, sent to the native processor, and
 * its rendered pixels come back through the output callback, which copies them into that same
 * stored bitmap before calling the listener. processWithParameter and processWithParameters first
 * return every effect to neutral values, then apply the new parameters with output switched off,
 * then turn output back on and submit the bitmap. Nearly every action first checks that the
 * processor exists and has not been released; release sets that flag and frees the native
 * resources.
 */
package app.filter.base

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import app.filter.CurveSettings
import app.filter.FilterParameters
import app.filter.base.FilterEffect.FilterType
import app.gpu.ItemInfo
import com.fenvaro.media.matrix.proc.GpuImageProc
import com.fenvaro.media.matrix.proc.GpuImageProcNativeBridge
import com.fenvaro.media.matrix.proc.output.ImageDataOutput
import image.filter.LookupTableFilter
import image.filter.MosaicFilter
import image.filter.setLutDrawable
import kotlinx.coroutines.runBlocking
import java.nio.ByteBuffer

/**
 * context is used to build each FilterEffect in addFilter and to read LUT resources in
 * applyParameter.
 */
class EditorFilterManager(private val context: Context, isNewSupport: Boolean) {
    private val tag = "EditorFilterManager"
    /**
     * filters and filterTypes grow together, one type per effect, so applyParameter can test for a
     * type cheaply before scanning filters for its effect.
     */
    private val filters = ArrayList<FilterEffect>()
    private val filterTypes = ArrayList<FilterType>()
    /**
     * Must be assigned before submitBitmap or the first processor output, because both read it.
     */
    lateinit var iFilterManager: FilterResultListener
    /**
     * Target of the output callback; submitBitmap sets it, and its pixels are overwritten in place
     * with the filtered result.
     */
    var bitmap: Bitmap? = null
    var imageProc: GpuImageProc? = null
    /**
     * The processor hands back tightly packed 4-byte pixels. For example, 100x50 gives 20,000
     * bytes. The bitmap must match that size and layout. Made with the processor, which it is
     * native to.
     */
    private val imageDataOutput by lazy { object : ImageDataOutput() {
        override fun writeBytes(
            data: ByteArray?, width: Int, height: Int
        ) {
            // A frame is dropped silently when there is no data, no target bitmap, or the target
            // has been recycled.
            if (iFilterManager != null && data != null && bitmap != null && !bitmap!!.isRecycled) {
                try {
                    // A new buffer is allocated for every frame; put fails if data is longer than
                    // width*height*4, and copyPixelsFromBuffer fails if the buffer is smaller than
                    // the bitmap, and neither error is caught here.
                    pixelBuffer = ByteBuffer.allocate(width * height * 4)
                    pixelBuffer!!.rewind()
                    pixelBuffer!!.put(data)
                    // Rewound after put so copyPixelsFromBuffer reads from position 0 instead of
                    // the end of the written data.
                    pixelBuffer!!.rewind()
                    bitmap!!.copyPixelsFromBuffer(pixelBuffer)
                    iFilterManager.onResult(bitmap!!)
                } catch (e: OutOfMemoryError) {
                    // Only allocation failure is caught: the frame is logged and dropped, and the
                    // listener is not called.
                    Log.e(tag, "onImageAvailable e=${e.message}")
                }
            }
        }
    } }
    /**
     * Holds the most recent frame's buffer; it is replaced on each output.
     */
    var pixelBuffer: ByteBuffer? = null

    /**
     * This runs after pixelBuffer is initialized, because its declaration comes first; the
     * processor's output imageDataOutput is made here. Where the processor cannot be made (a
     * LinkageError) imageProc stays null and nothing is filtered.
     */
    init {
        if (imageProc == null) {
            imageProc = try {
                val imageConfig = ItemInfo(0L, "", imageDataOutput, false, false)
                GpuImageProc(imageConfig)
            } catch (e: LinkageError) {
                Log.e(tag, "no image processor: ${e.message}")
                null
            }
        }
    }

    /**
     * The effects list, filterTypes and the attached algorithms are all replaced.
     */
    fun setFilter(effect: FilterEffect) {
        // Ignored without a live processor. removeFilters runs before the lists are cleared
        // because it walks filters to detach each old algorithm; clearing first would leave them
        // attached natively.
        if (imageProc != null && !imageProc!!.released) {
            removeFilters()
            filters.clear()
            filterTypes.clear()
            filters.add(effect)
            filterTypes.add(effect.type)
            val procAlgorithm = effect.algorithm
            procAlgorithm?.let { imageProc?.addAlgorithm(procAlgorithm) }
        }
    }

    /**
     * No processor check here: the effect and type are always recorded, but the algorithm is
     * attached only when both it and imageProc are non-null. Duplicate types are not prevented.
     */
    fun addFilter(type: FilterType): FilterEffect {
        filterTypes.add(type)
        val effect = FilterEffect(type, context)
        val procAlgorithm = effect.algorithm
        filters.add(effect)
        procAlgorithm?.let {
            imageProc?.addAlgorithm(procAlgorithm)
        }
        return effect
    }

    /**
     * Output is off while the parameter is applied and on for submitBitmap. Filtered pixels arrive
     * through the listener, and the input bitmap is returned as is.
     */
    fun processWithParameter(parameter: FilterParameters, bitmap: Bitmap): Bitmap? {
        if (imageProc != null && !imageProc!!.released) {
            // Zeroing every effect first means effects not named in this call do not keep earlier
            // values. With reset false, an intensity parameter of 0 then matches the zeroed effect
            // and is skipped by applyIntensity.
            reset()
            setProcessing(false)
            applyParameter(parameter, false)
            setProcessing(true)
            imageProc!!.submitBitmap(bitmap)
        }
        return bitmap
    }

    /**
     * Here output is switched off while the parameters are applied and on for submitBitmap.
     */
    fun processWithParameters(
        list: List<FilterParameters>, bitmap: Bitmap
    ): Bitmap? {
        if (imageProc != null && !imageProc!!.released) {
            reset()
            setProcessing(false)
            // reset true pushes every intensity even when it equals the stored one;
            // applyParameters also toggles output around each parameter and leaves it on.
            applyParameters(list, true)
            setProcessing(true)
            imageProc!!.submitBitmap(bitmap)
        }
        return bitmap
    }

    /**
     * The released flag is set before the native calls, so every guarded method rejects later
     * calls and a second release does nothing. imageProc itself is not cleared.
     */
    fun release() {
        if (imageProc != null && !imageProc!!.released) {
            imageProc?.released = true
            GpuImageProcNativeBridge.releaseGpuImageProc(imageProc?.nativePtr!!)
            if (imageProc?.textureOutputHolder != null) {
                GpuImageProcNativeBridge.releaseCACOTextureBuffer(
                    imageProc?.textureOutputHolder?.textureBufferId!!
                )
            }
        }
    }

    /**
     * Detaches each effect's algorithm natively and marks it not added, but leaves filters and
     * filterTypes untouched; setFilter clears them afterwards.
     */
    fun removeFilters() {
        for (effect in filters) {
            val algorithm = effect.algorithm
            if (algorithm != null && imageProc != null && !imageProc!!.released) {
                check(!imageProc!!.released) { "GpuImageProc has released, not allow RemoveAlgorithm." }
                algorithm.isAdded = false
                GpuImageProcNativeBridge.removeAlgorithm(imageProc!!.nativePtr, algorithm.nativeHandle)
            }
        }
    }

    /**
     * Returns each effect to a neutral state: most types get intensity 0, sent only when it is not
     * already 0, and the others get fixed values through their own setters. Returns early without
     * a live processor, and output is always on when it finishes.
     */
    fun resetAlgorithms(isSetProcessing: Boolean) {
        var tempEffect: FilterEffect? = null
        val process: GpuImageProc = imageProc ?: return
        if (process.released) {
            return
        }
        for (effect in filters) {
            // Output is turned off only when more than one effect exists; with a single effect it
            // is left as it was.
            if (filters.size > 1) {
                process.setCanOutput(false)
            }
            when (effect.type) {
                FilterType.SHARPEN -> {
                    // The last SHARPEN effect seen is remembered so its zero intensity can be sent
                    // again after output is enabled.
                    if (effect.intensity != 0f) effect.updateIntensity(0f)
                    tempEffect = effect
                }

                FilterType.CONTRAST -> {
                    if (effect.intensity != 0f) effect.updateIntensity(0f)
                }

                FilterType.VIVIDNESS -> {
                    if (effect.intensity != 0f) effect.updateIntensity(0f)
                }

                FilterType.BRIGHTNESS -> {
                    if (effect.intensity != 0f) effect.updateIntensity(0f)
                }

                FilterType.SATURATION -> {
                    if (effect.intensity != 0f) effect.updateIntensity(0f)
                }

                FilterType.SHADOWS -> {
                    if (effect.intensity != 0f) effect.updateIntensity(0f)
                }

                FilterType.EXPOSURE -> {
                    if (effect.intensity != 0f) effect.updateIntensity(0f)
                }

                FilterType.HUE -> {
                    if (effect.intensity != 0f) effect.updateIntensity(0f)
                }

                FilterType.BLACK_WHITE -> {
                    if (effect.intensity != 0f) effect.updateIntensity(0f)
                }

                FilterType.TEMPERATURE -> {
                    if (effect.intensity != 0f) effect.updateIntensity(0f)
                }

                FilterType.HIGH_LIGHT_AND_SHADOW -> {
                    if (effect.intensity != 0f) effect.updateIntensity(0f)
                }

                FilterType.BLUR -> {
                    if (effect.intensity != 0f) effect.updateIntensity(0f)
                }

                FilterType.GRAIN -> effect.setGrain(0f, 0f)
                FilterType.LUT -> {
                    if (effect.intensity != 0f) effect.updateIntensity(0f)
                }

                FilterType.SKETCH -> effect.setSketch(0f, false, false)
                FilterType.FOGGED -> {
                    if (effect.intensity != 0f) effect.updateIntensity(0f)
                }

                FilterType.SKIN_SMOOTH -> {
                    if (effect.intensity != 0f) effect.updateIntensity(0f)
                }

                FilterType.SKIN_ROSY -> {
                    if (effect.intensity != 0f) effect.updateIntensity(0f)
                }

                FilterType.SKIN_WHITEN -> {
                    if (effect.intensity != 0f) effect.updateIntensity(0f)
                }

                FilterType.LEN_BLUR -> effect.setLensBlur(0f, 0f, 0f, -1f, -1f)
                FilterType.VIGNETTE -> effect.setVignette(0.5f, 0.0f)
                FilterType.W_BALANCE -> effect.setWhiteBalance(-1.0f, -1.0f)
                FilterType.CURVES -> effect.setCurves(null, null, null)
                FilterType.MOSAIC -> {
                    val procAlgorithm = effect.algorithm
                    if (procAlgorithm is MosaicFilter) {
                        // Restores the mosaic type to the fixed value used as its reset state.
                        procAlgorithm.parameters
                            .setFloatParameter("mosaicType", 3.0f)
                    }
                }
                else -> {}
            }

        }
        if (isSetProcessing) {
            process.setCanOutput(true)
            if (tempEffect != null) tempEffect.updateIntensity(0f)
        }

        process.setCanOutput(true)
    }

    fun reset() {
        if (imageProc != null && !imageProc!!.released) {
            // Passes false, so the extra sharpen update is never sent from here.
            resetAlgorithms(false)
        }
    }

    fun setProcessing(isProcessing: Boolean) {
        if (imageProc != null && !imageProc!!.released) {
            imageProc!!.setCanOutput(isProcessing)
        }
    }

    /**
     * Output is turned off for each parameter and back on after it, so it is on between parameters
     * and at the end; an empty list changes nothing.
     */
    fun applyParameters(list: List<FilterParameters>, reset: Boolean) {
        for (parameter in list) {
            setProcessing(false)
            applyParameter(parameter, reset)
            setProcessing(true)
        }
    }

    // Only updates the effect when the intensity changed, unless an update is forced
    fun applyIntensity(parameter: FilterParameters, effect: FilterEffect, reset: Boolean) {
        // Example: effect at 0.5 and parameter 0.5 with reset false makes no call; with reset
        // true, updateIntensity(0.5) is called.
        val intensity = parameter.intensity
        if (intensity != effect.intensity || reset) effect.updateIntensity(intensity)
    }

    /**
     * Finds the effect for the parameter's type, creating and attaching one through addFilter when
     * the type is new, then routes the values to that effect. Some types scale the value: CONTRAST
     * divides by 3, EXPOSURE and TEMPERATURE by 2, HUE by 7, and VIGNETTE halves the radius.
     */
    fun applyParameter(parameter: FilterParameters, reset: Boolean) {
        val type = parameter.filterId
        var effect: FilterEffect? = null
        // Finds the first effect of this type; if filterTypes held the type but filters did not,
        // effect would stay null and nothing is applied.
        if (filterTypes.contains(type)) {
            for (item in filters) {
                if (item.type == type) {
                    effect = item
                    break
                }
            }
        } else effect = addFilter(type)

        if (effect != null) when (type) {
            FilterType.SHARPEN -> applyIntensity(parameter, effect, reset)

            // Scaled types skip the change check and always update; for example, contrast 0.9
            // becomes 0.3.
            FilterType.CONTRAST -> effect.updateIntensity(parameter.intensity / 3)
            FilterType.VIVIDNESS -> applyIntensity(parameter, effect, reset)

            FilterType.BRIGHTNESS -> applyIntensity(parameter, effect, reset)

            FilterType.SATURATION -> applyIntensity(parameter, effect, reset)

            FilterType.SHADOWS -> applyIntensity(parameter, effect, reset)

            FilterType.EXPOSURE -> effect.updateIntensity(parameter.intensity / 2)
            FilterType.HUE -> effect.updateIntensity(parameter.intensity / 7)
            FilterType.BLACK_WHITE -> applyIntensity(parameter, effect, reset)

            FilterType.TEMPERATURE -> effect.updateIntensity(parameter.intensity / 2)
            FilterType.HIGH_LIGHT_AND_SHADOW -> applyIntensity(parameter, effect, reset)

            FilterType.BLUR -> applyIntensity(parameter, effect, reset)

            FilterType.GRAIN -> effect.setGrain(parameter.amountSize, parameter.grainSize)
            FilterType.LUT -> {
                val algorithmResources = context.resources
                val lutId: Int = parameter.lut
                val intensity = parameter.intensity
                val procAlgorithm = effect.algorithm
                if (procAlgorithm is LookupTableFilter) {
                    // The LUT table is loaded before going on. Intensity is also stored on the
                    // effect so later comparisons see the new value.
                    runBlocking { procAlgorithm.setLutDrawable(algorithmResources, lutId) }
                    procAlgorithm.parameters.setFloatParameter("intensity", intensity)
                    effect.intensity = intensity
                }
            }

            FilterType.SKETCH -> effect.setSketch(
                parameter.intensity, parameter.colorSketch, parameter.useSketch
            )

            FilterType.FOGGED -> applyIntensity(parameter, effect, reset)

            FilterType.SKIN_SMOOTH -> applyIntensity(parameter, effect, reset)

            // SKIN_ROSY always updates, whatever the reset flag or the stored intensity.
            FilterType.SKIN_ROSY -> effect.updateIntensity(parameter.intensity)
            FilterType.SKIN_WHITEN -> applyIntensity(parameter, effect, reset)

            FilterType.LEN_BLUR -> effect.setLensBlur(
                parameter.intensity,
                parameter.radius,
                parameter.gradientRadius,
                parameter.touchX,
                parameter.touchY
            )

            FilterType.VIGNETTE -> effect.setVignette(
                parameter.intensity, parameter.radius / 2
            )

            FilterType.W_BALANCE -> effect.setWhiteBalance(
                parameter.touchX, parameter.touchY
            )

            FilterType.CURVES -> {
                val curves: CurveSettings? = parameter.curve
                // For CURVES, parameter.curve must be set; a null value throws a
                // NullPointerException here.
                effect.setCurves(curves!!.redCurve, curves.greenCurve, curves.blueCurve)
            }

            FilterType.MOSAIC -> {
                // curveStrength supplies the mosaicType value; this local type shadows the outer
                // filter type only inside this branch.
                val type = parameter.curveStrength
                val procAlgorithm = effect.algorithm
                if (procAlgorithm is MosaicFilter) {
                    procAlgorithm.parameters.setFloatParameter("mosaicType", type)
                }
            }
            else -> {}
        }


    }

    /**
     * The bitmap is stored first because the output callback writes into it. Without a processor
     * the bitmap goes to the listener as it is.
     */
    fun submitBitmap(b: Bitmap) {
        // Stored even when the processor is released; in that case nothing is sent and the
        // listener is not called.
        this.bitmap = b
        if (imageProc == null) {
            iFilterManager.onResult(b)
        } else if (!imageProc!!.released) {
            check(!imageProc!!.released) { "GpuImageProc has released, not allow submitImage." }
            // The output callback later copies the result into this same bitmap, so it must be
            // mutable for copyPixelsFromBuffer to succeed.
            GpuImageProcNativeBridge.sendGpuImageProcBitmap(
                imageProc!!.nativePtr, this.bitmap!!
            )
        }
    }
}
