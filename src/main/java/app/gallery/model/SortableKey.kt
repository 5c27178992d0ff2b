/*
 * A key ordered only by sortKey in ascending order; label and extra are carried along and never
 * affect comparison.
 */
package app.gallery.model

class SortableKey(
    var sortKey: Long,
    var label: String? = null,
    var extra: Long = 0
) : Comparable<SortableKey> {

    /**
     * For example, keys 3 and 7 give -1, and equal sortKeys give 0 whatever their labels.
     */
    override fun compareTo(other: SortableKey): Int {
        return if (sortKey < other.sortKey) {
            -1
        } else if (sortKey == other.sortKey) {
            0
        } else {
            1
        }
    }

}
