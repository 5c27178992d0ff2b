package adtype

import resource.Releasable

/**
 * The item type of an ad among listed items; it holds nothing to release.
 */
class AdsItem : Releasable {
    override fun release() {}
}
