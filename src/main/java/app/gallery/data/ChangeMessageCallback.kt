package app.gallery.data

import android.os.Handler
import android.os.Message

/**
 * Handles MediaChangeObserver's delayed message 134: a burst of media store changes ends in one
 * full reload of the data source.
 */
class ChangeMessageCallback(private val observer: MediaChangeObserver) : Handler.Callback {
    override fun handleMessage(msg: Message): Boolean {
        if (msg.what != 134) {
            return false
        }
        observer.dataSourceContract.onReloadAll()
        return true
    }
}
