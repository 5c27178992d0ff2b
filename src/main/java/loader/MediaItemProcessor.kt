package loader

import com.fenvaro.photos.gallery.data.bean.MediaItem

internal abstract class MediaItemProcessor<T : MediaItem> {
    // Busy-waits in process() until this flag is cleared elsewhere.
    @Volatile
    var ready = true
    var force: Boolean = false

    fun process(data: List<T>) {
        while (ready) {
        }
        fillItems(data)
        ready = true
        // Force lasts for one call, so the next batch only fills fields that are still null.
        force = false
    }

    abstract fun fillItems(data: List<T>)
}
