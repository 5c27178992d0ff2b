/*
 * A RuntimeException that carries a message and a non-null cause.
 */
package app.threadcontext

class ThreadContextException(message: String, cause: Throwable) : RuntimeException(message, cause)
