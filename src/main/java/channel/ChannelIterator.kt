/*
 * Iterator contract whose hasNext may suspend before answering.
 */
package channel

interface ChannelIterator<out E> {
    suspend fun hasNext(): Boolean
    
    operator fun next(): E
}
