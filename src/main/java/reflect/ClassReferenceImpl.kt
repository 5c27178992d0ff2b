package reflect

internal class ClassReferenceImpl(val jClass: Class<*>) : ReflectClass {
    override val javaClass: Class<*>
            get() = jClass

    /** Listing a class's members needs Kotlin reflection, which is not available. */
    override val members: Collection<kotlin.reflect.KCallable<*>>
        get() = throw kotlin.jvm.KotlinReflectionNotSupportedError()

    /**
     * Two references are equal exactly when they wrap the same Java class.
     */
    override fun equals(other: Any?) = other is ClassReferenceImpl && jClass == other.jClass
    override fun hashCode() = jClass.hashCode()

    override fun toString() = jClass.toString() + " (Kotlin reflection is not available)"
}
