/*
 * Noise filter, extending Algorithm directly with Parameters over nativeHandle.
 */
package image.filter

import com.fenvaro.media.matrix.proc.algorithms.Algorithm

/**
 * 噪点滤镜
 */
class NoiseFilter : Algorithm(FilterType.BASE_NOISE) {
    override val parameters = Parameters(nativeHandle)
}
