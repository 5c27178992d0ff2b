package loader

import resource.Releasable

/**
 * Loads a module's ads. The app loads no ad, so a loader holds nothing and has nothing to let go
 * of.
 */
open class AdLoader : Releasable {
    override fun release() {}
}
