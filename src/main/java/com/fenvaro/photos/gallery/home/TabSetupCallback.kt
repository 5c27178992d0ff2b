package com.fenvaro.photos.gallery.home

/**
 * Set by a home activity on its pager fragment, which calls it from onViewCreated, once its
 * viewPager exists, to attach the tabs to the pager.
 */
fun interface TabSetupCallback {
    fun setupTabs()
}
