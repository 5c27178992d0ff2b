package gallery.repository

import android.content.Context
import app.gallery.data.ChangeListener
import app.gallery.data.DataSourceSync
import home.events.MemoryUpdatedEvent
import org.greenrobot.eventbus.EventBus

class GalleryRepository2(context: Context) {
    /**
     * Built from the context's own resolver and media data source, so only a context is needed.
     */
    val dataSource = DataSourceSync(
        context, context.contentResolver, context.mediaDataSource,
        GalleryChangeListener()
    )


    class GalleryChangeListener : ChangeListener {
        // Every data change posts a new MemoryUpdatedEvent on the default EventBus for subscribers
        // to refresh.
        override fun onDataChanged() {
            EventBus.getDefault().post(MemoryUpdatedEvent())
        }

    }


    companion object {
        /**
         * Set lazily by getRepositorySuspend under a lock on this class.
         */
        var instance: GalleryRepository2? = null
    }
}
