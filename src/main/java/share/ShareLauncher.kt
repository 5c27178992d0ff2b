package share

import android.app.Activity
import android.net.Uri
import app.editor.launcher.EditorLauncher
import app.gallery.proxy.CGalleryCallbackProxy
import app.permission2.PermissionHelper
import com.fenvaro.lib.photos.editor.PhotoEditorLauncher
import promotion.PromotionConfig

/**
 * Opens the photo editor on media handed over by the camera, the picker and the gallery, and is
 * the gallery's callback while the main screen registers it.
 */
object ShareLauncher {
    /** Registers this launcher as the gallery's callback. */
    @JvmStatic
    fun init() {
        CGalleryCallbackProxy.setGenerated(CGalleryCallbackProxy(this))
    }

    /** Takes the registration back. */
    @JvmStatic
    fun release() {
        CGalleryCallbackProxy.setGenerated(null)
    }

    /**
     * Opens the editor of [editorType] ("single", "poster", ...) on [uris] in the chosen editor
     * style, its result coming back under [requestCode]; with [showAd] an interstitial goes first.
     */
    @JvmStatic
    fun launch(activity: Activity?, uris: List<Uri?>, editorType: String, requestCode: Int, showAd: Boolean) {
        activity ?: return
        val editor = EditorLauncher(activity, uris, requestCode, editorType, PhotoEditorLauncher.defaultStyle)
        PermissionHelper.showAdOrRun(activity, object : PromotionConfig {
            override fun onComplete() = editor.launch()
        }, showAd)
    }
}
