package image.filter

/**
 * 基础色温滤镜
 */
class ColorTemperatureFilter : BaseFilter(FilterType.BASE_COLOR_TEMPERATURE) {
}
