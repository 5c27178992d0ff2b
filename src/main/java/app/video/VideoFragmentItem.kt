/*
 * Holds a segment's path and its duration, which is set after creation.
 */
package app.video

data class VideoFragmentItem(
    val path: String, var fragmentDuration: Long = 0L

)
