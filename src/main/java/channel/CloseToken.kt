/*
 * Base for close markers that are lock-free linked list nodes, with receive-side hooks for
 * subclasses to implement.
 */
package channel

import kotlinx.coroutines.internal.LockFreeLinkedListNode

@OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)
abstract class CloseToken : LockFreeLinkedListNode() {
    abstract fun resumeReceiveClosed()
    abstract val offerResult: Any
    abstract fun completeResumeReceive()
}
