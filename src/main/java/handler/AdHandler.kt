package handler

import resource.Releasable

/**
 * Shows one kind of ad. The app shows no ad, so a handler holds nothing and has nothing to let go
 * of.
 */
open class AdHandler : Releasable {
    override fun release() {}
}
