package reflect

/**
 * A function type that also reports how many parameters it takes.
 */
interface FunctionWithArity<R> : gh.a_2<R> {
    val arity: Int
}
