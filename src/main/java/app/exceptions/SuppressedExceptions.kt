/*
 * Finds Throwable.addSuppressed once by reflection and calls it through an overridable method to
 * attach one exception to another.
 */
package app.exceptions

import java.lang.reflect.Method

open class SuppressedExceptions {
    object ThrowableMethods {
        /**
         * Matched by name and a single Throwable parameter; when no such method exists this is
         * null and addSuppressed does nothing.
         */
        @JvmField
        val addSuppressedMethod: Method? =
            Throwable::class.java.methods.firstOrNull {
                it.name == "addSuppressed" &&
                        it.parameterTypes.run { size == 1 && get(0) == Throwable::class.java }
            }

        init {
            // The result of this lookup is not used.
            Throwable::class.java.methods.firstOrNull {
                it.name == "getSuppressed"
            }
        }
    }

    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        ThrowableMethods.addSuppressedMethod?.invoke(cause, exception)
    }
}
