/*
 * A read-only List over an enum's constant array that also serves as EnumEntries. contains and
 * indexOf use the element's ordinal as an index and check identity at that one slot, so a lookup
 * costs constant time. A miss gives false or -1. On serialization a SerializedEnumEntries is
 * written in its place.
 */
package enums

import java.io.Serializable
import kotlin.collections.AbstractList
import kotlin.enums.EnumEntries

@Suppress("UNCHECKED_CAST")
internal class EnumEntriesList<T : Enum<T>>(private val entries: Array<T>) :
    AbstractList<T>(), EnumEntries<T>, Serializable {

    override fun contains(element: T): Boolean {
        return element.ordinal.let { ordinal -> entries.getOrNull(ordinal) === element }
    }

    override fun indexOf(element: T): Int {
        return element.ordinal.takeIf { ordinal -> entries.getOrNull(ordinal) === element } ?: -1
    }

    /**
     * indexOf checks only the ordinal slot, so the first and last positions are the same.
     */
    override fun lastIndexOf(element: T): Int = indexOf(element)

    override fun get(index: Int): T {
        // Throws IndexOutOfBoundsException outside 0 until size; with three constants, get(3)
        // throws.
        checkElementIndex(index, size)
        return entries[index]
    }

    override val size: Int
        get() = entries.size

    /**
     * Replaces this list with a [SerializedEnumEntries] holding a reference to the enum class when serialized.
     */
    private fun writeReplace(): Any = SerializedEnumEntries(entries)
}
