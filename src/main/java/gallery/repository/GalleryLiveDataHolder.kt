/*
 * Shares LiveData holders across the app for a count, the favorite, private and recycle-bin lists,
 * and the media type. @JvmField makes each one a plain static field for Java callers.
 */
package gallery.repository

import androidx.lifecycle.MutableLiveData

import com.fenvaro.photos.gallery.data.bean.MediaItem

object GalleryLiveDataHolder {

    @JvmField
    val countLiveData = MutableLiveData<Int>()

    @JvmField
    val favoriteDataLiveData = MutableLiveData<List<MediaItem>>()

    @JvmField
    val privateDataLiveData = MutableLiveData<List<MediaItem>>()

    @JvmField
    val mediaTypeLiveData = MutableLiveData<Int>()

    @JvmField
    val recycleBinDataLiveData = MutableLiveData<List<MediaItem>>()

}
