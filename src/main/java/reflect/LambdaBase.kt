/*
 * A serializable lambda base that stores its arity; toString delegates to
 * Reflection.renderLambdaToString.
 */
package reflect

import java.io.Serializable

abstract class LambdaBase<R>(
    override val arity: Int
) : FunctionWithArity<R>, Serializable {
    override fun toString(): String = Reflection.renderLambdaToString(this)
}
