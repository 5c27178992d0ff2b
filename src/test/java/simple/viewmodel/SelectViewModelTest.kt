/*
 * Checks the rows SelectViewModel.getSelectAlbumChildrenList builds for the album picker. Four
 * images, one of them named as a GIF, are inserted into MediaStandIn, and the gallery data is
 * started through GalleryInitializer. The test waits until the repository exists, holds all four
 * rows in its dao and has stopped loading, and only then asks the view model for the list. It then
 * waits for albumChildrenResult and compares displayList, which drops the GIF and adds a camera
 * cell and ad rows, against mediaItems, which keeps every item. Every repository and LiveData read
 * goes through the single-thread worker, never the test thread.
 */
package simple.viewmodel

import android.content.ContentValues
import android.content.pm.ProviderInfo
import android.graphics.Bitmap
import android.os.Looper
import android.provider.MediaStore
import app.gallery.model.AudioItem
import app.gallery.model.CountedItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import gallery.repository.GalleryInitializer
import gallery.repository.GalleryRepository
import gallery.repository.GalleryRepository2
import mediastore.standin.MediaStandIn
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

/** The album picker's photo grid: the album's media as the grid lists them. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SelectViewModelTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Runs reads off the test thread, since Room rejects main-thread queries. It is shut down in
     * reset.
     */
    private val worker = Executors.newSingleThreadExecutor()

    @Before
    fun provider() {
        Robolectric.buildContentProvider(MediaStandIn::class.java).create(ProviderInfo().apply { authority = MediaStandIn.AUTHORITY })
    }

    @After
    fun reset() {
        worker.shutdown()
        GalleryRepository2.instance?.database?.close()
        GalleryRepository2.instance = null
        GalleryRepository.instance = null
    }

    /**
     * Each image's bytes are a PNG, whatever extension its name has.
     */
    private fun addImage(name: String, taken: Long) {
        val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Camera/")
            put(MediaStore.Images.Media.DATE_TAKEN, taken)
        })!!
        context.contentResolver.openOutputStream(uri)!!.use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * Polls get on worker until done accepts the value. Between tries it advances the paused main
     * looper by 200 ms and sleeps 20 ms of real time. After 20 s of real time it fails with the
     * last value read, for example "rows: last was 3".
     */
    private fun <T> await(what: String, get: () -> T, done: (T) -> Boolean): T {
        val deadline = System.currentTimeMillis() + 20000
        var last = worker.submit(get).get()
        while (!done(last)) {
            if (System.currentTimeMillis() > deadline) throw AssertionError("$what: last was $last")
            // Posted main-thread work, such as LiveData updates from the loaders, runs only while
            // the looper is idled here.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(20)
            last = worker.submit(get).get()
        }
        return last
    }

    @Test
    fun albumChildrenListTheCameraCellThenTheMediaWithoutGifsAndAnAdRowAfterEachStep() {
        // Taken times are 100,000 ms apart, so a.jpg is the oldest and d.jpg the newest.
        addImage("a.jpg", 1_600_000_000_000)
        addImage("b.jpg", 1_600_000_100_000)
        addImage("c.gif", 1_600_000_200_000)
        addImage("d.jpg", 1_600_000_300_000)
        GalleryInitializer.getInstance().init(context)
        val repository = await("repository", { GalleryRepository2.instance }) { it != null }!!
        // The dao must hold all four rows, the GIF included, before the view model is asked.
        await("rows", { repository.dao.getImageList().size }) { it == 4 }
        await("loaded", { repository.isDataLoading() }) { !it }

        val viewModel = SelectViewModel(context)
        viewModel.getSelectAlbumChildrenList(null, 1, 1, 2, true, emptyList(), true)
        // albumChildrenResult is set asynchronously, so it is polled until it is non-null.
        val result = await("result", { viewModel.albumChildrenResult.value }) { it != null }!!

        // Camera cell + a.jpg fill the first row, then an ad; b.jpg + d.jpg the second, then an ad.
        val shown = result.displayList.map { (it as? MediaItem)?.fileName ?: it::class.java.simpleName }
        // 6 = the camera cell + 3 non-GIF images + 2 ad rows.
        assertEquals(6, shown.size)
        assertTrue(result.displayList[0] is AudioItem)
        assertTrue(result.displayList[2] is CountedItem && result.displayList[5] is CountedItem)
        // Sorted because the test does not fix the order of images within the rows.
        assertEquals(listOf("a.jpg", "b.jpg", "d.jpg"), listOf(shown[1], shown[3], shown[4]).sorted())
        assertTrue("c.gif" !in shown)
        // The plain media list keeps every item, the GIF too.
        assertEquals(listOf("a.jpg", "b.jpg", "c.gif", "d.jpg"), result.mediaItems.mapNotNull { it.fileName }.sorted())
    }
}
