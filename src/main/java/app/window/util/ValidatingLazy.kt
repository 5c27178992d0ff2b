/*
 * Failure state of a check chain, carrying the value and the message of the first condition that
 * failed.
 */
package app.window.util

import spec.SpecificationComputer
import spec.SpecificationComputer.VerificationMode

internal class ValidatingLazy<T : Any>(
    private val value: T,
    private val tag: String,
    private val message: String?,
    private val logger: Logger,
    private val verificationMode: VerificationMode
) : SpecificationComputer<T>() {

    /**
     * Built once at construction, in every mode, including LOG and QUIET; e.g. a 10-frame trace
     * keeps its last 8 frames, and a trace of fewer than 2 frames becomes empty.
     */
    private val exception =
        VersionFormatException(createMessage(value, message)).apply {
            // Drop the two innermost frames.
            stackTrace = stackTrace
                .takeLast((stackTrace.size - 2).coerceAtLeast(0))
                .toTypedArray()
        }

    override fun compute(): T {
        return when (verificationMode) {
            VerificationMode.STRICT -> throw exception
            VerificationMode.LOG -> {
                logger.log(tag, createMessage(value, message))
                null as T
            }
            VerificationMode.QUIET -> null as T
        }
    }

    /**
     * Returns this without evaluating the condition, so the first failure's message is the one
     * kept.
     */
    override fun where(
        message: String?,
        condition: (T) -> Boolean
    ) = this
}
