package function;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * An action taking two values and returning nothing, as a Kotlin function of two arguments.
 */
public interface BiAction<A, B> extends Function2<A, B, Unit> {
}
