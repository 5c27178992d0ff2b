/*
 * Turns content change notifications into one delayed message on a main-thread handler whose
 * callback holds this observer.
 */
package app.gallery.data

import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper

class MediaChangeObserver(
    val dataSourceContract: DataSyncListener,
    contentHandler: Handler?
) : ContentObserver(contentHandler) {

    /**
     * Uses the main looper, so the delayed message is handled on the main thread whatever
     * contentHandler is.
     */
    val handler = Handler(Looper.getMainLooper(), ChangeMessageCallback(this))

    override fun onChange(selfChange: Boolean, uri: Uri?) {
        super.onChange(selfChange, uri)
        // Coalesces bursts of changes into a single delayed message.
        handler.removeMessages(134)
        handler.sendEmptyMessageDelayed(134, 1000L)
    }

    companion object {
        @JvmField
        var selfChange: Boolean = false
    }
}
