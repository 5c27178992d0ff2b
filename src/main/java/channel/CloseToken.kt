package channel

import app.threadcontext.LinkedNode

/**
 * Base for closed-channel markers stored as linked list nodes, such as ClosedSend.
 */
abstract class CloseToken : LinkedNode() {
    abstract fun resumeReceiveClosed()
    abstract val offerResult: Any
    abstract fun completeResumeReceive()
}
