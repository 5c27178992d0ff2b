/*
 * An IllegalStateException subtype, built by ClosedSend.getSendException.
 */
package channel

class ChannelStateException(message: String) : IllegalStateException(message)
