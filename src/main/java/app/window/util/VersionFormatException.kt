/*
 * Exception ValidatingLazy creates for a failed check and throws in STRICT mode.
 */
package app.window.util

internal class VersionFormatException(
    message: String
) : Exception(message)
