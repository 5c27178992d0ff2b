package image.filter

/**
 * 基础饱和度滤镜
 */
class SaturationFilter : BaseFilter(FilterType.BASE_SATURATION) {
}
