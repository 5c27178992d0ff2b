package handler

/**
 * The handler of interstitial ads; adds nothing to AdHandler.
 */
class InterstitialHandler : AdHandler()
