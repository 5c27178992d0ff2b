package texture

/**
 * The handle holds 0 until something assigns a native value.
 */
open class NativeHandle {
    var handle: Long = 0
}
