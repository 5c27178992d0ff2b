package app.gallery.proxy

import share.ShareLauncher

/**
 * The gallery's hold on its host app: the host's callback, through which the gallery's screens open
 * the camera and hand media to the editor. The host registers it while its main screen lives
 * (ShareLauncher.init/release); without it those screens do neither.
 */
class CGalleryCallbackProxy(val cGalleryCallback: ShareLauncher) {
    companion object {
        private var registered: CGalleryCallbackProxy? = null

        /** The proxy the host registered, or null. */
        @JvmStatic
        fun getGenerated(): CGalleryCallbackProxy? = registered

        @JvmStatic
        fun setGenerated(proxy: CGalleryCallbackProxy?) {
            registered = proxy
        }
    }
}
