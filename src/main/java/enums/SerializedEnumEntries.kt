package enums

import java.io.Serializable
import kotlin.enums.enumEntries

/**
 * The serialized form stores only the enum class. Entries are rebuilt on deserialization.
 */
internal class SerializedEnumEntries<E : Enum<E>>(entries: Array<E>) : Serializable {

    // The field name is part of the serialized form.
    @Suppress("UNCHECKED_CAST")
    private val c = entries.javaClass.componentType as Class<E>

    /**
     * Replaces deserialized [SerializedEnumEntries] with the original enum entries.
     */
    private fun readResolve(): Any = enumEntries(c.enumConstants)

    companion object {
        // Changing this value breaks reading previously serialized streams.
        private const val serialVersionUID: Long = 0
    }
}
