package com.fenvaro.photos.gallery.album

import android.content.ContentValues
import android.content.pm.ProviderInfo
import android.graphics.Bitmap
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.widget.TextView
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import app.gallery.ui2.AlbumChildFragment
import androidx.recyclerview.widget.RecyclerView
import app.pinyin.StoragePaths
import com.fenvaro.photos.lib.gallery.R
import gallery.repository.GalleryInitializer
import gallery.repository.GalleryRepository
import gallery.repository.GalleryRepository2
import mediastore.standin.MediaStandIn
import org.junit.After
import org.junit.Assert.assertEquals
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
 * The ALBUMS tab's fragment in a plain activity with the album theme (its host,
 * LibCameraAlbumActivity, is not built): it loads the camera album list itself and shows each
 * album with its count.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AlbumFragmentTest {
    private val context = RuntimeEnvironment.getApplication()
    private val resolver = context.contentResolver
    private val worker = Executors.newSingleThreadExecutor()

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

    private fun addImage(name: String, folder: String, taken: Long) {
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.RELATIVE_PATH, folder)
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

    private fun startData(images: Int) {
        GalleryInitializer.getInstance().init(context)
        val repository = await("repository", { GalleryRepository2.instance }) { it != null }!!
        await("loaded", { repository.isDataLoading() to repository.dataSource.imageList.size }) { it == (false to images) }
        await("stored", { repository.dao.getImageList().size }) { it == images }
        await("dates", { repository.dataSource.imageList.map { it.title } }) { titles -> titles.all { it != null } }
    }

    /** The user albums' rows as "title count", read from the list's cells. */
    private fun RecyclerView.albumRows(): List<String> {
        shadowOf(Looper.getMainLooper()).idle()
        measure(1080, 4000)
        layout(0, 0, 1080, 4000)
        return (0 until childCount).map { getChildAt(it) }.mapNotNull { cell ->
            val title = cell.findViewById<TextView>(R.id.album_item_title) ?: return@mapNotNull null
            "${title.text} ${cell.findViewById<TextView>(R.id.album_item_count).text}"
        }
    }

    @Test
    fun albumsTabListsTheAlbumsWithTheirCounts() {
        val base = 1_698_840_000_000L
        addImage("cam1.jpg", "DCIM/Camera/", base + 3000)
        addImage("cam2.jpg", "DCIM/Camera/", base + 2000)
        addImage("trip.jpg", "Pictures/Trips/", base + 1000)
        startData(3)
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(R.style.CGallery_Lib_Album_Light)
        val activity = controller.setup().get()
        // The hosts lay the album's media over the tabs in child_fragment_container.
        activity.setContentView(FrameLayout(activity).apply { id = R.id.child_fragment_container })
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, AlbumFragment()).commitNow()
        val list = activity.findViewById<RecyclerView>(R.id.album_recycler_view)
        val deadline = System.currentTimeMillis() + 20000
        while (list.albumRows().none { it.startsWith("Trips") } && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(20)
        }
        assertEquals(listOf("Camera 2", "Trips 1"), list.albumRows().filter { it.startsWith("Camera") || it.startsWith("Trips") })

        // A tap on an album opens its media.
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.album_item_title)?.text?.toString() == "Trips" }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val child = activity.supportFragmentManager.findFragmentByTag(AlbumChildFragment::class.java.simpleName) as AlbumChildFragment
        assertEquals("Trips", child.albumItem?.albumName)
        assertEquals("Trips", child.requireView().findViewById<TextView>(R.id.tv_title).text.toString())
    }
}
