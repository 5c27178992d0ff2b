/*
 * A Kotlin Function that also exposes how many parameters it takes.
 */
package reflect

interface FunctionWithArity<R> : Function<R> {
    val arity: Int
}
