package com.fenvaro.photos.gallery.data.db

import app.data.media.MediaDataSource
import database.DataSourceProvider

abstract class AppMediaDatabase : DataSourceProvider() {

    /**
     * Each concrete subclass must supply the media data source.
     */
    abstract fun getMediaDao(): MediaDataSource

}
