package handler

/**
 * The handler of native ads; adds nothing to AdHandler.
 */
class NativeHandler : AdHandler()
