/*
 * Three-part version number with an optional pre-release label, parsed from strings like 1.2.3-rc1
 * by Parser. Ordering, equality and hashing use only major, minor and patch, so versions differing
 * only in their label compare equal.
 */
package app.window.util

import java.math.BigInteger
import java.util.regex.Pattern

class Version(
    val major: Int,
    val minor: Int,
    val patch: Int,
    val preRelease: String
) : Comparable<Version> {

    companion object {

        val parser = Parser()

        val ZERO = Version(0, 0, 0, "")

        val DEFAULT_VERSION = Version(0, 1, 0, "")

        val BASE_VERSION = Version(1, 0, 0, "")
    }

    /**
     * Example: 1.2.3 packs to 2^64 + 2·2^32 + 3, so major outweighs minor and minor outweighs
     * patch in compareTo.
     */
    private val lazyPacked by lazy {
        // No version component can be larger than 32 bits.
        // The major, minor and patch components each occupy 32 bits,
        // packed in that order, with the first component at the most
        // significant bits.
        BigInteger.valueOf(major.toLong())
            .shiftLeft(32)
            .or(BigInteger.valueOf(minor.toLong()))
            .shiftLeft(32)
            .or(BigInteger.valueOf(patch.toLong()))
    }

    override fun compareTo(other: Version): Int {
        return lazyPacked.compareTo(other.lazyPacked)
    }

    override fun equals(other: Any?): Boolean {
        if (other !is Version) {
            return false
        }
        return major == other.major &&
                minor == other.minor &&
                patch == other.patch
    }

    override fun hashCode(): Int {
        var hash = 17
        hash = 31 * hash + major
        hash = 31 * hash + minor
        hash = 31 * hash + patch
        return hash
    }

    override fun toString(): String {
        val suffix = if (preRelease.isNotBlank()) "-$preRelease" else ""
        return "$major.$minor.$patch$suffix"
    }

    class Parser internal constructor() {

        /**
         * Returns null for null, blank or non-matching input; the whole string must match, and all
         * three numeric parts are required, so 1.2 fails while 1.2.3-beta.1 gives the label
         * beta.1. A part too large for Int makes toInt throw NumberFormatException.
         */
        fun parse(input: String?): Version? {
            if (input.isNullOrBlank()) return null
            val matcher = Pattern.compile(
                "(\\d+)(?:\\.(\\d+))(?:\\.(\\d+))(?:-(.+))?"
            ).matcher(input)
            if (!matcher.matches()) return null
            val major = matcher.group(1)?.toInt() ?: return null
            val minor = matcher.group(2)?.toInt() ?: return null
            val patch = matcher.group(3)?.toInt() ?: return null
            val preRelease = matcher.group(4) ?: ""
            return Version(major, minor, patch, preRelease)
        }
    }
}
