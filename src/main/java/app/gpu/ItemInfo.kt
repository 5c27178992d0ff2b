/*
 * Immutable record pairing a timestamped item with its key, title, selected and hidden flags.
 */
package app.gpu

import app.timestamp.TimestampedItem

class ItemInfo(
    val key: Long,
    val title: String,
    val source: TimestampedItem,
    val selected: Boolean,
    val hidden: Boolean
)
