package app.observer

import android.content.ContentValues
import android.content.pm.ProviderInfo
import android.graphics.Bitmap
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.fragment.PreviewFragment
import app.pinyin.StoragePaths
import com.fenvaro.photos.lib.gallery.R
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
import org.robolectric.shadows.ShadowEnvironment
import java.time.Duration
import java.util.concurrent.Executors

/**
 * The home's PHOTOS tab (PreviewFragment) in a plain activity with the album theme (its host,
 * LibCameraHomeActivity, is not built), on the media-store stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotosTabTest {
    private val context = RuntimeEnvironment.getApplication()
    private val resolver = context.contentResolver
    private val worker = Executors.newSingleThreadExecutor()
    private lateinit var repository: GalleryRepository2

    // Two photos on 1 Nov 2023, one on 20 Oct 2023 (noon UTC, the same day in any zone)
    private val nov1 = 1_698_840_000_000L
    private val oct20 = 1_697_803_200_000L

    @Before
    fun provider() {
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        StoragePaths.camera = "${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)}/Camera"
        Robolectric.buildContentProvider(MediaStandIn::class.java).create(ProviderInfo().apply { authority = MediaStandIn.AUTHORITY })
        addImage("a.jpg", nov1 + 2000)
        addImage("b.jpg", nov1 + 1000)
        addImage("c.jpg", oct20)
        GalleryInitializer.getInstance().init(context)
        repository = await("repository", { GalleryRepository2.instance }) { it != null }!!
        await("loaded", { repository.isDataLoading() to repository.dataSource.imageList.size }) { it == (false to 3) }
        await("stored", { repository.dao.getImageList().size }) { it == 3 }
        await("dates", { repository.dataSource.imageList.map { it.title } }) { titles -> titles.all { it != null } }
    }

    @After
    fun reset() {
        worker.shutdown()
        GalleryRepository2.instance?.database?.close()
        GalleryRepository2.instance = null
        GalleryRepository.instance = null
    }

    private fun addImage(name: String, taken: Long) {
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Camera/")
            put(MediaStore.Images.Media.DATE_TAKEN, taken)
        })!!
        resolver.openOutputStream(uri)!!.use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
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

    /** Waits on the main thread until [done] holds for what [get] reads from the screen. */
    private fun <T> awaitUi(what: String, get: () -> T, done: (T) -> Boolean): T {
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

    private fun openTab(): PreviewFragment {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java)
        controller.get().setTheme(R.style.CGallery_Lib_Album_Light)
        val activity = controller.setup().get()
        val tab = PreviewFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        return tab
    }

    /** The grid's rows as shown: the counts header, "# day" for a date header, "cell" for a photo. */
    private fun RecyclerView.rows(): List<String> {
        measure(1080, 4000)
        layout(0, 0, 1080, 4000)
        return (0 until childCount).map { getChildAt(it) }.map { row ->
            row.findViewById<TextView>(R.id.tv_media_count)?.text?.toString()
                ?: row.findViewById<TextView>(R.id.title)?.let { "# ${it.text}" }
                ?: if (row.findViewById<View>(R.id.iv_image) != null) "cell" else "?"
        }
    }

    private fun PreviewFragment.list() = requireView().findViewById<RecyclerView>(R.id.media_item_recycler_view)

    /** Long-presses the first photo of the grid once its image has loaded. */
    private fun PreviewFragment.longPressFirstPhoto() {
        val list = list()
        awaitUi("cells", { list.rows() }) { "cell" in it }
        val image = list.getChildAt(list.rows().indexOf("cell")).findViewById<View>(R.id.iv_image)
        awaitUi("long press", { image.performLongClick() }) { it }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theTabShowsTheMediaAsATimelineGroupedByDay() {
        val days = repository.dataSource.imageList.sortedByDescending { it.timestamp }.map { it.title!! }.distinct()
        assertEquals(2, days.size)
        val list = openTab().list()
        val rows = awaitUi("timeline", { list.rows() }) { it.size == 6 }
        assertEquals(listOf("3 photos, 0 videos", "# ${days[0]}", "cell", "cell", "# ${days[1]}", "cell"), rows)
    }

    @Test
    fun aLongPressEntersSelectMode() {
        val tab = openTab()
        tab.longPressFirstPhoto()
        assertEquals(1, tab.selectedItems.size)
        assertEquals(View.VISIBLE, tab.requireView().findViewById<View>(R.id.bottom_select_control_bar).visibility)
        // The date headers show their select-all boxes in select mode
        val boxes = (0 until tab.list().childCount).mapNotNull { tab.list().getChildAt(it).findViewById<View>(R.id.check_box) }
        assertTrue(boxes.isNotEmpty() && boxes.all { it.visibility == View.VISIBLE })
    }

    @Test
    fun favouriteInSelectModeMarksTheSelectedPhotoInTheDatabase() {
        val tab = openTab()
        tab.longPressFirstPhoto()
        val selected = tab.selectedItems.single()
        tab.requireView().findViewById<View>(R.id.select_favorite_layout).performClick()
        await("favourite row", { repository.dao.getImage(selected.mediaId)!!.isFavorite }) { it }
        assertEquals(listOf(selected.mediaId), worker.submit<List<Int>> { repository.dao.getImageList().filter { it.isFavorite }.map { it.mediaId } }.get())
    }
}
