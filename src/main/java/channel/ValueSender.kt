/*
 * Contract for sending one value and getting back a result of any type.
 */
package channel

interface ValueSender<in E> {
    fun send(value: E): Any
}
