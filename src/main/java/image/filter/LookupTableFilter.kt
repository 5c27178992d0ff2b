/*
 * LUT filter; the setLutDrawable extension fills its Parameters with a lut_frame.
 */
package image.filter

import com.fenvaro.media.matrix.proc.algorithms.Algorithm

/**
 * LUT滤镜
 */
class LookupTableFilter : Algorithm(FilterType.LOOKUP_TABLE_FILTER) {
    override val parameters = Parameters(nativeHandle)
}
