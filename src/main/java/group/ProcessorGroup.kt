package group

import android.util.SparseArray
import processor.Processor
import resource.Releasable

/**
 * The processors of one module, by id. Releasing the group releases each of them.
 */
abstract class ProcessorGroup : Releasable {
    @JvmField
    val items: SparseArray<Processor> = SparseArray()

    override fun release() {
        for (i in 0 until items.size()) {
            items.valueAt(i).release()
        }
    }
}
