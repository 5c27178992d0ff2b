package group

import android.util.SparseArray
import handler.AdHandler
import resource.Releasable

/**
 * The ad handlers of one module, by ad kind id. Releasing the group releases each of them.
 */
abstract class HandlerGroup : Releasable {
    @JvmField
    val items: SparseArray<AdHandler> = SparseArray()

    override fun release() {
        for (i in 0 until items.size()) {
            items.valueAt(i).release()
        }
    }
}
