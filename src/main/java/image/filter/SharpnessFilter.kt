package image.filter

/**
 * 基础锐化滤镜
 */
class SharpnessFilter : BaseFilter(FilterType.BASE_SHARPNESS) {
}
