package startup

/**
 * The hold on the start's tasks: the application and the splash each take it with init and give
 * it back with release, and the count tells how many hold them.
 */
object StartupTasks {
    private var holders = 0

    @JvmStatic
    fun init() {
        holders++
    }

    /**
     * A release with no hold left does nothing.
     */
    @JvmStatic
    fun release() {
        if (holders > 0) {
            holders--
        }
    }
}
