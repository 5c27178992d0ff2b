/*
 * Generic data holder for a value of type T and an optional fromFragment string.
 */
package home.events

data class ActivityReenterEvent<T>(
    val data: T,
    val fromFragment: String?,
)
