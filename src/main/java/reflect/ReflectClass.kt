/*
 * A Kotlin declaration container that also exposes its backing Java Class.
 */
package reflect

interface ReflectClass : kotlin.reflect.KDeclarationContainer {
    val javaClass: Class<*>
}
