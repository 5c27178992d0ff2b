package loader

/**
 * The loader that the application registers; adds nothing to AdLoader.
 */
class DefaultLoader : AdLoader()
