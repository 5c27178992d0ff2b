/*
 * Curves filter extending Algorithm directly, with Parameters over its nativeHandle.
 */
package image.filter

import com.fenvaro.media.matrix.proc.algorithms.Algorithm

/**
 * 基础曲线滤镜
 */
class CurvesFilter : Algorithm(FilterType.BASE_CURVES) {
    override val parameters = Parameters(nativeHandle)
}
