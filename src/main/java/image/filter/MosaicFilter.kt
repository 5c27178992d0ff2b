package image.filter

/**
 * 默认马赛克滤镜
 */
class MosaicFilter : BaseFilter(FilterType.BASE_MOSAIC) {
}
