/*
 * A fold step over a coroutine context that returns the first ThreadContextElement it meets, and
 * null if there is none. Once something is found, it is carried through unchanged.
 */
package app.threadcontext

import kotlinx.coroutines.ThreadContextElement
import kotlin.coroutines.CoroutineContext

object ElementFinder : Function2<ThreadContextElement<*>?, CoroutineContext.Element, ThreadContextElement<*>?> {

    override fun invoke(accumulator: ThreadContextElement<*>?, element: CoroutineContext.Element): ThreadContextElement<*>? {
        if (accumulator != null) return accumulator
        if (element is ThreadContextElement<*>) return element
        return null
    }
}
