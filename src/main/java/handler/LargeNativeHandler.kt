package handler

/**
 * The handler of large native ads; adds nothing to AdHandler.
 */
class LargeNativeHandler : AdHandler()
