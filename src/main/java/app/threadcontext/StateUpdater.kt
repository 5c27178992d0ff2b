/*
 * A fold step that, for each ThreadContextElement in a context, applies the element to
 * state.context and records the value it returns in the next free slot. Non-matching elements
 * leave the state as it is.
 */
package app.threadcontext

import kotlinx.coroutines.ThreadContextElement
import kotlin.coroutines.CoroutineContext

object StateUpdater :
    Function2<ThreadState, CoroutineContext.Element, ThreadState> {

    override fun invoke(state: ThreadState, element: CoroutineContext.Element): ThreadState {
        if (element is ThreadContextElement<*>) {
            @Suppress("UNCHECKED_CAST")
            val tce = element as ThreadContextElement<Any?>
            // This returned value is what restoreThreadContext later hands back to the same
            // element.
            val oldValue = tce.updateThreadContext(state.context)
            state.values[state.size] = oldValue
            state.contexts[state.size] = tce
            // The arrays hold as many slots as the capacity given to ThreadState. A further
            // element would index past their end.
            state.size += 1

        }
        return state
    }
}
