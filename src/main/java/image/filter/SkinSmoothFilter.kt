/*
 * Skin smoothing filter built directly on Algorithm with Parameters over nativeHandle.
 */
package image.filter

import com.fenvaro.media.matrix.proc.algorithms.Algorithm

/**
 * 美肤滤镜
 */
class SkinSmoothFilter : Algorithm(FilterType.SKIN_SMOOTH) {
    override val parameters = Parameters(nativeHandle)
}
