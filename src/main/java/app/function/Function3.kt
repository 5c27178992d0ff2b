package app.function

/**
 * A function that accepts 3 value then returns a result.
 *
 * @param <P1> The type of first argument.
 * @param <P2> The type of second argument.
 * @param <P3> The type of third argument.
 * @param <R> The result type returned.
 */
interface Function3<P1, P2, P3, R> : Function<R> {
    /**
     * Invoke the function.
     *
     * @param p1 The first argument.
     * @param p2 The second argument.
     * @param p3 The third argument.
     * @return The result of the invocation.
     */
    operator fun invoke(p1: P1, p2: P2, p3: P3): R
}
