package resource

/**
 * An item that a module holds and lets go of when the module releases all it holds.
 */
interface Releasable {
    fun release()
}
