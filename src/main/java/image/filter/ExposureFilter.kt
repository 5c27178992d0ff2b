package image.filter

/**
 * 基础曝光滤镜
 */
class ExposureFilter : BaseFilter(FilterType.BASE_EXPOSURE) {
}
