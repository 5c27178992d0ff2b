package com.fenvaro.lib.photos.editor

import android.app.Activity
import android.content.ComponentName
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ProviderInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import app.edit.ImageSaver
import com.bumptech.glide.Glide
import com.fenvaro.photos.imageprocs.ProcessingService
import editor.ui.CategoryMainFragment
import mediastore.standin.MediaStandIn
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** The editor as the program opens it, for the editor's tests. */
object EditorTestHost {
    private val context get() = RuntimeEnvironment.getApplication()

    /** A photo as the media picker hands it: a media store entry, its left half color, its right half right. */
    fun photo(color: Int = Color.rgb(200, 40, 40), right: Int = color, width: Int = 400, height: Int = 300): Uri {
        // one media store a test: a collage's photos stand in it together
        if (context.contentResolver.acquireContentProviderClient(MediaStandIn.AUTHORITY)?.also { it.close() } == null) {
            Robolectric.buildContentProvider(MediaStandIn::class.java).create(ProviderInfo().apply { authority = MediaStandIn.AUTHORITY })
        }
        val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            ContentValues().apply { put("_display_name", "photo.png"); put("relative_path", "DCIM/Source") })!!
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(color)
        for (x in width / 2 until width) for (y in 0 until height) bitmap.setPixel(x, y, right)
        context.contentResolver.openOutputStream(uri)!!.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return uri
    }

    /** As the home's editor tile opens it: the launcher's intent, started. */
    fun open(photo: Uri = photo()): PhotoEditorActivity = open(arrayListOf(photo), "single", true)

    /** As the picker hands the launcher its photos in a mode ("single", "collage", "free", "poster", "splicing"). */
    fun open(photos: ArrayList<Uri>, type: String, newMultiple: Boolean): PhotoEditorActivity {
        // Android binds the editor's service; Robolectric hands the binder it is given
        val service = Robolectric.buildService(ProcessingService::class.java).create().get()
        shadowOf(context).setComponentNameAndServiceForBindService(
            ComponentName(context, ProcessingService::class.java),
            service.onBind(Intent(context, ProcessingService::class.java))
        )
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        PhotoEditorLauncher.open(host, photos, type, 121, newMultiple)
        val intent = shadowOf(host).nextStartedActivity
        val activity = Robolectric.buildActivity(PhotoEditorActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /** The service's worker and the editor's loader threads answer on the main looper. */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(condition())
    }

    /** Taps the tool bar's item of the tool. */
    fun tapTool(activity: PhotoEditorActivity, tool: Int) {
        val bar = activity.categoryFragment
        val position = (bar.categoryRecycler.adapter as CategoryMainFragment.CategoryAdapter).items.indexOfFirst { it.id == tool }
        ShadowSystemClock.advanceBy(Duration.ofHours(1)) // the bar takes one tap in 200 ms
        bar.categoryRecycler.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idle()
        bar.categoryRecycler.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Glide keeps its engine in a static, a save sizes the shared output preset, and the last tap
     * is a static on a fake clock that starts again with each test: each test's @After calls this.
     */
    fun tearDown() {
        Glide.tearDown()
        testsupport.GalleryFixture.quitWorkerThreads()
        ImageSaver.PhotoSize.P1920.setPhotoSize(1920, 1920)
        app.shape2.DensityUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0)
    }
}
