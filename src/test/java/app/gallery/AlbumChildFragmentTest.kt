/*
 * Runs AlbumChildFragment in a plain FragmentActivity against a MediaStandIn content provider,
 * with images written through the MediaStore columns and output streams. Each test first inserts
 * JPEGs. It then waits until GalleryInitializer has created GalleryRepository2 and both its data
 * source and its DAO hold every image. Next it takes the "Trips" album from provideAlbumData and
 * opens the fragment with that album as its argument. Waits poll repository state on a
 * single-thread executor while the main looper is idled, and the grid is measured and laid out by
 * hand to read its cells. The @After step closes the database, clears both repository singletons
 * and deletes the DCIM and Pictures folders.
 */
package app.gallery

import ads2.AdsTestApplication
import android.content.ContentValues
import android.content.pm.ProviderInfo
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.gallery.ui2.AlbumChildFragment
import app.pinyin.StoragePaths
import com.fenvaro.photos.gallery.common.lib.R
import com.fenvaro.photos.gallery.data.bean.MediaItem
import gallery.holder.MediaViewHolder
import gallery.repository.GalleryInitializer
import gallery.repository.GalleryRepository
import gallery.repository.GalleryRepository2
import kotlinx.coroutines.runBlocking
import mediastore.standin.MediaStandIn
import org.junit.After
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowEnvironment
import java.time.Duration
import java.util.concurrent.Executors

/**
 * An album's children grid (AlbumChildFragment, opened with an AlbumItem) in a plain activity, on
 * the media-store stand-in. The promotion SDK's application base answers the connectivity and
 * premium checks of the toolbar's gift button.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = AdsTestApplication::class)
class AlbumChildFragmentTest {
    private val context = RuntimeEnvironment.getApplication()
    private val resolver = context.contentResolver
    private val worker = Executors.newSingleThreadExecutor()

    @Before
    fun provider() {
        // The public directory root is set before the camera path is built from DIRECTORY_DCIM,
        // and both are set before the provider is created.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        StoragePaths.camera = "${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)}/Camera"
        // Creates MediaStandIn under its AUTHORITY before any test inserts media.
        Robolectric.buildContentProvider(MediaStandIn::class.java).create(ProviderInfo().apply { authority = MediaStandIn.AUTHORITY })
    }

    @After
    fun reset() {
        // Both singletons are set to null, so the next test's await on GalleryRepository2.instance
        // waits for a new repository instead of passing at once on the old one.
        worker.shutdown()
        GalleryRepository2.instance?.database?.close()
        GalleryRepository2.instance = null
        GalleryRepository.instance = null
        // The media files stay on disk otherwise, where later tests' scans would find them.
        listOf(Environment.getExternalStorageDirectory(), File(StoragePaths.image).parentFile!!).forEach { root ->
            listOf("DCIM", "Pictures").forEach { File(root, it).deleteRecursively() }
        }
    }

    private fun addImage(name: String, folder: String, taken: Long) {
        // A null uri from insert fails the test at !!; DATE_TAKEN is the value the grid's
        // newest-first order is checked against.
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.RELATIVE_PATH, folder)
            put(MediaStore.Images.Media.DATE_TAKEN, taken)
        })!!
        // A 40 x 30 JPEG at quality 90 gives each entry real image bytes to load.
        resolver.openOutputStream(uri)!!.use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }

    /** Runs the main looper and waits until [done] holds, as the app's threads work on. */
    private fun <T> await(what: String, get: () -> T, done: (T) -> Boolean): T {
        // The deadline is 20 s of real time. Each round idles the main looper 200 ms of virtual
        // time and sleeps 20 ms, so other threads can progress. A timeout reports the last value
        // read.
        val deadline = System.currentTimeMillis() + 20000
        var last = get()
        while (!done(last)) {
            if (System.currentTimeMillis() > deadline) throw AssertionError("$what: last was $last")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(20)
            last = get()
        }
        return last
    }

    private fun startData(images: Int): GalleryRepository2 {
        GalleryInitializer.getInstance().init(context)
        val repository = await("repository", { GalleryRepository2.instance }) { it != null }!!
        // Both values are read together on the worker thread, and the wait ends only when loading
        // is false and the list holds exactly [images] entries.
        await("loaded", { worker.submit<Pair<Boolean, Int>> { repository.isDataLoading() to repository.dataSource.imageList.size }.get() }) { it == (false to images) }
        // The DAO's stored list must reach the same count before the fragment is opened.
        await("stored", { worker.submit<Int> { repository.dao.getImageList().size }.get() }) { it == images }
        return repository
    }

    /** The grid's media cells as file names, after a layout pass. */
    private fun RecyclerView.mediaCells(): List<String?> {
        // Pending main-thread work runs first; the fixed 1080 x 2000 measure and layout then make
        // the grid attach child views. Holders other than MediaViewHolder, and entries that are
        // not MediaItem, are dropped.
        shadowOf(Looper.getMainLooper()).idle()
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 2000)
        return (0 until childCount).mapNotNull { (getChildViewHolder(getChildAt(it)) as? MediaViewHolder)?.bindingAdapterPosition }
            .map { (adapter as app.gallery.adapter.BaseGalleryAdapter).getItem(it) }
            .filterIsInstance<MediaItem>().map { it.fileName }
    }

    /** Starts the data on [stored] photos and opens the Trips album's grid: its view and its grid. */
    private fun openTrips(stored: Int): Pair<View, RecyclerView> {
        val repository = startData(stored)
        // first throws NoSuchElementException if no album has type 0 and the name "Trips"; the
        // arguments 8, 1 and null are passed as they stand.
        val trips = runBlocking { repository.provideAlbumData(8, 1, null) }.first { it.type == 0 && it.albumName == "Trips" }

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = AlbumChildFragment().apply { arguments = Bundle().apply { putParcelable("key-album-item", trips) } }
        // commitNow adds the fragment at once, so requireView works on the next line.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val view = fragment.requireView()
        return view to view.findViewById(R.id.media_item_recycler_view)
    }

    @Test
    fun albumGridShowsTheAlbumsMediaAndLongPressThenSelectAllSelectsThemAll() {
        // The camera photo is the newest, but only beach (base + 2000) and hill (base + 1000) are
        // in Trips, so the grid lists beach first.
        val base = 1_698_840_000_000L
        addImage("cam.jpg", "DCIM/Camera/", base + 3000)
        addImage("beach.jpg", "Pictures/Trips/", base + 2000)
        addImage("hill.jpg", "Pictures/Trips/", base + 1000)
        val (view, grid) = openTrips(3)

        // The album's two photos, newest first, and the subtitle counting them.
        assertEquals(listOf("beach.jpg", "hill.jpg"), await("grid", { grid.mediaCells() }) { it.size == 2 })
        assertEquals("Trips", view.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("2 photos", view.findViewById<TextView>(R.id.tv_subtitle).text.toString())

        // A long press on the first cell (once its image has loaded) enters select mode with it selected.
        val first = grid.findViewHolderForAdapterPosition(0) as MediaViewHolder
        // mediaCells runs on every poll, keeping layout passes going while the cell's image loads.
        await("image loaded", { grid.mediaCells(); first.imageLoaded }) { it }
        // performLongClick returns true only if a listener handled the long press.
        assertTrue(first.imageView.performLongClick())
        val topBar = view.findViewById<View>(R.id.select_top_bar)
        val count = topBar.findViewById<TextView>(R.id.select_top_count)
        assertEquals(View.VISIBLE, topBar.visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.bottom_select_control_bar).visibility)
        assertEquals("1 selected", count.text.toString())

        // Select all in the top bar counts both items.
        topBar.findViewById<View>(R.id.select_top_select_all).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("2 selected", count.text.toString())
        assertTrue(topBar.findViewById<View>(R.id.select_top_select_all).isSelected)
    }

    @Test
    fun aTapOnACellWhoseImageHasNotLoadedDoesNotStartSelectMode() {
        val base = 1_698_840_000_000L
        addImage("beach.jpg", "Pictures/Trips/", base + 2000)
        addImage("hill.jpg", "Pictures/Trips/", base + 1000)
        val (view, grid) = openTrips(2)
        await("grid", { grid.mediaCells() }) { it.size == 2 }
        val first = grid.findViewHolderForAdapterPosition(0) as MediaViewHolder
        await("image loaded", { grid.mediaCells(); first.imageLoaded }) { it }

        // The cell as it is before its image has loaded: canClick refuses the tap.
        first.imageLoaded = false
        first.imageView.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // The refused tap is ignored: no select mode, nothing selected.
        assertEquals(View.GONE, view.findViewById<View>(R.id.select_top_bar).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.bottom_select_control_bar).visibility)
    }
}
