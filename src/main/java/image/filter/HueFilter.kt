/*
 * Hue filter whose setHueAdjust writes the "hueAdjust" float through parameters2.
 */
package image.filter

/**
 * 基础色相滤镜
 */
class HueFilter : BaseFilter(FilterType.BASE_HUE) {
    val parameters2 = Parameters(nativeHandle)

    fun setHueAdjust(hueAdjust: Float) {
        parameters2.setFloatParameter("hueAdjust", hueAdjust)
    }
}
