/*
 * A close marker serving both the send and receive sides. Its completion hooks do nothing,
 * tryResumeSend returns u0_2.b, it is its own resume token and offer result, and getSendException
 * builds a ChannelStateException.
 */
package channel

import app.threadcontext.Symbol

import com.google.android.play.core.assetpacks.u0_2

import coroutines.ElementParser

class ClosedSend<E> : CloseToken(), SendOperation<E> {
    override fun toString(): String = "Closed@" + ElementParser.hexAddress(this) + "[" + null as Any? + "]"
    override fun tryResumeSend(idempotent: Any?): Symbol? = u0_2.b
    override val resumeToken: Any get() = this
    override fun completeResumeSend(value: E) {}
    override fun resumeReceiveClosed() {}
    override val offerResult: Any get() = this
    override fun completeResumeReceive() {}
    fun getSendException(): Throwable = ChannelStateException("Channel was closed")
}
