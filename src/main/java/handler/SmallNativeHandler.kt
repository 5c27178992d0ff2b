package handler

/**
 * The handler of small native ads; adds nothing to AdHandler.
 */
class SmallNativeHandler : AdHandler()
