package app.util

/**
 * Times shared by screens that throttle a repeated message.
 */
object Timestamps {
    /** When the last "selection limit" toast was shown, in ms; 0 before the first. */
    @JvmField
    var lastTime: Long = 0L
}
