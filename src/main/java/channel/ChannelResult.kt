/*
 * Result markers: a shared FAILED instance, and Closed, which equals any Closed with an equal
 * cause. A null cause hashes to 0.
 */
package channel

class ChannelResult<out T> {
    companion object {
        val FAILED = Failed()
    }
    
    open class Failed {
        override fun toString() = "Failed"
    }
    
    class Closed(val cause: Throwable?) : Failed() {
        override fun toString() = "Closed($cause)"
        override fun equals(other: Any?): Boolean = other is Closed && cause == other.cause
        override fun hashCode(): Int = cause.hashCode()
    }
}
