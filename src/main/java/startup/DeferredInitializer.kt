package startup

/**
 * Setup that the application leaves until the home screen first resumes.
 */
interface DeferredInitializer {
    fun initialize()
}
