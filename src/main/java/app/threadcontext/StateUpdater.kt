package app.threadcontext

import bi.z1_2
import kh.f_2

object StateUpdater :
    Function2<ThreadState, f_2.a_2, ThreadState> {

    override fun invoke(state: ThreadState, element: f_2.a_2): ThreadState {
        if (element is z1_2<*>) {
            @Suppress("UNCHECKED_CAST")
            val tce = element as z1_2<Any?>
            val oldValue = tce.B(state.context)
            // Slots fill in fold order from 0. Restoring walks them backwards from size - 1.
            state.values[state.size] = oldValue
            state.contexts[state.size] = tce
            state.size += 1

        }
        return state
    }
}
