/*
 * Backs the simple detail screen. Each method launches in viewModelScope, gets the repository on
 * the IO dispatcher, then loads, deletes, trashes or renames media through it. Every method except
 * markMediaTrashed returns early while the repository reports data loading. Only the
 * album-children load publishes to LiveData. Rename reports back through the supplied listener,
 * and the other operations return nothing.
 */
package simple.viewmodel

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.gallery.listener.MediaSelectListener
import com.fenvaro.photos.gallery.data.bean.MediaItem
import gallery.repository.getRepositorySuspend
import gallery.repository.provideCameraAlbumChildListSuspend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SimpleDetailViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Receives the pair produced by provideCameraAlbumChildListSuspend for the requested uri and
     * album path.
     */
    val albumChildrenLiveData = MutableLiveData<Pair<Int, List<MediaItem>>>()

    fun getAlbumChildrenListByPath(uri: Uri, albumPath: String?) {
        viewModelScope.launch {
            val getRepository = withContext(Dispatchers.IO) {
                getApplication<Application>().getRepositorySuspend()
            }
            if (getRepository.isDataLoading()) return@launch
            val result =
                withContext(Dispatchers.IO) {
                    getRepository.provideCameraAlbumChildListSuspend(
                        uri,
                        albumPath
                    )
                }
            // This assignment runs on the main thread once the IO block returns, so setting value
            // directly is valid.
            albumChildrenLiveData.value = result
        }
    }

    fun deleteMediaForever(list: List<MediaItem>) {
        viewModelScope.launch {
            val getRepository = withContext(Dispatchers.IO) {
                getApplication<Application>().getRepositorySuspend()
            }
            if (getRepository.isDataLoading()) return@launch
            // The second argument is passed as null, and this call runs on the launching
            // dispatcher rather than IO.
            getRepository.deleteMediaForever(list, null)
        }
    }

    fun markMediaTrashed(list: List<MediaItem>) {
        viewModelScope.launch {
            val getRepository = withContext(Dispatchers.IO) {
                getApplication<Application>().getRepositorySuspend()
            }
            // Unlike the other methods, this one has no isDataLoading check, so trashing proceeds
            // even during a load.
            getRepository.markMediaTrashed(list)
        }
    }

    fun renameItem(item: MediaItem, newName: String, newPath: String, itemChangeListener: MediaSelectListener) {
        viewModelScope.launch {
            val getRepository = withContext(Dispatchers.IO) {
                getApplication<Application>().getRepositorySuspend()
            }
            if (getRepository.isDataLoading()) return@launch
            val item =
                getRepository.renameItem(item, newName, newPath)
            // When renameItem returns null, the listener is never called.
            if (item != null) {
                itemChangeListener.onItemSelected(item)
            }
        }
    }
}
