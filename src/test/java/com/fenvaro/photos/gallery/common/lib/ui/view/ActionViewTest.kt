package com.fenvaro.photos.gallery.common.lib.ui.view

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ProviderInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.dialog2.MediaDetailDialog
import app.pinyin.StoragePaths
import app.pool.ModuleRegistry
import app.security.SecurePreferences
import app.util.ThemeManager
import com.fenvaro.photos.gallery.common.lib.R
import gallery.repository.GalleryInitializer
import gallery.repository.GalleryLiveDataHolder
import gallery.repository.GalleryRepository
import gallery.repository.GalleryRepository2
import mediastore.standin.MediaStandIn
import net.fenvaro.android.xmlparser.application.AbstractApplication
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.io.File
import java.time.Duration
import java.util.concurrent.Executors

/**
 * Another app views a photo or a video of the media store (ACTION_VIEW of its URI and MIME type):
 * ActionViewActivity shows it in CameraSimpleDetailFragment among the gallery's other items.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = ActionViewTest.App::class)
class ActionViewTest {
    /** The screen's gift item asks the promotion SDK's application, as under CApplication. */
    class App : AbstractApplication() {
        override fun onAfterInit() {}

        override fun createModules(): List<ModuleRegistry> = emptyList()
    }

    private val context = RuntimeEnvironment.getApplication()
    private val resolver = context.contentResolver
    private val worker = Executors.newSingleThreadExecutor()
    private lateinit var storage: File
    private var controller: ActivityController<ActionViewActivity>? = null

    @Before
    fun provider() {
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        // StoragePaths keeps the public folders it first saw, maybe in an earlier test: the media
        // store stand-in keeps its files there too.
        storage = File(StoragePaths.image).parentFile!!.apply { mkdirs() }
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath())
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath())
        // Files an earlier test class left would give this test's names a " (1)".
        listOf("DCIM", "Pictures", "Movies").forEach { File(storage, it).deleteRecursively() }
        // Robolectric empties the main looper after each test: an earlier test's main-thread
        // message of the default EventBus may have gone with it, and that bus then delivers no more
        // background events (MemoryUpdatedEvent) to main-thread subscribers. Each test gets a new bus.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        Robolectric.buildContentProvider(MediaStandIn::class.java).create(ProviderInfo().apply { authority = MediaStandIn.AUTHORITY })
        shadowOf(context).grantPermissions(
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.ACCESS_MEDIA_LOCATION
        )
        ThemeManager.instance = null
    }

    @After
    fun reset() {
        controller?.pause()?.stop()?.destroy()
        worker.shutdown()
        GalleryLiveDataHolder.favoriteDataLiveData.value = null
        GalleryLiveDataHolder.countLiveData.value = null
        ThemeManager.instance = null
        SecurePreferences.getInstance(context).defaultPrefs.edit().clear().commit()
        GalleryRepository2.instance?.database?.close()
        GalleryRepository2.instance = null
        GalleryRepository.instance = null
        listOf("DCIM", "Pictures", "Movies").forEach { File(storage, it).deleteRecursively() }
    }

    private fun addImage(name: String, folder: String, taken: Long): Uri {
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.RELATIVE_PATH, folder)
            put(MediaStore.Images.Media.DATE_TAKEN, taken)
        })!!
        resolver.openOutputStream(uri)!!.use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return uri
    }

    private fun <T> await(what: String, get: () -> T, done: (T) -> Boolean): T {
        val deadline = System.currentTimeMillis() + 20000
        var last = worker.submit(get).get()
        while (!done(last)) {
            if (System.currentTimeMillis() > deadline) throw AssertionError("$what: last was $last")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(20)
            last = worker.submit(get).get()
        }
        return last
    }

    /** Three photos of two albums, newest first: a.jpg, b.jpg (DCIM/Camera) and c.jpg (Pictures/Trips). */
    private fun startData(): List<Uri> {
        val base = 1_698_840_000_000L
        val uris = listOf(
            addImage("a.jpg", "DCIM/Camera/", base + 3000),
            addImage("b.jpg", "DCIM/Camera/", base + 2000),
            addImage("c.jpg", "Pictures/Trips/", base + 1000)
        )
        GalleryInitializer.getInstance().init(context)
        val repository = await("repository", { GalleryRepository2.instance }) { it != null }!!
        await("loaded", { repository.isDataLoading() to repository.dataSource.imageList.size }) { it == (false to 3) }
        return uris
    }

    /** The intent another app sends, resolved by the manifest as the system resolves it. */
    private fun viewIntent(uri: Uri, type: String): Intent {
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(uri, type)
        val found = context.packageManager.resolveActivity(intent, 0)!!.activityInfo
        return intent.setClassName(found.packageName, found.name)
    }

    /** Runs the main looper until [done] holds on the main thread. */
    private fun <T> awaitMain(what: String, get: () -> T, done: (T) -> Boolean): T {
        val deadline = System.currentTimeMillis() + 20000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            val last = get()
            if (done(last)) return last
            if (System.currentTimeMillis() > deadline) throw AssertionError("$what: last was $last")
            Thread.sleep(20)
        }
    }

    private fun open(intent: Intent): CameraSimpleDetailFragment {
        controller = Robolectric.buildActivity(ActionViewActivity::class.java, intent).setup()
        val activity = controller!!.get()
        val fragment = activity.detailFragment as CameraSimpleDetailFragment
        awaitMain("shown", { fragment.isAdded && fragment.items.size == 3 }) { it }
        repeat(3) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)) }
        return fragment
    }

    private fun CameraSimpleDetailFragment.title() = requireView().findViewById<TextView>(R.id.tv_title).text.toString()

    @Test
    fun aViewedPhotoOpensWithTheGallerysOtherItemsToSwipeTo() {
        val uris = startData()
        val fragment = open(viewIntent(uris[1], "image/jpeg"))

        assertEquals("b.jpg", fragment.getCurrentItem2()!!.fileName)
        assertEquals("b.jpg", fragment.getCurrentPage()!!.mediaItem.fileName)
        assertEquals("b.jpg", fragment.title())
        assertEquals(listOf("a.jpg", "b.jpg", "c.jpg"), fragment.items.map { it.fileName })

        // A swipe shows the next item and names it in the toolbar.
        fragment.viewPager.currentItem = 2
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals("c.jpg", fragment.getCurrentItem2()!!.fileName)
        assertEquals("c.jpg", fragment.title())
    }

    @Test
    fun theManifestTakesViewsOfImagesAndVideosOnly() {
        val uri = Uri.parse("content://media/external/images/media/1")
        fun viewer(type: String) = context.packageManager.resolveActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, type), 0)?.activityInfo?.name

        assertEquals(ActionViewActivity::class.java.name, viewer("image/png"))
        assertEquals(ActionViewActivity::class.java.name, viewer("video/mp4"))
        assertNull(viewer("text/plain"))
    }

    @Test
    fun aViewWithoutMimeTypeFindsTheItemByItsUri() {
        val uris = startData()
        // The screen's class named, as a viewer chooser passes it on: the intent has no type.
        val fragment = open(Intent(Intent.ACTION_VIEW, uris[2]).setClass(context, ActionViewActivity::class.java))

        assertEquals("c.jpg", fragment.getCurrentItem2()!!.fileName)
    }

    @Test
    fun deleteTakesThePhotoOutAndTheScreenShowsTheOthers() {
        val uris = startData()
        val fragment = open(viewIntent(uris[1], "image/jpeg"))
        val activity = fragment.requireActivity()

        // Under scoped storage the delete goes to the system's delete request (the stand-in deletes
        // at once); the gallery's data drops the file while the user answers, and the answer comes
        // back to the screen, which marks the item trashed.
        fragment.requireView().findViewById<View>(R.id.bottom_control_delete).performClick()
        val repository = GalleryRepository2.instance!!
        await("store change read", { repository.dataSource.imageList.size }) { it == 2 }
        val request = shadowOf(activity).lastIntentSenderRequest
        shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, null)

        val left = awaitMain("deleted", { fragment.items.map { it.fileName } }) { it.size == 2 }
        assertEquals(listOf("a.jpg", "c.jpg"), left)
        assertEquals(false, activity.isFinishing)
        assertEquals(fragment.getCurrentItem2()!!.fileName, fragment.title())
    }

    @Test
    fun moreDetailsShowsTheShownPhotosDetails() {
        val uris = startData()
        val fragment = open(viewIntent(uris[0], "image/jpeg"))

        // The bottom bar's "more" opens the menu; "Details" opens the details dialog.
        fragment.requireView().findViewById<View>(R.id.bottom_control_more).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val windows = Shadow.extract<ShadowWindowManagerImpl>(fragment.requireActivity().windowManager).views
        val menu = windows.mapNotNull { findListView(it) }.last()
        val details = (0 until menu.adapter.count).first { menu.adapter.getItem(it).toString() == "Details" }
        menu.performItemClick(menu, details, details.toLong())
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = fragment.parentFragmentManager.findFragmentByTag(MediaDetailDialog::class.java.simpleName) as DialogFragment
        assertEquals("a.jpg", dialog.requireView().findViewById<TextView>(R.id.name).text.toString())
    }

    private fun findListView(view: View): ListView? {
        if (view is ListView) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) findListView(view.getChildAt(i))?.let { return it }
        }
        return null
    }
}
