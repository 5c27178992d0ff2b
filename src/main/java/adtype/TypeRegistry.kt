package adtype

import android.util.SparseArray
import resource.Releasable

/**
 * Item types by id; releasing the registry releases each type.
 */
class TypeRegistry : Releasable {
    @JvmField
    val itemTypes: SparseArray<Releasable> = SparseArray()

    override fun release() {
        for (i in 0 until itemTypes.size()) {
            itemTypes.valueAt(i).release()
        }
    }
}
