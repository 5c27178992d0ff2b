package reflect

/**
 * Gives access to the JVM class behind this reference.
 */
interface ReflectClass : yh.d_2 {
    val javaClass: Class<*>
}
