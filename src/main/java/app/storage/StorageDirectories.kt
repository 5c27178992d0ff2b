/*
 * Holds a MediaDataSource and the string paths of the public Pictures, DCIM and Downloads
 * directories. It also holds a CleanItem and several lists and a multimap, all empty at
 * construction.
 */
package app.storage

import android.content.ContentResolver
import android.os.Environment

import java.io.File

import org.apache.commons.collections4.multimap.ArrayListValuedHashMap

import app.data.media.MediaDataSource
import app.gallery.model.CleanItem

class StorageDirectories(
    val fileStore: MediaDataSource,
    resolver: ContentResolver
) {
    private val storageItems = ArrayList<Any>()

    // Paths of the public pictures, camera and download directories
    private val picturesPath =
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString()
    /**
     * Each path is read once, when the object is built, and kept as a string.
     */
    private val cameraPath =
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString()
    private val downloadsPath =
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString()

    /**
     * The platform path separator, which is "/" on Android.
     */
    private val separator = File.separator
    var folderStore = CleanItem()
    private val codeFileStore = ArrayList<Any>()
    private var filters = ArrayList<Any>()
    private var allImages = ArrayList<Any>()
    private var dirLibs = ArrayList<Any>()
    /**
     * A list-valued multimap: one key can hold several values, and duplicates are kept.
     */
    private val locLibs = ArrayListValuedHashMap<String, Any>()
}
