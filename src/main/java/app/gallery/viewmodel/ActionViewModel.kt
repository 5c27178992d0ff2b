package app.gallery.viewmodel

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.fenvaro.photos.gallery.data.bean.MediaItem

class ActionViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Holds the Pair from provideActionViewList as ActionListTask assigns it.
     */
    val mediaLiveData = MutableLiveData<Pair<Int, List<MediaItem>>>()

    /** Loads the item of [uri] and the list it is shown in; see ActionListTask. */
    suspend fun loadActionList(uri: Uri, mimeType: String?) = ActionListTask(this, uri, mimeType).load()
}
