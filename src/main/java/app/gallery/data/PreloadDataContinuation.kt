package app.gallery.data

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Continuation that holds preloadData's state across suspensions and re-enters it on resume.
 */
@Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
class PreloadDataContinuation(
    private val owner: DataSourceSync,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {

    // Spill slots used by preloadData across suspension points.
    @JvmField
    var `L$0`: Any? = null

    @JvmField
    var `L$1`: Any? = null

    @JvmField
    var result: Any? = null

    /**
     * Selects the point where preloadData continues.
     */
    @JvmField
    var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Marks the continuation as resumed before re-entering preloadData.
        label = label or Int.MIN_VALUE
        return owner.preloadData(this)
    }
}
