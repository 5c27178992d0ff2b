/*
 * Base type for dispatchers that both dispatch coroutine blocks and schedule delayed resumes.
 */
package mainthread

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Delay

@OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)
internal abstract class MainThreadDispatcher : CoroutineDispatcher(), Delay
