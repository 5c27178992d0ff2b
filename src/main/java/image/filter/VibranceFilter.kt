package image.filter

/**
 * 基础自然饱和度滤镜
 */
class VibranceFilter : BaseFilter(FilterType.BASE_VIBRANCE) {
}
