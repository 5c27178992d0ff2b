/*
 * Lists the filter kinds handed to Algorithm constructors, each with a Long key. The keys fall
 * into separate ranges: base filters count from 1 to 24, GPU filters start at 0xFF01, effect
 * filters start at 0xFFFF01, and the two legacy entries start at 0xFFFF_FF01.
 */
package image.filter

/**
 * No two entries share a key; BASE_WHITE_BALANCE (12) and BASE_W_BALANCE (24) are separate
 * entries.
 */
enum class FilterType(val key: Long) {

    /**
     * base filter.
     */
    BASE_EXPOSURE(1L),
    BASE_CONTRAST(2L),
    BASE_SATURATION(3L),
    BASE_VIBRANCE(4L),
    BASE_BRIGHTNESS(5L),
    BASE_SHADOWS(6L),
    BASE_HUE(7L),
    BASE_COLOR_TEMPERATURE(8L),
    BASE_SHARPNESS(9L),
    BASE_GAMMA(10L),
    BASE_RGB_ADJUSTMENT(11L),
    BASE_WHITE_BALANCE(12L),
    BASE_CURVES(13L),
    BASE_GRAYSCALE(14L),
    BASE_BLACK_WHITE(15L),
    BASE_VIGNETTE(16L),
    BASE_NOISE(17L),
    BASE_ROTATE(18L),
    BASE_MIRROR(19L),
    BASE_BLEND(20L),
    BASE_HDR(21L),
    BASE_MOSAIC(22L),
    BASE_DARK_CORNER(23L),
    BASE_W_BALANCE(24L),

    /**
     * Gpu - BilateralFilter.
     */
    BILATERAL_FILTER(0xFF01L),

    /**
     * Gpu - HighPassFilter.
     */
    HIGH_PASS_FILTER(0xFF02L),

    /**
     * Gpu - LowPassFilter.
     */
    LOW_PASS_FILTER(0xFF03L),

    /**
     * Gpu - LookUpTableFilter.
     */
    LOOKUP_TABLE_FILTER(0xFF04L),
    /************************************  特效滤镜   ********************************************/
    /**
     * 背景虚化
     */
    BACKGROUND_BLUR(0xFFFF01L),

    /**
     * 镜头虚化滤镜
     */
    LENS_BLUR(0xFFFF02L),

    /**
     * 人像虚化滤镜
     */
    PORTRAIT_BLUR(0xFFFF03L),

    /**
     * 美肤滤镜
     */
    SKIN_SMOOTH(0xFFFF04L),

    /**
     * 美颜滤镜
     */
    BEAUTY(0xFFFF05L),

    /**
     * 迷雾滤镜
     */
    FOGGED(0xFFFF06L),

    /**
     * Legacy entries sit in their own range above every effect key.
     */
    LEGACY_SKETCH(0xFFFF_FF01L),

    LEGACY_CAMERA(0xFFFF_FF02L)
}
