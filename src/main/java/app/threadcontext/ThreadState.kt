/*
 * Parallel arrays of capacity nCopyables, where slot i pairs an element in contexts with its value
 * in values. size counts the filled slots.
 */
package app.threadcontext

import kotlinx.coroutines.ThreadContextElement
import kotlin.coroutines.CoroutineContext

/**
 * 描述：保存线程上下文元素被替换前的值，用于之后恢复
 */
public class ThreadState(
    public val context: CoroutineContext,
    nCopyables: Int
) {

    public var size = 0
    public val values = arrayOfNulls<Any>(nCopyables)
    public val contexts = arrayOfNulls<ThreadContextElement<Any?>>(nCopyables)
}
