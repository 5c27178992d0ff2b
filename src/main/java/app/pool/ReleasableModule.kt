/*
 * Base module that keeps its Releasable items in an int-keyed SparseArray and releases every
 * stored item in releaseAll, which subclasses cannot override.
 */
package app.pool

import android.util.SparseArray
import resource.Releasable

abstract class ReleasableModule : ModuleRegistry {
    val items: SparseArray<Releasable> = SparseArray<Releasable>()

    final override fun releaseAll() {
        for (i in 0 until items.size()) {
            items.valueAt(i).release()
        }
    }
}
