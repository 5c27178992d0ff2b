package group

import ads3.AdController
import android.util.SparseArray
import resource.Releasable

/**
 * The ad controllers of one module, by provider id. Releasing the group clears each controller.
 */
abstract class AdProviderGroup : Releasable {
    @JvmField
    val items: SparseArray<AdController> = SparseArray()

    override fun release() {
        for (i in 0 until items.size()) {
            items.valueAt(i).clear()
        }
    }
}
