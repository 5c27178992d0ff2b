/*
 * Lens blur filter; setIntensity stores one float under the "intensity" name in Parameters over
 * nativeHandle.
 */
package image.filter

import com.fenvaro.media.matrix.proc.algorithms.Algorithm

/**
 * 镜头虚化（背景模糊）滤镜
 */
class LensBlurFilter : Algorithm(FilterType.LENS_BLUR) {
    override val parameters = Parameters(nativeHandle)

    /**
     * 设置模糊强度
     */
    fun setIntensity(intensity: Float) {
        parameters.setFloatParameter("intensity", intensity);
    }
}
