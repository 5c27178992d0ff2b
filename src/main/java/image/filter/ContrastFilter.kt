package image.filter

/**
 * 基础对比度滤镜
 */
class ContrastFilter : BaseFilter(FilterType.BASE_CONTRAST) {
}
