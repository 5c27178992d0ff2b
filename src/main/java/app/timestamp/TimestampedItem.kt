/*
 * Base for items whose timestamp field is read once from getTimestamp at construction.
 */
package app.timestamp

abstract class TimestampedItem {
    abstract fun getTimestamp(): Long

    @JvmField
    val timestamp = getTimestamp()
}
