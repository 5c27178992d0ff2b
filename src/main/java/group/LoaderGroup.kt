package group

import android.util.SparseArray
import loader.AdLoader
import resource.Releasable

/**
 * The loaders of one module, by id. Releasing the group releases each of them.
 */
abstract class LoaderGroup : Releasable {
    @JvmField
    val items: SparseArray<AdLoader> = SparseArray()

    override fun release() {
        for (i in 0 until items.size()) {
            items.valueAt(i).release()
        }
    }
}
