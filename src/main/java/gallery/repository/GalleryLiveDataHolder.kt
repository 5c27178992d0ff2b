package gallery.repository

import androidx.lifecycle.d0_2

import com.fenvaro.photos.gallery.data.bean.MediaItem

object GalleryLiveDataHolder {

    @JvmField
    val countLiveData = d0_2<Int>()

    @JvmField
    val favoriteDataLiveData = d0_2<List<MediaItem>>()

    @JvmField
    val privateDataLiveData = d0_2<List<MediaItem>>()

    @JvmField
    val mediaTypeLiveData = d0_2<Int>()

    @JvmField
    val recycleBinDataLiveData = d0_2<List<MediaItem>>()

}
