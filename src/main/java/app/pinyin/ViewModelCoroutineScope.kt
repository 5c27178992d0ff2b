package app.pinyin

import android.util.Log

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class ViewModelCoroutineScope : CoroutineScope {
    /**
     * A getter, so every access builds a new context with a new SupervisorJob and exception
     * handler. The handler logs the message, and the exception goes no further.
     */
    override val coroutineContext: CoroutineContext get() = SupervisorJob() + Dispatchers.Default +
        CoroutineExceptionHandler { _, exception -> Log.e("ViewModelCoroutineScope", "error  =" + exception.message) }
}
