package provider

import app.ads.SmallNativeAdRenderer

/**
 * Adds nothing; the registered native controller renders the small layout.
 */
class NativeAdProvider : SmallNativeAdRenderer()
