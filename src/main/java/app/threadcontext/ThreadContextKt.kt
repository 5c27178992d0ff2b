/*
 * Saves and restores thread-bound values for an f_2 receiver, using a three-way saved state. The
 * NO_THREAD_ELEMENTS sentinel means there is nothing to do. A ThreadState holds several recorded
 * values. Any other value belongs to the single element that FIND_THREAD_ELEMENT locates.
 */
package app.threadcontext

import bi.z1_2
import kh.f_2

public fun f_2.restoreThreadContext(oldState: Any?): Unit = if (oldState === NO_THREAD_ELEMENTS) {

} else {
    when (oldState) {
        is ThreadState -> {
            // Entries are restored in reverse, so the last element updated is undone first.
            for (i in oldState.contexts.size - 1 downTo 0) {
                oldState.contexts[i]!!.S(oldState.values[i])
            }
        }

        else -> {
            @Suppress("UNCHECKED_CAST")
            val tce = fold<z1_2<*>?>(null, FIND_THREAD_ELEMENT) as z1_2<Any?>
            tce.S(oldState)
        }
    }
}

public fun f_2.updateThreadContext(oldState: Any?): Any? {
    // With no prior state, the elements are counted with ElementCounter. Zero elements give 0, one
    // element gives that element itself, two give 2 and three give 3.
    val threadState = oldState ?: fold(0, COUNT_ALL)!!
    if (threadState == 0) return NO_THREAD_ELEMENTS
    return when (threadState) {
        is Int -> {
            // The ThreadState is sized to the count, so StateUpdater fills exactly that many
            // slots.
            fold(ThreadState(this, threadState), UPDATE_STATE)
        }

        else -> {
            @Suppress("UNCHECKED_CAST")
            (threadState as z1_2<Any?>).B(this)
        }
    }
}

/**
 * Compared by identity (===) in restoreThreadContext.
 */
val NO_THREAD_ELEMENTS = Sentinel("NO_THREAD_ELEMENTS")

val COUNT_ALL = ElementCounter
val FIND_THREAD_ELEMENT = ElementFinder
val UPDATE_STATE = StateUpdater
