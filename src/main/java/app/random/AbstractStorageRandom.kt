package app.random

import java.util.Random

/**
 * Kotlin [kotlin.random.Random] that hands every call to the [Random] returned by [getRandom].
 */
abstract class AbstractStorageRandom() : kotlin.random.Random() {

    /**
     * Called on every generated value, so each call uses whatever instance it returns then.
     */
    abstract fun getRandom(): Random

    // Keeps the upper bitCount bits of a random int, or 0 when bitCount is 0
    final override fun nextBits(bitCount: Int) = getRandom().nextInt().ushr(32 - bitCount)
        .and((-bitCount).shr(31))

    final override fun nextBoolean(): Boolean = getRandom().nextBoolean()

    final override fun nextBytes(array: ByteArray): ByteArray {
        // Fills the caller's array in place; the same array is returned.
        getRandom().nextBytes(array)
        return array
    }

    final override fun nextDouble(): Double = getRandom().nextDouble()

    final override fun nextFloat(): Float = getRandom().nextFloat()

    final override fun nextInt(): Int = getRandom().nextInt()

    final override fun nextInt(until: Int): Int = getRandom().nextInt(until)

    final override fun nextLong(): Long = getRandom().nextLong()

}
