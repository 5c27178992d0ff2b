package app.search

import androidx.lifecycle.MutableLiveData
import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * Process-wide media list that SearchMediaFragment observes and submits to its grid.
 */
object SelectedMediaHolder {
    var selectedMediaLiveData = MutableLiveData<List<MediaItem>?>()
}
