package image.filter

/**
 * 基础亮度滤镜
 */
class BrightnessFilter : BaseFilter(FilterType.BASE_BRIGHTNESS) {
}
