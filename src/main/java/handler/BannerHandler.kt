package handler

/**
 * The handler of banner ads; adds nothing to AdHandler.
 */
class BannerHandler : AdHandler()
