/*
 * Dark-corner filter whose setStrength writes one float, under the "strength" name, into
 * Parameters bound to its nativeHandle.
 */
package image.filter

import com.fenvaro.media.matrix.proc.algorithms.Algorithm

/**
 * 基础暗角滤镜
 */
@Suppress("unused")
class DarkCornerFilter : Algorithm(FilterType.BASE_DARK_CORNER) {
    override val parameters = Parameters(nativeHandle)

    /**
     * 设置暗角强度
     */
    fun setStrength(strength: Float) {
        parameters.setFloatParameter("strength", strength);
    }

}
