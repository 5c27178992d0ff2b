/*
 * Holds the four edges of a Rect, copied at construction so later changes to that Rect are not
 * seen, and compares by all four edges.
 */
package app.window.util

import android.graphics.Rect

class Bounds(
    bounds: Rect
) {

    val left = bounds.left

    val top = bounds.top

    val right = bounds.right

    val bottom = bounds.bottom

    override fun toString(): String {
        return "${Bounds::class.java.simpleName} { [$left,$top,$right,$bottom] }"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Bounds
        if (left != other.left) return false
        if (top != other.top) return false
        if (right != other.right) return false
        return bottom == other.bottom
    }

    /**
     * Follows the field order of equals; e.g. edges 0,0,10,20 give ((0*31+0)*31+10)*31+20 = 330.
     */
    override fun hashCode(): Int {
        var result = left
        result = 31 * result + top
        result = 31 * result + right
        result = 31 * result + bottom
        return result
    }
}
