/*
 * Success state of a check chain: where() returns this while conditions hold, hands off to
 * ValidatingLazy on the first false one, and compute() returns the value.
 */
package app.window.util

import spec.SpecificationComputer
import spec.SpecificationComputer.VerificationMode

internal class ValidResult<T : Any>(
    private val value: T,
    private val verificationMode: VerificationMode,
    private val logger: Logger
) : SpecificationComputer<T>() {

    private val tag = "n"

    override fun where(
        message: String?,
        condition: (value: T) -> Boolean
    ): SpecificationComputer<T> =
        if (condition(value)) {
            this
        } else {
            ValidatingLazy(value, tag, message, logger, verificationMode)
        }

    override fun compute(): T = value
}
