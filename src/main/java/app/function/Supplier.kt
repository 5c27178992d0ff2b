package app.function

/**
 * A supplier of results.
 *
 * @param <R> The result type returned.
 */
interface Supplier<R> : Function<R> {
    /**
     * Invoke the function.
     *
     * @return The result of the invocation.
     */
    operator fun invoke(): R
}
