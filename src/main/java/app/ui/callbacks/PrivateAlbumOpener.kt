package app.ui.callbacks

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.gallery.ui2.PrivateFragment
import app.ui.gallery.addFragmentWithDefaults
import app.ui.host.PageController
import com.fenvaro.photos.gallery.common.lib.R

/**
 * The PIN page's caller for the private album card: once the PIN is given, opens PrivateFragment
 * in the host's child_fragment_container. The opening is posted, as the PIN page leaves the back
 * stack right after show() (SubmitClickListener) and must not take the album with it.
 */
internal class PrivateAlbumOpener(private val host: AppCompatActivity) : PageController {
    override fun getFragment(): Fragment? = null

    override fun isVisible(): Boolean = false

    override fun show() {
        host.window.decorView.post {
            host.addFragmentWithDefaults(PrivateFragment(), R.id.child_fragment_container, PrivateFragment::class.java.simpleName)
        }
    }

    override fun hide() {}
}
