/*
 * Shared filter base exposing Parameters built on the inherited nativeHandle.
 */
package image.filter

import com.fenvaro.media.matrix.proc.algorithms.Algorithm

/**
 * 滤镜基类
 */
abstract class BaseFilter(key: FilterType) : Algorithm(key) {
    override val parameters = Parameters(nativeHandle)
}
