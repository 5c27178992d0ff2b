package image.filter

/**
 * 基础白平衡滤镜
 */
class WhiteBalanceFilter : BaseFilter(FilterType.BASE_W_BALANCE) {
}
