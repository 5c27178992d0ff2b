/*
 * Abstract conversion of an input into a launch intent and of a result code plus intent into an
 * output, with an optional immediate answer.
 */
package app.contract

import android.content.Context
import android.content.Intent

abstract class ActivityResultContract<in I, O> {

    abstract fun createIntent(
        context: Context,
        input: I
    ): Intent

    abstract fun parseResult(resultCode: Int, intent: Intent?): O

    /**
     * The default never gives an immediate answer, so the intent path is always used.
     */
    open fun getSynchronousResult(
        context: Context,
        input: I
    ): SynchronousResult<O>? = null

    class SynchronousResult<T>(val value: T)
}
