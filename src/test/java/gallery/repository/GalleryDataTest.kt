package gallery.repository

import android.content.ContentValues
import android.content.pm.ProviderInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import app.gallery.data.ChangeListener
import com.fenvaro.photos.gallery.data.bean.MediaItem
import home.events.MemoryUpdatedEvent
import kotlinx.coroutines.runBlocking
import mediastore.standin.MediaStandIn
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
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
import org.robolectric.annotation.GraphicsMode
import java.time.Duration
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GalleryDataTest {
    private val context = RuntimeEnvironment.getApplication()
    private val resolver = context.contentResolver
    /**
     * Guarded by synchronized on the list itself: by default EventBus calls the subscriber on the
     * posting thread, which need not be the test thread, and the test's clear and size reads take
     * the same lock.
     */
    private val events = ArrayList<MemoryUpdatedEvent>()

    @Subscribe
    fun onMemoryUpdated(event: MemoryUpdatedEvent) {
        synchronized(events) { events.add(event) }
    }

    @Before
    fun provider() {
        Robolectric.buildContentProvider(MediaStandIn::class.java).create(ProviderInfo().apply { authority = MediaStandIn.AUTHORITY })
        // Registering needs at least one @Subscribe method, which onMemoryUpdated provides, and it
        // happens before the test body, so no post from the first load is missed.
        EventBus.getDefault().register(this)
    }

    @After
    fun reset() {
        // Unregistering comes first, so a post during the rest of teardown no longer reaches this
        // instance.
        EventBus.getDefault().unregister(this)
        worker.shutdown()
        GalleryRepository2.instance?.database?.close()
        GalleryRepository2.instance = null
        GalleryRepository.instance = null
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

    private fun addVideo(name: String, taken: Long): Uri =
        resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.RELATIVE_PATH, "Movies/")
            put(MediaStore.Video.Media.DATE_TAKEN, taken)
        })!!

    // Room refuses the main thread, as in the app
    private val worker = Executors.newSingleThreadExecutor()
    private fun <T> offMain(block: () -> T): T = worker.submit(block).get()

    /** Runs the main looper and waits until [done] holds, as the app's threads work on. */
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

    /** As PermissionHelper does on a storage grant. */
    private fun repository(): GalleryRepository2 {
        GalleryInitializer.getInstance().init(context)
        // Unlike the album tests' helper, this waits only for the instance; each test awaits the
        // conditions it needs.
        return await("repository", { GalleryRepository2.instance }) { it != null }!!
    }

    @Test
    fun aSyncReadsTheMediaStoreIntoTheDatabase() {
        addImage("a.jpg", "DCIM/Camera/", 1_600_000_000_000)
        addImage("b.jpg", "Pictures/Trips/", 1_700_000_000_000)
        addVideo("c.mp4", 1_650_000_000_000)
        val repository = repository()
        val dao = repository.dao
        await("rows", { dao.getImageList().size to dao.getAllVideos().size }) { it == 2 to 1 }
        // Rows can exist before their sizes are filled, so this is a second wait until every row
        // has the 40x30 size of the bitmap addImage wrote.
        val images = await("sizes", { dao.getImageList() }) { rows -> rows.all { it.width == 40 && it.height == 30 } }
        // Sorted, so the check does not depend on the order getImageList returns.
        assertEquals(listOf("a.jpg", "b.jpg"), images.mapNotNull { it.fileName }.sorted())
        val b = images.first { it.fileName == "b.jpg" }
        assertEquals("2023", b.path)
        assertEquals(1_700_000_000_000, b.timestamp)
        // path2, not path, is where the folder and file name appear.
        assertTrue(b.path2!!.endsWith("Pictures/Trips/b.jpg"))
        assertEquals(listOf("c.mp4"), offMain { dao.getAllVideos() }.map { it.fileName })
        // Checked after the awaits, so loading must be finished once rows and sizes are in.
        assertTrue(!repository.isDataLoading())
    }

    @Test
    fun aChangeInTheMediaStoreReachesTheDatabaseAndTheScreens() {
        addImage("a.jpg", "DCIM/Camera/", 1_600_000_000_000)
        val dao = repository().dao
        // The first sync must be stored before events are cleared, or its events could satisfy the
        // later event await.
        await("first sync", { dao.getImageList().size }) { it == 1 }
        synchronized(events) { events.clear() }
        addImage("new.jpg", "DCIM/Camera/", 1_700_000_000_000)
        await("change", { dao.getImageList().mapNotNull { it.fileName }.sorted() }) { it == listOf("a.jpg", "new.jpg") }
        // This comes after the database await, so any event after the clear is enough.
        await("event", { synchronized(events) { events.size } }) { it > 0 }
    }

    @Test
    fun aReloadPutsInItsListsOnlyOnceEachItemHasTheDateKeysThatTheTimelineGroupsBy() {
        addImage("a.jpg", "DCIM/Camera/", 1_600_000_000_000)
        addImage("b.jpg", "DCIM/Camera/", 1_700_000_000_000)
        val source = repository().dataSource
        val first = await("first load", { source.imageList }) { list -> list.size == 2 && list.all { it.title != null } }
        // A change in the media store reloads it all (ChangeMessageCallback); a screen may read the lists meanwhile.
        source.onReloadAll()
        val deadline = System.currentTimeMillis() + 20000
        // This spins without sleeping or idling the looper, so the reload must finish on other
        // threads; it ends when imageList is a different object (=== compares identity), and
        // assertTrue fails once 20 seconds have passed.
        while (source.imageList === first) {
            assertTrue("no reload", System.currentTimeMillis() < deadline)
        }
        val reloaded = source.imageList
        // The swapped-in list must already be complete: two items, each with its title, path and
        // mimeType set.
        assertEquals(listOf(2, true), listOf(reloaded.size, reloaded.all { it.title != null && it.path != null && it.mimeType != null }))
    }
}
