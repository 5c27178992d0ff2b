package app.gallery.viewmodel

import android.content.ContentValues
import android.content.pm.ProviderInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import app.pinyin.StoragePaths
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import gallery.repository.GalleryInitializer
import gallery.repository.GalleryRepository
import gallery.repository.GalleryRepository2
import kotlinx.coroutines.runBlocking
import mediastore.standin.MediaStandIn
import org.junit.After
import sort.SortManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowEnvironment
import viewmodel.LibViewModel
import viewmodel.refreshCameraAlbum
import java.time.Duration
import java.util.concurrent.Executors

/**
 * The album screen's list (mode 8) as LibViewModel publishes it, and pinning an album through
 * MarkAlbumTopJob, on the media-store stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GalleryViewModelTest {
    private val context = RuntimeEnvironment.getApplication()
    private val resolver = context.contentResolver

    @Before
    fun provider() {
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        StoragePaths.camera = "${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)}/Camera"
        Robolectric.buildContentProvider(MediaStandIn::class.java).create(ProviderInfo().apply { authority = MediaStandIn.AUTHORITY })
    }

    @After
    fun reset() {
        worker.shutdown()
        GalleryRepository2.instance?.database?.close()
        GalleryRepository2.instance = null
        GalleryRepository.instance = null
    }

    private val day = 24 * 3600 * 1000L
    private val base = 1_698_840_000_000L

    private fun addImage(name: String, folder: String, taken: Long): Uri {
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.RELATIVE_PATH, folder)
            put(MediaStore.Images.Media.DATE_TAKEN, taken)
        })!!
        resolver.openOutputStream(uri)!!.use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return uri
    }

    private val worker = Executors.newSingleThreadExecutor()
    private fun <T> offMain(block: () -> T): T = worker.submit(block).get()

    private fun <T> await(what: String, get: () -> T, done: (T) -> Boolean): T {
        val deadline = System.currentTimeMillis() + 20000
        var last = offMain(get)
        while (!done(last)) {
            if (System.currentTimeMillis() > deadline) throw AssertionError("$what: last was $last")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(20)
            last = offMain(get)
        }
        return last
    }

    /** Starts the data as on a storage grant and waits until the repository holds the images. */
    private fun startData(images: Int) {
        GalleryInitializer.getInstance().init(context)
        val repository = await("repository", { GalleryRepository2.instance }) { it != null }!!
        await("loaded", { repository.isDataLoading() to repository.dataSource.imageList.size }) { it == (false to images) }
        await("stored", { repository.dao.getImageList().size }) { it == images }
        await("dates", { repository.dataSource.imageList.map { it.title } }) { titles -> titles.all { it != null } }
    }

    private fun LibViewModel.albums(): List<AlbumItem> {
        runBlocking { refreshCameraAlbum(SortManager()) }
        return albumsLiveData.value!!.albums
    }

    private fun userAlbums(list: List<AlbumItem>) = list.filter { it.type == 0 }.map { it.albumName }

    @Test
    fun albumScreenListIsPublishedWithTheHeaderIndex() {
        addImage("cam.jpg", "DCIM/Camera/", base + 3 * day)
        addImage("trip.jpg", "Pictures/Trips/", base + 2 * day)
        startData(2)
        val vm = LibViewModel(context)
        runBlocking { vm.refreshCameraAlbum(SortManager()) }
        val state = vm.albumsLiveData.value!!
        // all, camera, favourites, recycle bin, the albums header, then the albums (no videos entry without videos)
        assertEquals(listOf(1, 0, 3, 4, 7, 0), state.albums.map { it.type })
        assertEquals(listOf("Camera", "Trips"), userAlbums(state.albums))
        // the "albums" header row (type 7) is the cover index
        assertEquals(4, state.coverIndex)
    }

    @Test
    fun markAlbumTopPutsThePinnedAlbumFirst() {
        addImage("a.jpg", "Pictures/A/", base + 3 * day)
        addImage("b.jpg", "Pictures/B/", base + 2 * day)
        startData(2)
        val vm = LibViewModel(context)
        val before = vm.albums()
        assertEquals(listOf("A", "B"), userAlbums(before))
        runBlocking { MarkAlbumTopJob(vm, before.single { it.albumName == "B" }).execute() }
        val after = vm.albums()
        assertEquals(listOf("B", "A"), userAlbums(after))
        assertTrue(after.single { it.albumName == "B" }.isTop)
    }
}
