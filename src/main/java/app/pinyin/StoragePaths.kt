/*
 * Public external storage folder paths, read once when the object first loads, which MediaSaver
 * matches as exact strings. downloads, documents and screenshots start null, and camera is a var.
 * isScopedStorage is true from API level R.
 */
package app.pinyin

import android.os.Build
import android.os.Environment

object StoragePaths {
    val image = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString()
    val dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString()
    val video = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).toString()
    val downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString()
    val documentsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).toString()
    var downloads: String? = null
    var documents: String? = null
    var camera = "$dcim/Camera"
    var screenshots: String? = null
    val isScopedStorage: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
}
