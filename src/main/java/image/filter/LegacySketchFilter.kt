/*
 * Sketch effect filter built directly on Algorithm with its own Parameters.
 */
package image.filter

import com.fenvaro.media.matrix.proc.algorithms.Algorithm

/**
 * 草图滤镜（用于生成草图效果）
 */
class LegacySketchFilter : Algorithm(FilterType.LEGACY_SKETCH) {
    override val parameters = Parameters(nativeHandle)
}
