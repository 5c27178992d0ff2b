package handler

/**
 * The handler of splash ads; adds nothing to AdHandler.
 */
class SplashHandler : AdHandler()
