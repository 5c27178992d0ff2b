package picker

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.action.ActionLauncher
import app.service.ServiceHandle
import app.service.ServiceProvider
import com.fenvaro.photos.gallery.simple.ui.select.CGallerySelectActivity

/**
 * Opens the media picker (CGallerySelectActivity) for a result: RESULT_OK with the picked media
 * under "key-select-uris", "key-select-paths" and "key-select-mime-types". Media types: 1 all,
 * 2 images, 4 videos. As the shop's and the editor's [ActionLauncher] it picks one image.
 */
class PickerLauncher : ActionLauncher {

    /** One image, its result going to [fragment] when given, else to [activity]. */
    override fun launch(activity: Activity, fragment: Fragment?, requestCode: Int) {
        val intent = pickerIntent(activity, 2, 1, 1, null, false)
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode)
        } else {
            activity.startActivityForResult(intent, requestCode)
        }
    }

    /** The host's services for the shop and the editor: this launcher. */
    companion object : ServiceProvider {
        private val launcher = PickerLauncher()

        override fun getHandle(): ServiceHandle = launcher

        /**
         * Lets the user pick [minCount] to [maxCount] images (the home's editor tile 1 to 1, its
         * collage tile 2 to 9); [bundle] goes to the picker as its select bundle, [dark] picks its
         * theme. [flags] are the callers' launch options, which the picker reads none of.
         */
        @Suppress("UNUSED_PARAMETER")
        fun launch(activity: Activity, requestCode: Int, minCount: Int, maxCount: Int, bundle: Bundle?, dark: Boolean, flags: Int) {
            activity.startActivityForResult(pickerIntent(activity, 2, minCount, maxCount, bundle, dark), requestCode)
        }

        /** Lets the user pick between [minCount] and [maxCount] images. */
        @JvmStatic
        fun launch(activity: Activity, requestCode: Int, minCount: Int, maxCount: Int) {
            activity.startActivityForResult(pickerIntent(activity, 2, minCount, maxCount, null, false), requestCode)
        }

        /** As [launch], the result going to [fragment]. */
        @JvmStatic
        fun startPicker(fragment: Fragment, requestCode: Int, minCount: Int, maxCount: Int) {
            fragment.startActivityForResult(pickerIntent(fragment.requireActivity(), 2, minCount, maxCount, null, false), requestCode)
        }

        private fun pickerIntent(activity: Activity, mediaType: Int, minCount: Int, maxCount: Int, bundle: Bundle?, dark: Boolean): Intent {
            val intent = Intent(activity, CGallerySelectActivity::class.java)
            intent.putExtra("args-media-type", mediaType)
            intent.putExtra("args-min-select-count", minCount)
            intent.putExtra("args-max-select-count", maxCount)
            intent.putExtra("args-finish-activity", true)
            intent.putExtra("args-dark-theme", dark)
            if (bundle != null) {
                intent.putExtra("args-select-bundle", bundle)
            }
            return intent
        }
    }
}
