package image.filter

/**
 * 基础黑白滤镜
 */
class BlackWhiteFilter : BaseFilter(FilterType.BASE_BLACK_WHITE) {
}
