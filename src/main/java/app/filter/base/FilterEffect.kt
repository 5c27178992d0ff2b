/*
 * Wraps one filter type together with the GPU algorithm object that renders it. The constructor
 * picks the algorithm class for the type and seeds default parameters for a few types. After that,
 * updateIntensity maps a single slider value onto that type's parameter, often after scaling it,
 * and the set methods write groups of parameters for the types that need more than one control.
 * Several types share an algorithm class: SHADOWS and HIGH_LIGHT_AND_SHADOW, HUE and SKIN_ROSY,
 * BRIGHTNESS and SKIN_WHITEN, BLUR and LEN_BLUR. Every setter first checks the algorithm's class,
 * so a call that does not match is silently ignored.
 */
package app.filter.base

import android.content.Context
import com.fenvaro.media.matrix.proc.GpuImageProcNativeBridge
import com.fenvaro.media.matrix.proc.algorithms.Algorithm
import image.filter.BlackWhiteFilter
import image.filter.BrightnessFilter
import image.filter.ColorTemperatureFilter
import image.filter.ContrastFilter
import image.filter.CurvesFilter
import image.filter.DarkCornerFilter
import image.filter.ExposureFilter
import image.filter.FoggedFilter
import image.filter.HueFilter
import image.filter.LegacySketchFilter
import image.filter.LensBlurFilter
import image.filter.LookupTableFilter
import image.filter.MosaicFilter
import image.filter.NoiseFilter
import image.filter.SaturationFilter
import image.filter.SharpnessFilter
import image.filter.ShadowsFilter
import image.filter.SkinSmoothFilter
import image.filter.VibranceFilter
import image.filter.WhiteBalanceFilter

/**
 * type is fixed for the life of the object, and the constructor branches on it only once.
 */
class FilterEffect(val type: FilterType, context: Context) {
    /**
     * Records the last value given to updateIntensity; nothing else in this class reads it back.
     */
    var intensity = 0F
    /**
     * Stays null only for ORIGINAL, because every other branch of the constructor assigns it. It
     * is a public var, so callers can replace it later.
     */
    var algorithm: Algorithm? = null
    init {
        when (type) {
            FilterType.BLACK_WHITE->{
                algorithm = BlackWhiteFilter()
            }
            FilterType.BLUR->{
                algorithm = LensBlurFilter()
                // BLUR starts with both radii at zero; LEN_BLUR gets the same class below without
                // these defaults.
                algorithm?.parameters?.setFloatParameter("lens_radius", 0F)
                algorithm?.parameters?.setFloatParameter("gradient_radius", 0F)
            }
            FilterType.BRIGHTNESS->{
                algorithm = BrightnessFilter()
            }
            FilterType.CONTRAST->{
                algorithm = ContrastFilter()
            }
            FilterType.CURVES->{
               algorithm = CurvesFilter()
            }
            FilterType.ORIGINAL->{

            }
            FilterType.EXPOSURE->{
                algorithm = ExposureFilter()

            }
            FilterType.GRAIN->{
                algorithm = NoiseFilter()
            }

            FilterType.HIGH_LIGHT_AND_SHADOW->{
                algorithm = ShadowsFilter()
            }
            FilterType.HUE->{
                algorithm = HueFilter()
            }

            FilterType.SATURATION->{
                algorithm = SaturationFilter()
            }
            FilterType.SHADOWS->{
                algorithm = ShadowsFilter()
            }
            FilterType.SHARPEN->{
                algorithm = SharpnessFilter()
            }
            FilterType.TEMPERATURE->{
                algorithm = ColorTemperatureFilter()
            }
            FilterType.LUT->{
                algorithm =LookupTableFilter()
            }
            FilterType.VIVIDNESS->{
                algorithm = VibranceFilter()
            }
            FilterType.VIGNETTE->{
                algorithm = DarkCornerFilter()
                (algorithm as DarkCornerFilter).setStrength(0.5f)
                algorithm?.parameters?.setFloatParameter("radius", 0F)
            }
            FilterType.W_BALANCE->{
                algorithm = WhiteBalanceFilter()
                // Both white balance coordinates start at -1.
                algorithm?.parameters?.setFloatParameter("wBalanceX", -1.0F)
                algorithm?.parameters?.setFloatParameter("wBalanceY", -1.0F)
            }
            FilterType.FOGGED->{
                algorithm = FoggedFilter()
            }
            FilterType.LEN_BLUR->{
                algorithm = LensBlurFilter()
            }
            FilterType.SKIN_ROSY->{
                algorithm = HueFilter()
            }
            FilterType.SKIN_SMOOTH->{
                algorithm = SkinSmoothFilter()
                // Skin smoothing starts with no smoothing applied.
                algorithm?.parameters?.setFloatParameter("smooth_intensity", 0.0F)

            }
            FilterType.SKIN_WHITEN->{
                algorithm = BrightnessFilter()
            }
            FilterType.SKETCH->{//素描特效
                algorithm = LegacySketchFilter()
                // Boolean parameters are set through GpuImageProcNativeBridge using the
                // parameters' native handle; use_sketch starts false, and setSketch can turn it
                // on.
                GpuImageProcNativeBridge.setParameterBoolean(algorithm!!.parameters.nativeHandle, "use_sketch", false)

            }
            FilterType.MOSAIC->{
                algorithm = MosaicFilter()

            }
        }
    }

    /**
     * Stores value in this object's intensity, but writes the parameter on the algorithm of the
     * effect passed in, chosen by that effect's type; the one-argument overload passes this.
     * ORIGINAL, W_BALANCE, CURVES and MOSAIC change nothing here, so those types are driven only
     * through their own set methods.
     */
    fun updateIntensity(effect: FilterEffect, value: Float){
        intensity = value
        val algorithm = effect.algorithm
        when(effect.type){
            FilterType.ORIGINAL->{

            }
            FilterType.SHARPEN->{
                if(algorithm is SharpnessFilter){
                    algorithm.parameters.setFloatParameter("sharpness",value)
                }
            }
            FilterType.CONTRAST->{
                if(algorithm is ContrastFilter){
                    // Contrast is offset by 1, so a value of 0 gives 1 and a value of -0.5 gives
                    // 0.5; saturation below works the same way.
                    algorithm.parameters.setFloatParameter("contrast",1F+value)
                }
            }
            FilterType.VIVIDNESS->{
                if(algorithm is VibranceFilter){
                    algorithm.parameters.setFloatParameter("vibrance",0F+value)
                }
            }
            FilterType.BRIGHTNESS->{
                if(algorithm is BrightnessFilter){
                    // Scaled to a fifth, so a value of 1 gives a brightness of 0.2.
                    algorithm.parameters.setFloatParameter("brightness",0.2F * value)
                }
            }
            FilterType.SATURATION->{
                if(algorithm is  SaturationFilter){
                    algorithm.parameters.setFloatParameter("saturation",1F+value)
                }
            }
            FilterType.SHADOWS->{
                if(algorithm is ShadowsFilter){
                    // Negative values are halved and positive ones pass through unchanged: -0.6
                    // gives -0.3, while 0.6 stays 0.6. HIGH_LIGHT_AND_SHADOW below passes the
                    // value unscaled.
                    if(value<0F)
                        algorithm.setHighlightsShadows(value / 2)
                    else
                        algorithm.setHighlightsShadows(value)
                }
            }
            FilterType.EXPOSURE->{
                if(algorithm is ExposureFilter){
                    algorithm.parameters.setFloatParameter("exposure", value)
                }
            }
            FilterType.HUE->{
                if(algorithm is  HueFilter){
                    algorithm.setHueAdjust(value)
                }
            }
            FilterType.BLACK_WHITE->{
                if(algorithm is BlackWhiteFilter){
                    algorithm.parameters.setFloatParameter("intensity", value)
                }
            }
            FilterType.TEMPERATURE->{
                if(algorithm is  ColorTemperatureFilter){
                    algorithm.parameters.setFloatParameter("temperature", value)
                }
            }
            FilterType.HIGH_LIGHT_AND_SHADOW->{
                if(algorithm is  ShadowsFilter){
                    algorithm.setHighlightsShadows(value)
                }
            }
            FilterType.BLUR->{
                if(algorithm is  LensBlurFilter){
                    algorithm.setIntensity(value)
                }
            }
            FilterType.GRAIN->{
                if(algorithm is NoiseFilter){
                    algorithm.parameters.setFloatParameter("grain_amount", value)
                }
            }
            FilterType.LUT->{
                if(algorithm is  LookupTableFilter){
                    algorithm.parameters.setFloatParameter("intensity",value)
                }
            }
            FilterType.SKIN_SMOOTH->{
                if(algorithm is SkinSmoothFilter){
                    algorithm.parameters.setFloatParameter("smooth_intensity",value)
                }
            }
            FilterType.SKIN_ROSY->{//肤色

                if(algorithm is  HueFilter){
                    if(value<0F)
                        // The two sides are scaled differently: -1 gives -0.05, while 1 gives
                        // about 0.0667.
                        algorithm.setHueAdjust(value / 20F)
                    else
                        algorithm.setHueAdjust(value / 15F)
                }

            }
            FilterType.SKIN_WHITEN->{//美白
                if(algorithm is BrightnessFilter){
                    // The effective factor is 0.05, a quarter of the BRIGHTNESS scaling, so a
                    // value of 1 gives 0.05.
                    algorithm.parameters.setFloatParameter("brightness",0.2F * (0.25F * value))
                }

            }

            FilterType.SKETCH->{//素描
                if(algorithm is  LegacySketchFilter){
                    algorithm.parameters.setFloatParameter("stroke_intensity",value)
                }

            }

            FilterType.LEN_BLUR->{//虚焦
                if(algorithm is  LensBlurFilter){
                    // Same call as BLUR; the two types differ only in the defaults set in the
                    // constructor.
                    algorithm.setIntensity(value)
                }
            }
            FilterType.FOGGED->{//雾化
                if(algorithm is FoggedFilter){
                    algorithm.parameters.setFloatParameter("intensity",value)
                }
            }
            FilterType.VIGNETTE->{//暗角
                if(algorithm is DarkCornerFilter){
                    algorithm.setStrength(value)
                }
            }
            FilterType.W_BALANCE->{//白平衡

            }
            FilterType.CURVES->{//曲线
                if(algorithm is CurvesFilter){
                }
            }
            FilterType.MOSAIC->{

            }

        }
    }
    /** Sets this effect's own algorithm to value. */
    fun updateIntensity(value: Float) = updateIntensity(this, value)

    /**
     * Each non-null channel must hold at least 256 entries, otherwise indexing past its end
     * throws. A null channel writes a null gradient for that color. toByte keeps only the low 8
     * bits, so 255 becomes the signed byte -1, whose unsigned value is still 255. Unlike the other
     * setters, this one invalidates the native algorithm through its handle after writing all
     * three channels.
     */
    fun setCurves(red: IntArray?, green: IntArray?, blue: IntArray?){
        if(algorithm is CurvesFilter){
            val algorithm = algorithm
            if (red != null) {
                val redByte = ByteArray(256)
                for (i in 0 until 256) {
                    redByte[i] = red[i].toByte()
                }
                algorithm?.parameters?.setByteArrayParameter("red_gradient", redByte)
            }else{
                algorithm?.parameters?.setByteArrayParameter("red_gradient", null)
            }
            if (green != null) {
                val redByte = ByteArray(256)
                for (i in 0 until 256) {
                    redByte[i] = green[i].toByte()
                }
                algorithm?.parameters?.setByteArrayParameter("green_gradient", redByte)

            }else{
                algorithm?.parameters?.setByteArrayParameter("green_gradient", null)

            }
            if (blue != null) {
                val redByte = ByteArray(256)
                for (i in 0 until 256) {
                    redByte[i] = blue[i].toByte()
                }
                algorithm?.parameters?.setByteArrayParameter("blue_gradient", redByte)

            }else{
                algorithm?.parameters?.setByteArrayParameter("blue_gradient", null)

            }
            GpuImageProcNativeBridge.invalidateAlgorithm(algorithm!!.nativeHandle)

        }
    }
    /**
     * Sets both grain amount and grain size; updateIntensity for GRAIN sets only the amount.
     */
    fun setGrain(grainAmount:Float,grainSize:Float){
        if(algorithm is  NoiseFilter){
            algorithm?.parameters?.setFloatParameter("grain_amount", grainAmount)
            algorithm?.parameters?.setFloatParameter("grain_size", grainSize)

        }
    }
    /**
     * Works for both BLUR and LEN_BLUR because both use LensBlurFilter. Intensity goes through
     * setIntensity, while the radii and the touch point are written as raw float parameters.
     */
    fun setLensBlur(intensity: Float, lensRadius:Float, gradientRadius:Float, touchX:Float, touchY:Float){
        if(algorithm is LensBlurFilter){
            (algorithm as LensBlurFilter).setIntensity(intensity)
            algorithm?.parameters?.setFloatParameter("lens_radius", lensRadius)
            algorithm?.parameters?.setFloatParameter("gradient_radius", gradientRadius)
            algorithm?.parameters?.setFloatParameter("touch_x", touchX)
            algorithm?.parameters?.setFloatParameter("touch_y", touchY)
        }
    }
    /**
     * The two booleans go through the native bridge and the stroke intensity goes through the
     * float parameter setter.
     */
    fun setSketch(strokeIntensity:Float,colorSketch:Boolean,useSketch:Boolean){
        if(algorithm is  LegacySketchFilter){
            GpuImageProcNativeBridge.setParameterBoolean(algorithm!!.parameters.nativeHandle, "color_sketch", colorSketch)
            GpuImageProcNativeBridge.setParameterBoolean(algorithm!!.parameters.nativeHandle, "use_sketch", useSketch)
            algorithm?.parameters?.setFloatParameter("stroke_intensity", strokeIntensity)
        }
    }


    /**
     * Strength goes through setStrength, just as updateIntensity does for VIGNETTE, and the radius
     * is written as a float parameter.
     */
    fun setVignette(strength: Float, radius: Float){
        if(algorithm is  DarkCornerFilter){
            (algorithm as DarkCornerFilter).setStrength(strength)
            algorithm?.parameters?.setFloatParameter("radius", radius)

        }
    }
    /**
     * Since updateIntensity does nothing for W_BALANCE, this is the only method here that changes
     * the white balance after construction.
     */
    fun setWhiteBalance(wBalanceX: Float, wBalanceY: Float){
        if(algorithm is WhiteBalanceFilter){
            algorithm?.parameters?.setFloatParameter("wBalanceX", wBalanceX)
            algorithm?.parameters?.setFloatParameter("wBalanceY", wBalanceY)

        }
    }

    /**
     * The ids are neither contiguous nor in declaration order (LUT is 15 but is declared after
     * GRAIN at 21), so an id cannot be derived from the ordinal. id is a var, so it can also be
     * changed at run time.
     */
    enum class FilterType(var id: Long) {
        ORIGINAL(1L),
        SHARPEN(2L),
        CONTRAST(3L),
        VIVIDNESS(4L),
        BRIGHTNESS(5L),
        SATURATION(6L),
        SHADOWS(7L),
        EXPOSURE(8L),
        HUE(9L),
        BLACK_WHITE(17L),
        TEMPERATURE(18L),
        HIGH_LIGHT_AND_SHADOW(19L),
        BLUR(20L),
        GRAIN(21L),
        LUT(15L),
        SKETCH(241L),
        FOGGED(242L),
        LEN_BLUR(243L),
        SKIN_SMOOTH(244L),
        SKIN_ROSY(245L),
        SKIN_WHITEN(246L),
        VIGNETTE(247L),
        W_BALANCE(248L),
        CURVES(249L),
        MOSAIC(3856L)
    }

}
