package handler

/**
 * The handler of app open ads; adds nothing to AdHandler.
 */
class AppOpenHandler : AdHandler()
