/*
 * Treats doubles whose magnitude is below 1e-7 as zero; isZero is a static alias for the same
 * test.
 */
package app.video

/**
 * 数值参数处理工具类
 */
object NumberUtils {
    private const val NEAR_ZERO = 1e-7f

    fun isNearZero(value: Double): Boolean {
        return kotlin.math.abs(value) < NEAR_ZERO
    }

    @JvmStatic
    fun isZero(value: Double): Boolean = isNearZero(value)
}
