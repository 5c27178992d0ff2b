/*
 * Base model for media entries: it holds path, name, title, mime type, size, duration and a
 * timestamp. Ordering uses a java.sql.Date that is built from timestamp on first read and then
 * cached. isSameContent compares only the text fields. equals checks the numeric fields and then
 * Object equality, so it holds only for the same instance, which matches the inherited identity
 * hashCode.
 */
package app.gallery.model

import android.text.TextUtils
import java.sql.Date

abstract class FileItem : Comparable<FileItem> {
    var timestamp: Long = 0
    var size: Long = 0
    var duration: Long = 0
    open var path: String? = null
    var name: String? = null
    var title: String? = null
    var mimeType: String? = null
    private var cachedDate: Date? = null
    override fun equals(other: Any?): Boolean {
        return if (other !is FileItem) false else timestamp == other.timestamp && size == other.size && duration == other.duration && super.equals(
            other
        )
    }

    /**
     * TextUtils.equals treats two nulls as equal, and timestamp, size and duration are ignored.
     */
    fun isSameContent(other: FileItem): Boolean {
        return TextUtils.equals(other.title, title) && TextUtils.equals(
            other.name,
            name
        ) && TextUtils.equals(other.mimeType, mimeType) && TextUtils.equals(other.path, path)
    }

    /**
     * The first read creates the Date from timestamp as epoch milliseconds and caches it, so later
     * changes to timestamp do not change the returned value.
     */
    val date: Date?
        get() = if (cachedDate != null) cachedDate else Date(timestamp).also { cachedDate = it }

    /**
     * For example, 0 gives path, 1 gives mimeType, and 5 or -1 gives title.
     */
    fun pickText(which: Int): String? {
        return when (which) {
            0 -> path
            1 -> mimeType
            else -> title
        }
    }

    override fun hashCode(): Int {
        return super.hashCode()
    }

    /**
     * Compares the cached dates, so timestamps 1000 and 2000 order the first item before the
     * second.
     */
    override operator fun compareTo(other: FileItem): Int {
        val afdsDate = date
        return if (afdsDate != null) afdsDate.compareTo(other.date) else -1
    }
}
