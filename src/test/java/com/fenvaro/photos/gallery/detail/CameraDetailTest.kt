package com.fenvaro.photos.gallery.detail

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
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.detail.DetailActivity
import app.detail.DetailBaseFragment
import app.pinyin.StoragePaths
import app.pool.ModuleRegistry
import app.security.SecurePreferences
import app.util.ThemeManager
import com.fenvaro.photos.gallery.common.lib.ui.view.CameraSimpleDetailFragment
import com.fenvaro.photos.gallery.home.LibCameraHomeActivity
import com.fenvaro.photos.gallery.simple.ui.detail.camera.CameraSimpleDetailActivity
import com.fenvaro.photos.lib.gallery.R
import gallery.repository.GalleryInitializer
import gallery.repository.GalleryLiveDataHolder
import gallery.repository.GalleryRepository
import gallery.repository.GalleryRepository2
import mediastore.standin.MediaStandIn
import net.fenvaro.android.xmlparser.application.AbstractApplication
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.time.Duration
import java.util.concurrent.Executors

/**
 * The camera's own detail screen (LibCameraDetailActivity with CameraDetailFragment), opened as the
 * camera's thumbnail opens it: the item's URI as the data, the camera folder as key-album-path and
 * key-full-screen; and CameraSimpleDetailActivity, opened the same way.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = CameraDetailTest.App::class)
class CameraDetailTest {
    /** The screens' gift items ask the promotion SDK's application, as under CApplication. */
    class App : AbstractApplication() {
        override fun onAfterInit() {}

        override fun createModules(): List<ModuleRegistry> = emptyList()
    }

    private val context = RuntimeEnvironment.getApplication()
    private val resolver = context.contentResolver
    private val worker = Executors.newSingleThreadExecutor()
    private lateinit var storage: File
    private var controller: ActivityController<out DetailActivity>? = null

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
        listOf("DCIM", "Pictures").forEach { File(storage, it).deleteRecursively() }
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

    /** Two camera photos, a.jpg and b.jpg (newest first), and trip.jpg of another album. */
    private fun startData(): List<Uri> {
        val base = 1_698_840_000_000L
        val uris = listOf(
            addImage("a.jpg", "DCIM/Camera/", base + 3000),
            addImage("b.jpg", "DCIM/Camera/", base + 2000),
            addImage("trip.jpg", "Pictures/Trips/", base + 1000)
        )
        GalleryInitializer.getInstance().init(context)
        val repository = await("repository", { GalleryRepository2.instance }) { it != null }!!
        await("loaded", { repository.isDataLoading() to repository.dataSource.imageList.size }) { it == (false to 3) }
        await("stored", { repository.dao.getImageList().size }) { it == 3 }
        return uris
    }

    /** The intent of the camera's thumbnail (CameraDetailOpener). */
    private fun cameraIntent(screen: Class<out Activity>, uri: Uri) = Intent(context, screen)
        .setData(uri)
        .putExtra("key-album-path", File(storage, "DCIM/Camera").path)
        .putExtra("key-full-screen", true)

    private fun <A : DetailActivity> open(screen: Class<A>, uri: Uri, items: Int): DetailBaseFragment {
        val opened = Robolectric.buildActivity(screen, cameraIntent(screen, uri)).setup()
        controller = opened
        val fragment = opened.get().detailFragment
        awaitMain("shown", { fragment.isAdded && fragment.items.size == items && fragment.getCurrentPage() != null }) { it }
        return fragment
    }

    @Test
    fun theCameraDetailShowsTheGivenPhotoAmongItsAlbumsOthers() {
        val uris = startData()
        val fragment = open(LibCameraDetailActivity::class.java, uris[1], 2)

        assertTrue(fragment is CameraDetailFragment)
        assertEquals("b.jpg", fragment.getCurrentItem2()!!.fileName)
        assertEquals("b.jpg", fragment.getCurrentPage()!!.mediaItem.fileName)
        // Only the camera album's photos are there to swipe to.
        assertEquals(listOf("a.jpg", "b.jpg"), fragment.items.map { it.fileName })
    }

    @Test
    fun theMainActionOpensTheGalleryHomeInPlaceOfTheDetail() {
        val uris = startData()
        val fragment = open(LibCameraDetailActivity::class.java, uris[0], 2)
        val activity = fragment.requireActivity()

        val toolbar = fragment.requireView().findViewById<Toolbar>(R.id.gallery_detail_toolbar)
        assertTrue(toolbar.menu.performIdentifierAction(R.id.cgallery_detail_action_main, 0))

        val home = shadowOf(activity).nextStartedActivity
        assertEquals(LibCameraHomeActivity::class.java.name, home.component!!.className)
        // The camera's full-screen flag goes on to the home.
        assertTrue(home.getBooleanExtra("key-full-screen", false))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aDeletedPhotoLeavesTheCameraDetailOnTheAlbumsOther() {
        val uris = startData()
        val fragment = open(LibCameraDetailActivity::class.java, uris[1], 2)
        val activity = fragment.requireActivity()

        // The system's trash request (the stand-in trashes at once); the gallery's data drops the
        // file while the user answers, then the screen marks the item trashed and reloads its album
        // for the URI it shows, which the store no longer lists.
        fragment.requireView().findViewById<View>(R.id.bottom_control_delete).performClick()
        val repository = GalleryRepository2.instance!!
        await("store change read", { repository.dataSource.imageList.size }) { it == 2 }
        val request = shadowOf(activity).lastIntentSenderRequest
        shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, null)

        awaitMain("deleted", { fragment.items.map { it.fileName } }) { it == listOf("a.jpg") }
        assertEquals("a.jpg", fragment.getCurrentItem2()!!.fileName)
        assertTrue(!activity.isFinishing)
    }

    @Test
    fun theSimpleCameraDetailShowsTheGivenPhotoWithItsName() {
        val uris = startData()
        val fragment = open(CameraSimpleDetailActivity::class.java, uris[0], 2)

        assertTrue(fragment is CameraSimpleDetailFragment)
        assertEquals("a.jpg", fragment.getCurrentItem2()!!.fileName)
        assertEquals("a.jpg", fragment.requireView().findViewById<TextView>(R.id.tv_title).text.toString())
    }
}
