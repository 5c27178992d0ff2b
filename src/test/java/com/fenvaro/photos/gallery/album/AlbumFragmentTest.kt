/*
 * Adds two camera images and one in Pictures/Trips through GalleryFixture, starts the gallery data
 * and adds AlbumFragment to a bare AppCompatActivity. It polls the list until the Trips row
 * appears and checks both albums' titles and counts. It then taps Trips and checks that an
 * AlbumChildFragment now holds that album and shows its name as the title.
 */
package com.fenvaro.photos.gallery.album

import android.os.Looper
import android.widget.TextView
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import app.gallery.ui2.AlbumChildFragment
import androidx.recyclerview.widget.RecyclerView
import com.fenvaro.photos.lib.gallery.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.time.Duration
import testsupport.GalleryFixture
import testsupport.SdkApplication

/**
 * The ALBUMS tab's fragment in a plain activity with the album theme (its host,
 * LibCameraAlbumActivity, is not built): it loads the camera album list itself and shows each
 * album with its count.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = SdkApplication::class)
class AlbumFragmentTest {
    @get:Rule
    val media = GalleryFixture()
    private val context = media.context

    /** The user albums' rows as "title count", read from the list's cells. */
    private fun RecyclerView.albumRows(): List<String> {
        // Each read idles the main looper and forces a 1080 by 4000 pass, so newly bound rows are
        // attached. Only attached children are read, and cells without album_item_title are
        // skipped.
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
        media.addImage("cam1.jpg", "DCIM/Camera/", base + 3000)
        media.addImage("cam2.jpg", "DCIM/Camera/", base + 2000)
        media.addImage("trip.jpg", "Pictures/Trips/", base + 1000)
        media.startData(3)
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme is set before setup creates the activity, so views inflated in onCreate and by
        // the fragment use it.
        controller.get().setTheme(R.style.CGallery_Lib_Album_Light)
        val activity = controller.setup().get()
        // The hosts lay the album's media over the tabs in child_fragment_container.
        activity.setContentView(FrameLayout(activity).apply { id = R.id.child_fragment_container })
        // commitNow runs the transaction at once, so album_recycler_view can be looked up on the
        // next line.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, AlbumFragment()).commitNow()
        val list = activity.findViewById<RecyclerView>(R.id.album_recycler_view)
        // Waits up to 20 s until a Trips row shows; each pass advances the main looper 200 ms and
        // sleeps 20 ms.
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
        // Looked up by the class's simple name as its tag; the cast throws if no such fragment was
        // added.
        val child = activity.supportFragmentManager.findFragmentByTag(AlbumChildFragment::class.java.simpleName) as AlbumChildFragment
        assertEquals("Trips", child.albumItem?.albumName)
        assertEquals("Trips", child.requireView().findViewById<TextView>(R.id.tv_title).text.toString())
    }
}
