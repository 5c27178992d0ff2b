/*
 * Checks that SimpleDetailViewModel.saveCacheFileToMediaStore copies a PNG from the app's cache
 * folder into the media store under DCIM, and that it calls the listener's endSync exactly once,
 * even when the source file is missing. Before each test, Robolectric's external storage is
 * pointed at the parent of StoragePaths.image, DCIM and Pictures are emptied, and MediaStandIn is
 * registered. After each test, the repository database is closed, both repository singletons are
 * dropped, and the folders are emptied again. Each result is read back two ways: as media store
 * rows through storedFiles, and as files on disk under storage.
 */
package simple.viewmodel

import android.content.pm.ProviderInfo
import android.graphics.Bitmap
import android.os.Environment
import android.provider.MediaStore
import app.gallery.data.SyncLifecycleListener
import app.pinyin.StoragePaths
import com.fenvaro.photos.gallery.data.bean.CacheImageItem
import gallery.repository.GalleryRepository
import gallery.repository.GalleryRepository2
import kotlinx.coroutines.runBlocking
import mediastore.standin.MediaStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

/**
 * "Save a cache file" (SaveCacheFileTask on SimpleDetailViewModel): a cached picture (a cutout's
 * CacheImageItem, kept in the app's own folders) is copied into the media store.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SaveCacheFileTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var storage: File
    /**
     * Counts endSync calls. JUnit builds a new instance for each test method, so every test starts
     * from 0.
     */
    private var ended = 0
    private val listener = object : SyncLifecycleListener {
        override fun beginSync() {}

        override fun endSync() {
            ended++
        }
    }

    @Before
    fun provider() {
        // Sets the public directory to the current external storage folder before
        // StoragePaths.image is read on the next line, so that folders StoragePaths fixes now lie
        // under it.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        // StoragePaths keeps the public folders it first saw, maybe in an earlier test: the media
        // store stand-in keeps its files there too.
        storage = File(StoragePaths.image).parentFile!!.apply { mkdirs() }
        // Both the storage and public directories point at storage, so saved pictures land where
        // the File(storage, "DCIM/...") checks look for them.
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath())
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath())
        // Files an earlier test class left would give this test's names a " (1)".
        listOf("DCIM", "Pictures").forEach { File(storage, it).deleteRecursively() }
        // A new provider is created for each test, under MediaStandIn.AUTHORITY.
        Robolectric.buildContentProvider(MediaStandIn::class.java).create(ProviderInfo().apply { authority = MediaStandIn.AUTHORITY })
    }

    @After
    fun reset() {
        // Closes the database before the singletons are dropped, so the next test builds fresh
        // repositories instead of reusing this one's.
        GalleryRepository2.instance?.database?.close()
        GalleryRepository2.instance = null
        GalleryRepository.instance = null
        listOf("DCIM", "Pictures").forEach { File(storage, it).deleteRecursively() }
    }

    /**
     * Writes a real 40x30 PNG into cacheDir and points path2 at it, so the save has actual bytes
     * to copy.
     */
    private fun cacheItem(name: String): CacheImageItem {
        val file = File(context.cacheDir, name)
        file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return CacheImageItem().apply {
            path2 = file.path
            fileName = name
            mimeType2 = "image/png"
        }
    }

    /** The media store's rows as "relative path + name". */
    private fun storedFiles(): List<String> =
        context.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            arrayOf(MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.DISPLAY_NAME), null, null, null
        )!!.use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor.getString(0).trimEnd('/') + "/" + cursor.getString(1) else null }.toList()
        }

    @Test
    fun saveCacheFileWritesThePictureToDcimGallery() {
        val viewModel = SimpleDetailViewModel(context)

        // runBlocking returns only after the suspending save has finished, so the assertions that
        // follow see its result.
        runBlocking { viewModel.saveCacheFileToMediaStore(cacheItem("cut.png"), null, listener) }

        // With a null save path, the picture is expected in DCIM/Gallery, and it must be the media
        // store's only row.
        assertEquals(listOf("DCIM/Gallery/cut.png"), storedFiles())
        // A non-empty file shows the bytes were copied, not just a row inserted.
        assertTrue(File(storage, "DCIM/Gallery/cut.png").length() > 0)
        assertEquals(1, ended)
    }

    @Test
    fun aSavePathPutsThePictureInDcimUnderThePathsFolderName() {
        val viewModel = SimpleDetailViewModel(context)

        // Only the last segment of "/somewhere/Cutouts" is expected to matter: the picture goes to
        // DCIM/Cutouts, not under /somewhere.
        runBlocking { viewModel.saveCacheFileToMediaStore(cacheItem("cut.png"), "/somewhere/Cutouts", listener) }

        assertEquals(listOf("DCIM/Cutouts/cut.png"), storedFiles())
        assertTrue(File(storage, "DCIM/Cutouts/cut.png").length() > 0)
    }

    @Test
    fun aCacheFileThatIsGoneWritesNothingButStillEndsTheSave() {
        val viewModel = SimpleDetailViewModel(context)
        val item = cacheItem("gone.png")
        // The item is built first and its file deleted afterwards, so path2 names a file that no
        // longer exists.
        File(item.path2!!).delete()

        runBlocking { viewModel.saveCacheFileToMediaStore(item, null, listener) }

        assertEquals(emptyList<String>(), storedFiles())
        assertFalse(File(storage, "DCIM/Gallery/gone.png").exists())
        // The failed save must still end the listener exactly once.
        assertEquals(1, ended)
    }
}
