/*
 * Unregisters itself from supportSizeFlow on its first delivered Size and ignores the value.
 */
package app.camera

import android.util.Size
import androidx.lifecycle.Observer
import app.camera.Features as SizeHolder

class SizeObserver : Observer<Size> {
    override fun onChanged(t: Size) {
        SizeHolder.supportSizeFlow.removeObserver(this)
    }

}
