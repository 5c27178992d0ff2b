package app.gallery.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.fenvaro.photos.gallery.data.bean.MediaItem

class ActionViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Holds the Pair from provideActionViewList as ActionListTask assigns it.
     */
    val mediaLiveData = MutableLiveData<Pair<Int, List<MediaItem>>>()
}
