/*
 * Gives ValueSender a channel-specific name and adds no members.
 */
package channel

interface ChannelSender<in E> : ValueSender<E>
