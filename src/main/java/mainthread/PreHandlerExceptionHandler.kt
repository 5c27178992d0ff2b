/*
 * A coroutine exception handler that, only on API 26 and 27, also passes the exception to the
 * pre-handler returned by the static Thread.getUncaughtExceptionPreHandler, with the current
 * thread. The first call finds that method by reflection and caches the result in _preHandler. On
 * every other API level it does nothing.
 */
package mainthread

import android.os.Build

import kotlinx.coroutines.CoroutineExceptionHandler

import java.lang.reflect.Method
import java.lang.reflect.Modifier

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

internal class PreHandlerExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    // Holds `this` until the reflective lookup has run, then the found method or null
    @Volatile
    private var _preHandler: Any? = this

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // VERSION_CODES.O is 26 and P is 28, so only 26 and 27 get past this check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return
        }
        // Reads the volatile field once so the identity check and the cast see the same value.
        val preHandler = _preHandler
        (if (preHandler !== this) preHandler as Method? else kotlin.runCatching {
            Thread::class.java.getDeclaredMethod("getUncaughtExceptionPreHandler")
                .takeIf {
                    // invoke(null) works only on a static method, so any other match is dropped.
                    Modifier.isPublic(it.modifiers) && Modifier.isStatic(it.modifiers)
                }
        }.getOrNull().also {
            // A null result is cached too, so a failed lookup is not retried.
            _preHandler = it
        })?.invoke(null)?.run {
            (this as? Thread.UncaughtExceptionHandler)?.uncaughtException(Thread.currentThread(), exception)
        }
    }
}
