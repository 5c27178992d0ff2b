/*
 * Base for pending send nodes. Every subclass reports s_2.b as its resume token and must handle
 * ClosedSend.
 */
package channel

import androidx.activity.s_2

import app.threadcontext.LinkedNode

abstract class SendElement<in E> : LinkedNode(), SendOperation<E> {
    final override val resumeToken: Any
        get() = s_2.b
    
    abstract fun resumeSendClosed(closed: ClosedSend<*>)
}
