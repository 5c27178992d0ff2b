package com.fenvaro.photos.gallery.data.db

import androidx.room.RoomDatabase
import app.data.media.MediaDataSource

/**
 * The gallery database "cgallery-db", version 6. Room finds its schema in AppMediaDatabase_Impl.
 */
abstract class AppMediaDatabase : RoomDatabase() {

    /**
     * Each concrete subclass must supply the media data source.
     */
    abstract fun getMediaDao(): MediaDataSource

}
