/*
 * Turns gallery items into platform requests: camera capture into a new MediaStore row, video
 * editing, printing, set-as, sharing, and MediaStore write, delete and trash prompts. Each helper
 * takes its Context or Activity from the given Fragment and returns quietly when the fragment is
 * detached. The prompt helpers first set the ads flag to false and then launch an IntentSender, so
 * the answer reaches the fragment under the caller's request code, or 4 for moveToTrash and 7 for
 * trashMediaItems.
 */
package app.ui.gallery

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.ContextThemeWrapper
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.print.PrintHelper
import app.util.ThemeManager
import app.util.WallpaperUtils
import app.gallery.proxy.CGalleryCallbackProxy
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.simple.R
import com.fenvaro.promotion.ads.helper.AdsHelper
import movie.MovieEditorHelper
import app.security.SecurePreferences
import share.ShareLauncher
import app.pinyin.StoragePaths
import java.io.File
import java.lang.ref.WeakReference
import java.util.Collections
import org.apache.commons.io.FilenameUtils

fun Context.isLandscape() = this.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

/**
 * Returns null when the fragment has no context or CGalleryCallbackProxy.getGenerated() is null;
 * otherwise it returns the planned file path paired with the inserted MediaStore Uri.
 */
fun launchCamera(fragment: Fragment): Pair<String, Uri?>? {
    fragment.context ?: return null
    val callbackProxy = CGalleryCallbackProxy.getGenerated() ?: return null
    callbackProxy.cGalleryCallback

    val app = fragment.activity?.application
    if (app != null) {
        val adsHelper = AdsHelper.getInstance(app)
        adsHelper.cameraLaunched = true
    }

    // Directory fallback: DCIM/Camera, then Pictures/Camera, then the external storage root.
    var dir: String
    val dcim: File? = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
    if (dcim != null) {
        dir = dcim.path + File.separator + "Camera"
    } else {
        val pictures: File? = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        if (pictures != null) {
            dir = pictures.path + File.separator + "Camera"
        } else {
            dir = Environment.getExternalStorageDirectory().path
        }
    }

    // Named by the current epoch milliseconds, so two calls in the same millisecond produce the
    // same name.
    val name = "${System.currentTimeMillis()}.jpg"
    val from = File(dir)
    // mkdir creates only the last folder and its result is ignored, so a missing parent leaves the
    // directory absent.
    if (!from.exists()) {
        from.mkdir()
    }
    val file = File(from, name)
    val filePath = file.path
    val cameraActivity = fragment.context!!

    val fileName = FilenameUtils.getName(filePath)

    var intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE) as Intent?
    val contentResolver = cameraActivity.contentResolver
    if (contentResolver != null) {
        val contentValues = ContentValues()
        contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg")
        // DATE_ADDED is stored in seconds and DATE_TAKEN in milliseconds, hence the division by
        // 1000 on the first only.
        contentValues.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000)
        contentValues.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis())
        contentValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName)
        // Under scoped storage the row gets the relative path DCIM/Camera; otherwise the absolute
        // path built above goes into DATA.
        if (StoragePaths.isScopedStorage) {
            contentValues.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, "${Environment.DIRECTORY_DCIM}${File.separator}Camera")
        } else {
            contentValues.put(MediaStore.Images.ImageColumns.DATA, filePath)
        }
        var insertedUri: Uri? = null
        // Insert failures of these three kinds are swallowed and leave insertedUri null, which
        // leads to the Open camera failed toast below.
        try {
            insertedUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
        } catch (e: IllegalArgumentException) {
        } catch (e: SecurityException) {
        } catch (e: UnsupportedOperationException) {
        }
        if (insertedUri != null) {
            intent!!.putExtra(MediaStore.EXTRA_OUTPUT, insertedUri)
        } else {
            intent = null
        }
    } else {
        intent = null
    }
    if (intent == null) {
        Toast.makeText(cameraActivity, "Open camera failed", Toast.LENGTH_SHORT).show()
    } else {
        try {
            // Request code 22 tags the capture result, and the camera writes into the Uri passed
            // as EXTRA_OUTPUT.
            fragment.startActivityForResult(intent, 22, null)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(cameraActivity, "Can't find camera", Toast.LENGTH_SHORT).show()
        }
    }

    // The Uri is read back from the intent extras, so it is still returned after an
    // ActivityNotFoundException and is null only when no intent was built.
    return Pair(filePath, if (intent != null) intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT) else null)
}

/**
 * Videos go to an external editor and images to ShareLauncher; any other MediaItem kind only has
 * its thumbUri computed.
 */
fun editMedia(fragment: Fragment, item: MediaItem) {
    val activity = fragment.activity ?: return
    val callbackProxy = CGalleryCallbackProxy.getGenerated() ?: return
    callbackProxy.cGalleryCallback
    val thumbUri = item.getThumbUri(activity)
    if (item is VideoItem) {
        val path = item.path2
        val packageManager = activity.packageManager
        // The package lookup only checks that the editor is installed; the intent actually started
        // is a separate one with a custom action, the video path and a transcode flag set to true.
        // A launch error or a missing package falls back to MovieEditorHelper.onEditorUnavailable.
        val intent = packageManager.getLaunchIntentForPackage("videoeditor.effect.videomaker")
        if (intent != null) {
            val romVideoIntent = Intent()
            romVideoIntent.action = "com.fenvaro.videoeditor.action.MOVIE_EDIT"
            romVideoIntent.putExtra("videoPath", path)
            romVideoIntent.putExtra("isNeedTransCode", true)
            try {
                activity.startActivity(romVideoIntent)
            } catch (e: Exception) {
                MovieEditorHelper.onEditorUnavailable(activity)
            }
        } else {
            MovieEditorHelper.onEditorUnavailable(activity)
        }
    } else if (item is ImageItem) {
        // Images are passed as a one-item list holding their thumbnail Uri.
        ShareLauncher.launch(activity, Collections.singletonList(thumbUri), "single", 101, false)
    }
}

fun toUriList(mediaList: List<MediaItem>): List<Uri> = mediaList.map { it.contentUri }

fun createPopupContext(context: Context): ContextThemeWrapper {
    // Creates the shared ThemeManager on first use, otherwise points it at the given context.
    val current = ThemeManager.instance
    if (current == null) {
        val themeManager = ThemeManager()
        themeManager.preferences = SecurePreferences.getInstance(context)
        themeManager.themeMode = themeManager.preferences.defaultPrefs.getInt("key_theme", -1)
        themeManager.contextRef = WeakReference(context)
        ThemeManager.instance = themeManager
    } else {
        current.contextRef = WeakReference(context)
    }
    // Both branches above leave ThemeManager.instance set, and the wrapper applies the dark or
    // light popup style according to isDarkTheme.
    val themeManager = ThemeManager.instance!!
    return ContextThemeWrapper(context, if (themeManager.isDarkTheme) R.style.PopupMenuStyle_Dark else R.style.PopupMenuStyle_Light)
}

fun printMedia(activity: Activity, item: MediaItem) {
    val printHelper = PrintHelper(activity)
    // SCALE_MODE_FIT fits the whole image on the page; the print job is named after the file, or
    // after a fallback string when fileName is null.
    printHelper.scaleMode = PrintHelper.SCALE_MODE_FIT
    printHelper.printBitmap(item.fileName ?: activity.getString(R.string.fenvaro_print), item.contentUri)
}

fun Fragment.setAdsFlag(enabled: Boolean) {
    activity?.run { AdsHelper.getInstance(application).adsFlag = enabled }
}

fun setMediaAs(fragment: Fragment, item: MediaItem) {
    // A device whose Build.DISPLAY contains the checked string gets the wallpaper applied from a
    // file path: the copied path, else the recycle path, else path2. Other devices get an
    // ATTACH_DATA chooser with read permission on the item's query Uri.
    if (Build.DISPLAY.contains("Flyme")) {
        WallpaperUtils.applyWallpaper(fragment, item.let {
            when {
                it.isCopied -> it.copiedPath
                it.isRecycled -> it.recyclePath
                else -> it.path2
            }
        })
    } else {
        val intent = Intent(Intent.ACTION_ATTACH_DATA)
        intent.setDataAndType(item.queryUri, item.mimeType2)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        fragment.startActivity(Intent.createChooser(intent, fragment.getString(R.string.fenvaro_set_as)))
    }
}

/**
 * MediaStore.createWriteRequest exists from API 30, and nothing here checks the SDK level, so
 * callers must reach this only on API 30 or later. An empty list or a detached fragment launches
 * nothing, but the ads flag is still set to false first.
 */
fun requestWriteAccess(
    fragment: Fragment,
    mediaList: MutableList<MediaItem>,
    requestCode: Int
) {
    fragment.setAdsFlag(false)
    val uriList = mediaList.map { it.contentUri }
    if (uriList.isNotEmpty()) {
        val context = fragment.activity
        if (context != null) {
            val intentSender = MediaStore.createWriteRequest(context.contentResolver, uriList).intentSender
            fragment.startIntentSenderForResult(intentSender, requestCode, null, 0, 0, 0, null)
        }
    }
}

fun shareMediaItems(fragment: Fragment, list: ArrayList<Uri>) {
    val context = fragment.context ?: return
    // An empty list returns before any intent is built; one Uri uses ACTION_SEND and more use
    // ACTION_SEND_MULTIPLE.
    if (list.size <= 0) return
    val intent = if (list.size > 1) {
        Intent(Intent.ACTION_SEND_MULTIPLE).apply {
            putParcelableArrayListExtra(Intent.EXTRA_STREAM, list)
        }
    } else {
        Intent(Intent.ACTION_SEND).apply {
            putExtra(Intent.EXTRA_STREAM, list[0])
        }
    }
    intent.type = "image/*"
    // Started from the Context rather than the fragment, so no result comes back.
    context.startActivity(Intent.createChooser(intent, context.getString(R.string.fenvaro_whichShare)))
}

/**
 * Same flow as requestWriteAccess but with a delete prompt, including the API 30 requirement.
 */
fun deleteMediaItems(fragment: Fragment, mediaList: MutableList<MediaItem>, requestCode: Int) {
    fragment.setAdsFlag(false)
    val uriList = mediaList.map { it.contentUri }
    if (uriList.isNotEmpty()) {
        val context = fragment.activity
        if (context != null) {
            val intentSender = MediaStore.createDeleteRequest(context.contentResolver, uriList).intentSender
            fragment.startIntentSenderForResult(intentSender, requestCode, null, 0, 0, 0, null)
        }
    }
}

// Requests the items to be taken out of the trash (trash value false).
fun trashMediaItems(fragment: Fragment, mediaList: List<MediaItem>) {
    fragment.setAdsFlag(false)
    val uriList = mediaList.map { it.contentUri }
    if (uriList.isNotEmpty()) {
        val context = fragment.activity
        if (context != null) {
            // Unlike moveToTrash, exceptions from building this request are not caught here.
            val intentSender = MediaStore.createTrashRequest(context.contentResolver, uriList, false).intentSender
            fragment.startIntentSenderForResult(intentSender, 7, null, 0, 0, 0, null)
        }
    }
}

fun moveToTrash(fragment: Fragment, mediaList: List<MediaItem>) {
    fragment.setAdsFlag(false)
    val uriList = mediaList.map { it.contentUri }
    if (uriList.isNotEmpty()) {
        val activity = fragment.activity
        if (activity != null) {
            // Errors are logged and swallowed, so on failure no prompt appears and no result with
            // code 4 arrives.
            try {
                val intentSender = MediaStore.createTrashRequest(activity.contentResolver, uriList, true).intentSender
                fragment.startIntentSenderForResult(intentSender, 4, null, 0, 0, 0, null)
            } catch (e: Exception) {
                Log.e("Fragment", "trashMediaFile: ",  e)
            }
        }
    }
}

fun shareMedia(fragment: Fragment, uri: Uri, mimeType: String) {
    val context = fragment.context ?: return
    val intent = Intent(Intent.ACTION_SEND)
    intent.putExtra(Intent.EXTRA_STREAM, uri)
    intent.type = mimeType
    context.startActivity(Intent.createChooser(intent, context.getString(R.string.fenvaro_whichShare)))
}
