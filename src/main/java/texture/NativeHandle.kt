package texture

/**
 * The handle holds 0 until something assigns a native value.
 */
open class NativeHandle {
    var handle: Long = 0

    /** Marks the handle invalid: it holds 0 again, as before a native value was assigned. */
    fun invalidate() {
        handle = 0
    }
}
