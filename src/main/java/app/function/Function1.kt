package app.function

/**
 * A function that accepts one value then returns a result.
 *
 * @param <P1> The type of first argument.
 * @param <R> The result type returned.
 */
interface Function1<P1, R> : Function<R> {
    /**
     * Invoke the function.
     *
     * @param p1 The first argument.
     * @return The result of the invocation.
     */
    operator fun invoke(p1: P1): R
}
