/*
 * Holds a nullable path and a flag, and uses identity equality.
 */
package home.events

class PathFlagEvent(
    val path: String?,
    val flag: Boolean,
)
