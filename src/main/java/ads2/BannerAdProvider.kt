/*
 * Adds nothing to BaseBannerProvider, so all banner behaviour is inherited unchanged.
 */
package ads2

import banner.BaseBannerProvider

class BannerAdProvider : BaseBannerProvider()
