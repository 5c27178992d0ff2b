/*
 * Fog effect filter, extending Algorithm directly with Parameters over nativeHandle.
 */
package image.filter

import com.fenvaro.media.matrix.proc.algorithms.Algorithm

/**
 * 雾化滤镜
 */
class FoggedFilter : Algorithm(FilterType.FOGGED) {
    override val parameters = Parameters(nativeHandle)
}
