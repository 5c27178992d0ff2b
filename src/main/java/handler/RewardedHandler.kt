package handler

/**
 * The handler of rewarded ads; adds nothing to AdHandler.
 */
class RewardedHandler : AdHandler()
