/*
 * Creates Handlers that post asynchronous messages: on API 28 and later through the public
 * createAsync factory, below that through the hidden constructor whose boolean third argument is
 * the async flag. If that constructor is missing, it falls back to an ordinary synchronous
 * Handler.
 */
package mainthread

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

internal object HandlerFactory {

    fun createHandler(looper: Looper): Handler {
        if (Build.VERSION.SDK_INT >= 28) {
            return (Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
                .invoke(null, looper) as Handler)
        }

        val constructor = try {
            Handler::class.java.getDeclaredConstructor(
                Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType
            )
        } catch (e: NoSuchMethodException) {
            @Suppress("DEPRECATION")
            return Handler(looper)
        }

        return constructor.newInstance(looper, null, true)
    }

    /**
     * Built once when the object initializes; any exception from creating the main-looper handler
     * or wrapping it is caught and leaves this null.
     */
    private val mainDispatcher = runCatching {
        HandlerContext(createHandler(Looper.getMainLooper()))
    }.getOrNull() as MainThreadDispatcher?

    @Volatile
    private var choreographer: Choreographer? = null
}
