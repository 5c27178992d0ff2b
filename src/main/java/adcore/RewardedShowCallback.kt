package adcore

import promotion.PromotionConfig

/**
 * The show callback of a rewarded controller: shown and closed, as for any full-screen ad.
 */
interface RewardedShowCallback : PromotionConfig
