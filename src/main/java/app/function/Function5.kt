package app.function

/**
 * A function that accepts 5 value then returns a result.
 *
 * @param <P1> The type of first argument.
 * @param <P2> The type of second argument.
 * @param <P3> The type of third argument.
 * @param <P4> The type of fourth argument.
 * @param <P5> The type of fifth argument.
 * @param <R> The result type returned.
 */
interface Function5<P1, P2, P3, P4, P5, R> : Function<R>
